/*
 * Saves a picked color as color_row2 in the DataPool preferences, reading the new value's text as
 * an integer and running it through ColorPickerPreference's ARGB helpers.
 */
package ext.recovery.control;

import android.content.SharedPreferences;
import android.preference.Preference;

final class Row2ColorListener implements Preference.OnPreferenceChangeListener {
	private MainSettings settings = null;
	
	Row2ColorListener(MainSettings context) {
		settings = context;
	}
	
	@Override
	public final boolean onPreferenceChange(Preference preference,
			Object newValue) {
		SharedPreferences.Editor editor = ((DataPool) settings.getApplication()).getPreferences().edit();
		// Integer.valueOf throws NumberFormatException when the value's text is not a decimal
		// integer.
		editor.putInt(
				"color_row2",
				ColorPickerPreference.convertToColorInt(ColorPickerPreference.convertToARGB(Integer
						.valueOf(String.valueOf(newValue)))));
		editor.commit();
		return true;
	}
}
