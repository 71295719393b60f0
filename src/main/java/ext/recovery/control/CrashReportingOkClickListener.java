/*
 * Dialog button handler that, when pressed, runs a CrashReportingSetup built with this listener on
 * the calling thread.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class CrashReportingOkClickListener implements DialogInterface.OnClickListener {

	RecoveryControl control;

	CrashReportingOkClickListener(RecoveryControl control) {
		this.control = control;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		new CrashReportingSetup(this).run();
	}
}
