/*
 * Handles the cancel button of this device selection dialog: cancels the dialog, then shows the
 * failFoundMsg string through the task's control.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class AltDeviceSelectionNegativeListener implements DialogInterface.OnClickListener {
	private AltDeviceSelectionDialogTask task;

	AltDeviceSelectionNegativeListener(final AltDeviceSelectionDialogTask task) {
		super();
		this.task = task;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
		this.task.control.showMessage(this.task.control.getString(R.string.failFoundMsg));
	}
}
