/*
 * Preference screen that loads the preference XML and attaches listeners to the two row colour
 * pickers, the language list and the crash-reporting toggle. It then switches off options that the
 * installed ext version or the device cannot use. Stored values are read from the
 * SharedPreferences that DataPool provides. Any exception in the second block shuts down the shell
 * and ends the process.
 */
package ext.recovery.control;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import java.util.Locale;

public class MainSettings extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppHelper.applyLanguage(this);
		addPreferencesFromResource(R.xml.ext_preferences);

		SharedPreferences settings = ((DataPool) getApplication()).getPreferences();

		// Each colour picker gets its own change listener, keyed by "color1" and "color2".
		ColorPickerPreference pick1 = (ColorPickerPreference) findPreference("color1");
		pick1.setOnPreferenceChangeListener(new Row1ColorListener(this));

		ColorPickerPreference pick2 = (ColorPickerPreference) findPreference("color2");
		pick2.setOnPreferenceChangeListener(new Row2ColorListener(this));

		Integer previousColor0 = settings.getInt("color_row1", this
				.getResources().getColor(R.color.dark_blueish));
		Integer previousColor1 = settings.getInt("color_row2", this
				.getResources().getColor(R.color.lighterish_blue));

		pick2.setAlphaSliderEnabled(true);
		pick1.setAlphaSliderEnabled(true);

		// A failure while setting up the list view is ignored, and the screen still loads.
		try {
			ListView lvPreferences = getListView();

			lvPreferences.setTextFilterEnabled(true);
			lvPreferences.setCacheColorHint(Color.TRANSPARENT);

		} catch (Exception e) {

		}

		ListPreference languagePref = (ListPreference) getPreferenceScreen()
				.findPreference("app_language");
		// A stored language code is shown by its display name, for example "de" as "German" under
		// an English default locale.
		String previousLanguage = settings.getString("app_language", null);
		if (previousLanguage != null) {
			String previousLanguageDisplayLang = (new Locale(previousLanguage)).getDisplayLanguage();
			if (previousLanguageDisplayLang != null) {
				languagePref.setSummary(previousLanguageDisplayLang);
			}
		} else {
			// With nothing stored, each available code whose display name is contained in the
			// default locale's display language becomes the summary; a later match overwrites an
			// earlier one.
			try {
				String currentLang = Locale.getDefault().getDisplayLanguage();
				String[] availableLanguageCodes = this.getResources()
						.getStringArray(R.array.preferences_languagelist);
				for (int i = 0; i < availableLanguageCodes.length; i++) {
					String lang = (new Locale(availableLanguageCodes[i])).getDisplayLanguage();
					if (lang != null
							&& currentLang.toLowerCase(Locale.getDefault()).contains(
									lang.toLowerCase(Locale.getDefault()))) {
						languagePref.setSummary(lang);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		languagePref.setOnPreferenceChangeListener(new LanguageSummaryListener(this,
				languagePref));

		try {
			// Below version "213.4.0", advanced mode is unchecked and locked, with a summary
			// naming the version.
			if (! ExtManager.isNewer("213.4.0")) {
				CheckBoxPreference advancedModeToggle = (CheckBoxPreference) getPreferenceScreen()
						.findPreference("app_use_advanced_mode");
				advancedModeToggle.setEnabled(false);
				advancedModeToggle.setChecked(false);
				advancedModeToggle.setSummaryOff(getString(R.string.ext_named_version));
				advancedModeToggle.setTitle(getString(R.string.ext_advanced_mode_deactivated));

			}

			// An unsupported device whose recovery is not ready loses advanced mode, both colour
			// pickers, the ROM-name and date toggles, and the in-app md5 check.
			if (!Helper.isDeviceSupported() && !DataPool.getInstance().isRecoveryReady()) {
				CheckBoxPreference advancedModeToggle = (CheckBoxPreference) getPreferenceScreen()
						.findPreference("app_use_advanced_mode");
				advancedModeToggle.setEnabled(false);
				advancedModeToggle.setSummaryOff(getString(R.string.ext_device_not_supported));
				advancedModeToggle.setChecked(false);
				advancedModeToggle.setSummaryOff(getString(R.string.ext_device_not_supported));
				advancedModeToggle.setTitle(getString(R.string.ext_advanced_mode_deactivated));
				pick1.setEnabled(false);
				pick1.setSummary(getString(R.string.ext_device_not_supported));
				pick2.setEnabled(false);
				pick2.setSummary(getString(R.string.ext_device_not_supported));
				CheckBoxPreference romnameToggle = (CheckBoxPreference) getPreferenceScreen()
						.findPreference("app_backups_use_romname");
				romnameToggle.setEnabled(false);
				romnameToggle.setSummary(R.string.ext_device_not_supported);
				advancedModeToggle.setSummaryOff(getString(R.string.ext_device_not_supported));
				CheckBoxPreference datestampToggle = (CheckBoxPreference) getPreferenceScreen()
						.findPreference("app_backups_use_date");
				datestampToggle.setSummary(R.string.ext_device_not_supported);
				datestampToggle.setEnabled(false);
				datestampToggle.setSummaryOff(getString(R.string.ext_device_not_supported));
				CheckBoxPreference md5checkToggle = (CheckBoxPreference) getPreferenceScreen()
						.findPreference("app_restore_checkmd5_inapp");
				md5checkToggle.setEnabled(false);
				md5checkToggle.setChecked(false);
				md5checkToggle.setSummaryOff(getString(R.string.ext_device_not_supported));

			}

			// Below "227.4.0", the in-app md5 precheck is also unchecked and locked.
			if (!ExtManager.isNewer("227.4.0")) {
				CheckBoxPreference precheckToggle = (CheckBoxPreference) getPreferenceScreen()
						.findPreference("app_restore_checkmd5_inapp");
				precheckToggle.setEnabled(false);
				precheckToggle.setChecked(false);
				precheckToggle.setSummaryOff(getString(R.string.ext_named_version));
			}

			AppHelper.setVersionTitle(this);

			// With advanced mode off in storage, manual reboot is unchecked but stays enabled;
			// only its off summary changes.
			boolean isAdvancedModeSet = settings.getBoolean("app_use_advanced_mode", false);
			if (!isAdvancedModeSet) {
				CheckBoxPreference rebootPref = (CheckBoxPreference) getPreferenceScreen()
						.findPreference("app_recovery_reboot_manually");
				rebootPref.setChecked(false);
				rebootPref.setSummaryOff(getString(R.string.ext_advanced_mode_disabled));
			}

			CheckBoxPreference toggleCrittercism = (CheckBoxPreference) getPreferenceScreen()
					.findPreference("app_use_crash_reporting");
			// Three notices are added to the existing summary, each on a new line.
			toggleCrittercism.setSummary(toggleCrittercism.getSummary()
					+ "\n" + getString(R.string.ext_crittercism_tos)
					+ "\n" + getString(R.string.ext_crittercism_info)
					+ "\n" + getString(R.string.ext_crittercism_ps));

			toggleCrittercism
					.setOnPreferenceChangeListener(new CrittercismToggleListener(this));

		} catch (Exception e) {
			// Reached on any exception in this block, for example when findPreference returns null
			// for a missing key; the process exits instead of showing a partly set-up screen.
			SysInterface.shutdownShell();
			System.gc();
			System.runFinalization();
			System.exit(0);
		}

	}

}
