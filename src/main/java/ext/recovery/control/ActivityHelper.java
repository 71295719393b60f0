package ext.recovery.control;

import android.app.Activity;

/**
 * Set-up steps shared by screens: the chosen language before the layout, the versioned title after.
 */
final class ActivityHelper {

	/**
	 * Call before setContentView or any inflating, so resources load in the chosen language.
	 */
	static void prepare(Activity activity) {
		AppHelper.applyLanguage(activity);
	}

	static void finishSetup(Activity activity) {
		AppHelper.setVersionTitle(activity);
	}
}
