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
	public final boolean onPreferenceChange(Preference paramPreference,
			Object paramObject) {
		String languageName = null;
		Locale title = new Locale(paramObject.toString());
		languageName = title.getDisplayLanguage();
		if (languageName != null)
			preference.setSummary(languageName);
		else {
			preference.setSummary(paramObject.toString());
		}
		return true;
	}
}
