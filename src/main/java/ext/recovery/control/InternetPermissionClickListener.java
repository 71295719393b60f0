/*
 * Confirms the internet prompt: commits app_ask_internet as false when item 0 is ticked, then
 * starts a download thread.
 */
package ext.recovery.control;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class InternetPermissionClickListener implements DialogInterface.OnClickListener {
	private RecoveryControl control;
	private final boolean[] checked;

	InternetPermissionClickListener(final RecoveryControl control, final boolean[] checked) {
		this.control = control;
		this.checked = checked;
	}

	public final void onClick(DialogInterface dialog, final int which) {
		if (checked[0]) {
			SharedPreferences.Editor prefEditor = RecoveryControl.prefs.edit();
			prefEditor.putBoolean("app_ask_internet", false);
			prefEditor.commit();
		}

		// Each click creates a fresh thread with its own ProgressHandler and stores it in the
		// static RecoveryControl.downloadThread field.
		RecoveryControl.downloadThread = new RecoveryDownloadThread(
				control, new ProgressHandler(control), control.activity);
		RecoveryControl.downloadThread.start();
	}
}
