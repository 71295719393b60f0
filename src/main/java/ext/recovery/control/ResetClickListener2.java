package ext.recovery.control;

import android.content.DialogInterface;

/**
 * Dialog button that resets state and may turn on crash reporting.
 */
final class ResetClickListener2 implements DialogInterface.OnClickListener {

	RecoveryControl control;

	ResetClickListener2(RecoveryControl control) {
		this.control = control;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		new CrashReportingSetup(this).run();
	}
}
