/*
 * Dialog button handler that, on any button, synchronously runs a StartTrialRunnable; that
 * runnable reads the control field from this listener.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class StartTrialClickListener implements DialogInterface.OnClickListener {
	RecoveryControl control;

	StartTrialClickListener(RecoveryControl control_) {
		control = control_;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Runnable runner = new StartTrialRunnable(this);
		runner.run();
	}

}
