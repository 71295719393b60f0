/*
 * Dismisses the control activity's dialog and commits app_start_check_updates as false, so that
 * preference is turned off at once.
 */
package ext.recovery.control;

import android.content.SharedPreferences.Editor;

final class DisableUpdateCheck implements Runnable {

	private RecoveryControl control;

	DisableUpdateCheck(RecoveryControl control) {
		this.control = control;
	}

	public final void run() {
		control.dismissDialog();
		final Editor editor = RecoveryControl.preferences.edit();
		editor.putBoolean("app_start_check_updates", false);
		editor.commit();
	}
}
