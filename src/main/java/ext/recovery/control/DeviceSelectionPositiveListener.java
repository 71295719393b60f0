/*
 * On the download button, may turn off the internet prompt preference, then always starts the
 * download through the control.
 */
package ext.recovery.control;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class DeviceSelectionPositiveListener implements DialogInterface.OnClickListener {
	private DeviceSelectionDialogTask task;
	private final boolean[] checked;

	DeviceSelectionPositiveListener(final DeviceSelectionDialogTask task,
							final boolean[] checked) {
		super();
		this.task = task;
		this.checked = checked;
	}

	public final void onClick(DialogInterface dialog, final int which) {
		// Only entry 0 of the shared checked array is consulted; when it is ticked,
		// app_ask_internet is committed as false.
		if (checked[0]) {
			SharedPreferences.Editor prefEditor = RecoveryControl.prefs.edit();
			prefEditor.putBoolean("app_ask_internet", false);
			prefEditor.commit();
		}
		task.control.startDownload();
	}
}
