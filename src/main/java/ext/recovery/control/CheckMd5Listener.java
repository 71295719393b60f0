package ext.recovery.control;

import android.content.SharedPreferences;
import android.preference.Preference;

/**
 * Only sets the in-app MD5 flag and never clears it; turning the preference off leaves
 * app_restore_checkmd5_inapp unchanged.
 */
final class CheckMd5Listener implements Preference.OnPreferenceChangeListener {

	CheckMd5Listener(ExtSettings ctx) {
	}

	/**
	 * Enables the in-app MD5 check when the new value is true
	 * @param preference Corresponding preference
	 * @param newValue Value to write into settings
	 */
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		// The value is matched by its string form, so any text containing "true" counts as
		// enabled.
		if (newValue.toString().contains("true")) {
			SharedPreferences.Editor editor = ExtSettings.prefs.edit();
			editor.putBoolean("app_restore_checkmd5_inapp", true);
			editor.commit();
		}
		return true;
	}
}
