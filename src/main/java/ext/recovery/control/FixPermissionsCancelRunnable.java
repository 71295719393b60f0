/*
 * Closes the fix permissions dialog held in Recovery.pendingDialog and clears the reference;
 * nothing is queued in the script.
 */
package ext.recovery.control;

final class FixPermissionsCancelRunnable implements Runnable {
	private FixPermissionsCancelClickListener parent;

	FixPermissionsCancelRunnable(final FixPermissionsCancelClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		this.parent.recovery.dismissDialog();
		Recovery.pendingDialog = null;
	}
}
