package ext.recovery.control;

import android.content.SharedPreferences;
import android.preference.Preference;

final class Row1ColorListener implements Preference.OnPreferenceChangeListener {
	private MainSettings settings = null;
	
	Row1ColorListener(MainSettings context) {
		settings = context;
	}
	
	@Override
	public final boolean onPreferenceChange(Preference paramPreference,
			Object paramObject) {
		
		SharedPreferences.Editor colorEditor1 = ((DataPool) settings.getApplication()).getPreferences().edit();
		colorEditor1.putInt(
				"color_row1",
				ColorPickerPreference.a(ColorPickerPreference.b(Integer
						.valueOf(String.valueOf(paramObject)))));
		colorEditor1.commit();
		return true;
	}
}
