/*
 * Runs when the timezone prompt is confirmed. It stores the default timezone id and a set flag,
 * pushes preferences to props through PropSync, then rebuilds the settings tabs.
 */
package ext.recovery.control;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.TimeZone;

final class SaveTimezoneTask implements Runnable {

	private TimezoneCheckTask parent;

	SaveTimezoneTask(TimezoneCheckTask parent) {
		this.parent = parent;
	}

	public final void run() {
		// These preferences come from the shared data pool, not from Settings.preferences.
		final SharedPreferences prefs = Settings.dataPool.getPreferences();
		this.parent.parent.settings.dismissDialog();
		// Tabs are cleared first and rebuilt after the prop sync, whether or not it succeeds.
		this.parent.parent.settings.getTabHost().clearAllTabs();
		final TimeZone timeZone = TimeZone.getDefault();
		final Editor editor = prefs.edit();
		// The stored id is the default TimeZone's id, e.g. one such as Europe/Berlin, not a
		// display name.
		editor.putString("ext_system_timezone", timeZone.getID());
		editor.putBoolean("ext_system_timezone_set", true);
		// save it
		editor.commit();

		try {
			// When the ext manager has no PropSync, a new one is built over the data pool.
			PropSync propSync = ExtManager.getPrefs();
			if (propSync == null) {
				propSync = new PropSync(Settings.dataPool);
			}
			propSync.savePrefsToProp();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.parent.parent.settings.setupTabs();
	}
}
