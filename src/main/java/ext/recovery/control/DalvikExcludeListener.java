package ext.recovery.control;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

/**
 * Enables or disables the dalvik exclude checkbox
 */
final class DalvikExcludeListener implements Preference.OnPreferenceChangeListener {

	private ExtSettings settings;
	private final CheckBoxPreference dalvikPref;

	DalvikExcludeListener(ExtSettings ctx, CheckBoxPreference dalvikExcludeCheckBox) {
		settings = ctx;
		dalvikPref = dalvikExcludeCheckBox;
	}

	/**
	 * Disables the dalvik exclude checkbox when the new value is false, enables it otherwise
	 * @param preference Corresponding preference
	 * @param newValue Value to write into settings
	 */
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		// While the watched option is off, the dalvik exclude box is forced unchecked and locked,
		// and the summary explains why.
		if (newValue.toString().contains("false")) {
			try {
				dalvikPref.setSummaryOff(settings.getString(R.string.str_disabled_on_lostarchos_or_up) + "\n" + settings
						.getString(R.string.str_dalvik_exclude_summary));
				dalvikPref.setChecked(false);
				dalvikPref.setEnabled(false);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		else {
			// This looks up the preference by key again instead of using dalvikPref; both are
			// expected to be the ext_backups_dalvik_exclude checkbox.
			final CheckBoxPreference backupsDalvik = (CheckBoxPreference) settings.getPreferenceScreen().findPreference("ext_backups_dalvik_exclude");
			backupsDalvik.setSummaryOff(settings.getString(R.string.str_dalvik_exclude_summary));
			// Re-enabling does not restore the earlier checked state; the user must tick the box
			// again.
			dalvikPref.setEnabled(true);
		}
		return true;
	}
}
