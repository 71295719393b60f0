/*
 * Handles a backup name that already exists: clears the Recovery state, closes the current dialog,
 * drops the pending dialog reference and shows an error message.
 */
package ext.recovery.control;

final class DuplicateNameRunnable implements Runnable {
	private BackupNameClickListener parent;

	DuplicateNameRunnable(final BackupNameClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		Recovery.clearState(this.parent.recovery);
		this.parent.recovery.dismissDialog();
		Recovery.pendingDialog = null;

		Recovery.showMessage(this.parent.recovery, "Error! A backup with that name already exists!", false);
	}
}
