/*
 * Handles the download button: may clear the internet prompt preference, then starts the download
 * through the control.
 */
package ext.recovery.control;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class AltDeviceSelectionPositiveListener implements DialogInterface.OnClickListener {
	private AltDeviceSelectionDialogTask task;
	private final boolean[] checked;

	AltDeviceSelectionPositiveListener(final AltDeviceSelectionDialogTask task,
			final boolean[] checked) {
		super();
		this.task = task;
		this.checked = checked;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		// Only item 0 of the shared array matters here; when it is ticked, app_ask_internet is
		// committed as false.
		if (this.checked[0]) {
			final SharedPreferences.Editor prefEditor = RecoveryControl.prefs.edit();
			prefEditor.putBoolean("app_ask_internet", false);
			prefEditor.commit();
		}
		this.task.control.startDownload();
	}
}
