/*
 * Closes Recovery's pending dialog and clears the static reference, so a later dismissDialog finds
 * null and does nothing.
 */
package ext.recovery.control;

final class CreateBackupCancelRunnable implements Runnable {
	private CreateBackupCancelClickListener parent;

	CreateBackupCancelRunnable(final CreateBackupCancelClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		this.parent.recovery.dismissDialog();
		Recovery.pendingDialog = null;
	}
}
