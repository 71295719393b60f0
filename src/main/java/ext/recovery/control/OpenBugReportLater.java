/*
 * Dismisses the control dialog; when pendingBugReport is non-zero, it resets the flag to 0 and
 * starts the BugReport activity.
 */
package ext.recovery.control;

import android.content.Intent;

final class OpenBugReportLater implements Runnable {

	private RecoveryControl control;

	OpenBugReportLater(RecoveryControl control) {
		this.control = control;
	}

	public final void run() {
		control.dismissDialog();
		if (RecoveryControl.pendingBugReport != 0) {
			// Reset before launching so a second run does nothing until a new report is pending.
			RecoveryControl.pendingBugReport = 0;
			Intent intent = new Intent(control, BugReport.class);
			control.startActivity(intent);
		}
	}
}
