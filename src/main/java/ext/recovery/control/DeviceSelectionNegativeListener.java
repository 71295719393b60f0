/*
 * On the cancel button, cancels the dialog and then shows the failFoundMsg string through the
 * control held by the dialog task.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class DeviceSelectionNegativeListener implements DialogInterface.OnClickListener {
	private DeviceSelectionDialogTask task;

	DeviceSelectionNegativeListener(final DeviceSelectionDialogTask task) {
		super();
		this.task = task;
	}

	public final void onClick(DialogInterface dialog, final int which) {
		dialog.cancel();
		task.control.showMessage(task.control.getString(R.string.failFoundMsg));
	}
}
