/*
 * Sets the given list preference's summary to the chosen language's display name, treating the new
 * value as a language code.
 */
package ext.recovery.control;

import android.preference.ListPreference;
import android.preference.Preference;

import java.util.Locale;

final class LanguageSummaryListener implements Preference.OnPreferenceChangeListener {
	private final ListPreference preference;
	
	LanguageSummaryListener(MainSettings context, ListPreference preference) {
		this.preference = preference;
	}
	
	@Override
	public final boolean onPreferenceChange(Preference changed,
			Object newValue) {
		String languageName = null;
		// For example, "de" makes a German locale, whose display language is given in the device's
		// default language.
		Locale locale = new Locale(newValue.toString());
		languageName = locale.getDisplayLanguage();
		if (languageName != null)
			preference.setSummary(languageName);
		else {
			preference.setSummary(newValue.toString());
		}
		// Returning true lets the preference keep the new value.
		return true;
	}
}
