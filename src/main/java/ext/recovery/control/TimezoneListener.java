/*
 * Handles the timezone checkbox: unchecking clears the stored recovery timezone and restores the
 * plain title and off summary, while checking stores the device's default timezone ID, shows it in
 * the checkbox title and summary and opens a message dialog naming it. The value lands in
 * ext_system_timezone, which PropSync writes to 4ext.prop as system.timezone.
 */
package ext.recovery.control;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import java.util.TimeZone;

/**
 * Listens for timezone_property checkbox
 */
final class TimezoneListener implements Preference.OnPreferenceChangeListener {

	private ExtSettings settings;
	private final CheckBoxPreference summaryPref;

	TimezoneListener(ExtSettings ctx, CheckBoxPreference timezoneCheckBox) {
		settings = ctx;
		summaryPref = timezoneCheckBox;
	}

	/**
	 * Stores or clears the recovery timezone and updates the checkbox texts
	 * @param preference Corresponding preference
	 * @param newValue Value to write into settings
	 */
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		// The new value is tested by its text, so anything whose string contains "false" takes the
		// clearing path.
		if (newValue.toString().contains("false")) {
			try {
				SharedPreferences.Editor editor = ExtSettings.prefs.edit();
				editor.putString("ext_system_timezone", "");
				editor.commit();
				summaryPref.setSummary(settings.getString(R.string.str_timezone_summaryoff));
				summaryPref.setTitle(settings.getString(R.string.str_ext_timezone));
			} catch (Exception timezoneExlude) {
				timezoneExlude.printStackTrace();
			}
		}
		else {
			try {
				TimeZone tz = TimeZone.getDefault();
				SharedPreferences.Editor editor = ExtSettings.prefs.edit();
				// The default zone's ID, such as "Europe/Berlin", is committed before the summary
				// reads it back from the preferences.
				editor.putString("ext_system_timezone", tz.getID());
				editor.commit();
				summaryPref.setSummary(settings.getString(R.string.str_timezone_summarypre) + "\n" + ExtSettings.prefs
						.getString("ext_system_timezone", tz.getID()) + "\n" + settings
						.getString(R.string.str_timezone_summarypost));
				summaryPref.setTitle(settings.getString(R.string.str_ext_timezone) + ": " + ExtSettings.prefs
						.getString("ext_system_timezone", tz.getID()));
				ControlHelper.showMessageDialog(settings, (settings.getString(R.string.str_timezone_message_part1) + "\n" + tz
						.getID())).show();
			} catch (Exception timezoneExlude) {
				timezoneExlude.printStackTrace();
			}
		}
		// Returning true in both branches lets the checkbox store the new state.
		return true;
	}
}
