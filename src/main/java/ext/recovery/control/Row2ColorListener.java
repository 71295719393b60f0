package ext.recovery.control;

import android.content.SharedPreferences;
import android.preference.Preference;

final class Row2ColorListener implements Preference.OnPreferenceChangeListener {
	private MainSettings settings = null;
	
	Row2ColorListener(MainSettings context) {
		settings = context;
	}
	
	@Override
	public final boolean onPreferenceChange(Preference paramPreference,
			Object paramObject) {
		SharedPreferences.Editor colorEditor2 = ((DataPool) settings.getApplication()).getPreferences().edit();
		colorEditor2.putInt(
				"color_row2",
				ColorPickerPreference.a(ColorPickerPreference.b(Integer
						.valueOf(String.valueOf(paramObject)))));
		colorEditor2.commit();
		return true;
	}
}
