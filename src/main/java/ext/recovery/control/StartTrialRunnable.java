/*
 * Records that the trial has started and that the current version has been seen. It then opens the
 * welcome screen if the app is on the SD card, or the main screen otherwise.
 */
package ext.recovery.control;

import android.content.SharedPreferences;

final class StartTrialRunnable implements Runnable {
	private StartTrialClickListener listener;

	StartTrialRunnable(StartTrialClickListener startTrialClickListener) {
		listener = startTrialClickListener;
	}

	@Override
	public final void run() {

		// mark trial started
		SharedPreferences.Editor editor = RecoveryControl.prefs.edit();
		editor.putBoolean("trial_started", true);
		editor.commit();
		listener.control.clearPending();

		// mark version seen
		SharedPreferences.Editor editor2 = RecoveryControl.prefs.edit();
		// Keyed by the version code itself, as in MarkSeenRunnable, so each new version code has
		// no seen entry until it is written.
		editor2.putBoolean(AppHelper.getVersionCode(RecoveryControl.dataPool), true);
		editor2.commit();

		if (ExtManager.isOnSdcard()) {
			RecoveryControl.openWelcome(listener.control);
		} else {
			listener.control.openMain();
		}
	}

}
