/*
 * Completion action for ShowConfirmDialog's dialog, which dismisses the control activity's dialog
 * and then finishes the activity.
 */
package ext.recovery.control;

final class ConfirmDialogDone implements Runnable {

	private ShowConfirmDialog parent;

	ConfirmDialogDone(ShowConfirmDialog parent) {
		this.parent = parent;
	}

	public final void run() {
		parent.parent.control.dismissDialog();
		parent.parent.control.finish();
	}
}
