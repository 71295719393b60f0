/*
 * Clears pending work and stores a true preference keyed by the current version code, marking that
 * version as seen. It then opens the main screen.
 */
package ext.recovery.control;

import android.content.SharedPreferences;

final class MarkSeenRunnable implements Runnable {
	private RecoveryControl control;

	MarkSeenRunnable(RecoveryControl recoveryControl) {
		control = recoveryControl;
	}

	@Override
	public final void run() {
		control.clearPending();

		// mark version seen
		SharedPreferences.Editor editor = RecoveryControl.prefs.edit();
		editor.putBoolean(AppHelper.getVersionCode(RecoveryControl.dataPool), true);
		editor.commit();

		control.openMain();
	}
}
