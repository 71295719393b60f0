/*
 * Applies a changed preference to the Crittercism library: starts it once when it is being enabled
 * and not yet started, then sets opt-out to the opposite of the new value.
 */
package ext.recovery.control;

import android.preference.Preference;

import com.crittercism.app.Crittercism;

final class CrittercismToggleListener implements Preference.OnPreferenceChangeListener {
	CrittercismToggleListener(MainSettings settings) {
	}
	
	@Override
	public final boolean onPreferenceChange(Preference preference,
			Object newValue) {
		// Both checks test for the substring "true" in the value's text rather than parsing a
		// boolean.
		if ((!RecoveryControl.crittercismStarted)
				&& (newValue.toString().contains("true")))
			RecoveryControl.startCrittercism(true);
		
		if (newValue.toString().contains("true"))
			Crittercism.setOptOutStatus(false);
		else
			Crittercism.setOptOutStatus(true);
		return true;
	}
}
