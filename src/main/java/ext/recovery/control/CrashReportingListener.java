/*
 * Stores the crash-reporting switch state in shared preferences whenever the switch changes.
 */
package ext.recovery.control;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

final class CrashReportingListener implements CompoundButton.OnCheckedChangeListener {
	private RecoveryControl control;

	CrashReportingListener(RecoveryControl control) {
		this.control = control;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// If the static data pool is still null, it is taken from the application object, so the
		// preference can be written even before anything else has filled dataPool.
		if (RecoveryControl.dataPool == null)
			RecoveryControl.dataPool = (DataPool) control.getApplication();
		SharedPreferences.Editor editor = RecoveryControl.dataPool.getPreferences().edit();
		if (isChecked) {
			editor.putBoolean("app_use_crash_reporting", true);
		} else {
			editor.putBoolean("app_use_crash_reporting", false);
		}
		editor.commit();
	}
}
