/*
 * Saves the advanced-mode switch into the static data pool's shared preferences each time the
 * button's checked state changes.
 */
package ext.recovery.control;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

final class AdvancedModeToggleListener implements CompoundButton.OnCheckedChangeListener {

	AdvancedModeToggleListener(RecoveryControl context) {
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		SharedPreferences.Editor editor = RecoveryControl.dataPool.getPreferences().edit();
		if (isChecked) {
			editor.putBoolean("app_use_advanced_mode", true);
		} else {
			editor.putBoolean("app_use_advanced_mode", false);
		}
		// commit writes synchronously, so the flag is stored before this callback returns.
		editor.commit();
	}

}
