/*
 * Handles the No answer from SonCheckTask's prompt: it dismisses the prompt, commits
 * ext_system_device_son as false, then continues with the parent's TimezoneCheckTask.
 */
package ext.recovery.control;

import android.content.SharedPreferences.Editor;

final class DisableSonTask implements Runnable {

	private SonCheckTask parent;

	DisableSonTask(SonCheckTask parent) {
		this.parent = parent;
	}

	public final void run() {
		this.parent.settings.dismissDialog();
		final Editor editor = Settings.preferences.edit();
		editor.putBoolean("ext_system_device_son", false);
		editor.commit();
		this.parent.fallback.run();
	}
}
