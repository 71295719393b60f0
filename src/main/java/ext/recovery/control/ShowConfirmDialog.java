/*
 * Replaces the current dialog with a positive confirmation whose action runs ConfirmDialogDone,
 * which dismisses and then finishes the control activity.
 */
package ext.recovery.control;

final class ShowConfirmDialog implements Runnable {
	final ExitConfirmClickListener parent;

	ShowConfirmDialog(ExitConfirmClickListener parent) {
		this.parent = parent;
	}

	public final void run() {
		parent.control.dismissDialog();

		final Runnable doneAction = new ConfirmDialogDone(this);

		// The message is the execute confirmation when Helper has queued commands, and the changes
		// confirmation otherwise.
		if (Helper.hasQueuedCommands()) {
			RecoveryControl.dialog = ControlHelper.createPositiveDialog(parent.control, parent.control.getString(R.string.z_dialog_confirm_execute), doneAction);
		} else {
			RecoveryControl.dialog = ControlHelper.createPositiveDialog(parent.control, parent.control.getString(R.string.z_dialog_confirm_changes), doneAction);
		}
		RecoveryControl.dialog.show();
	}
}
