/*
 * Handles the Yes answer from SonCheckTask's prompt: it dismisses the prompt, commits
 * ext_system_device_son as true, then continues with the parent's TimezoneCheckTask.
 */
package ext.recovery.control;

import android.content.SharedPreferences.Editor;

final class EnableSonTask implements Runnable {

	private SonCheckTask parent;

	EnableSonTask(SonCheckTask parent) {
		this.parent = parent;
	}

	public final void run() {
		this.parent.settings.dismissDialog();
		final Editor editor = Settings.preferences.edit();
		editor.putBoolean("ext_system_device_son", true);
		editor.commit();
		this.parent.fallback.run();
	}
}
