package ext.recovery.control;

import android.preference.Preference;

import com.crittercism.app.Crittercism;

final class CrittercismToggleListener implements Preference.OnPreferenceChangeListener {
	CrittercismToggleListener(MainSettings paramMainSettings) {
	}
	
	@Override
	public final boolean onPreferenceChange(Preference paramPreference,
			Object paramObject) {
		if ((!RecoveryControl.crittercismStarted)
				&& (paramObject.toString().contains("true")))
			RecoveryControl.startCrittercism(true);
		
		if (paramObject.toString().contains("true"))
			Crittercism.a(false);
		else
			Crittercism.a(true);
		return true;
	}
}
