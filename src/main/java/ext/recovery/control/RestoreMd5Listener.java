package ext.recovery.control;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

/**
 * Turns off MD5 checking on restore when the watched preference gets enabled
 */
final class RestoreMd5Listener implements Preference.OnPreferenceChangeListener {

	private ExtSettings settings;

	RestoreMd5Listener(ExtSettings ctx) {
		settings = ctx;
	}

	/**
	 * Unchecks the restore MD5 settings when the new value is true
	 * @param preference Corresponding preference
	 * @param newValue Value to write into settings
	 */
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		// The value is matched by its string form, so any value whose text contains "true" counts
		// as enabled.
		if (newValue.toString().contains("true")) {
			final CheckBoxPreference restoreMd5 = (CheckBoxPreference) settings.getPreferenceScreen().findPreference("ext_restore_md5_enabled");
			restoreMd5.setChecked(false);
			SharedPreferences.Editor editor = ExtSettings.prefs.edit();
			// The checkbox and the stored value are both updated, so the screen stays consistent
			// with the preferences.
			editor.putBoolean("ext_restore_md5_enabled", false);
			editor.putBoolean("app_restore_checkmd5_inapp", false);
			editor.commit();
		}
		return true;
	}
}
