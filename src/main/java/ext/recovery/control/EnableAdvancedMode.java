/*
 * Dismisses the control activity's dialog and commits app_use_advanced_mode as true, so that
 * preference is turned on at once.
 */
package ext.recovery.control;

import android.content.SharedPreferences.Editor;

final class EnableAdvancedMode implements Runnable {

	private RecoveryControl control;

	EnableAdvancedMode(RecoveryControl control) {
		this.control = control;
	}

	public final void run() {
		control.dismissDialog();
		final Editor editor = RecoveryControl.preferences.edit();
		editor.putBoolean("app_use_advanced_mode", true);
		editor.commit();
	}
}
