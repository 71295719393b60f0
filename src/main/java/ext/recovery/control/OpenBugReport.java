/*
 * Dismisses the control dialog and, only when pendingBugReport is non-zero, clears it and opens
 * the BugReport screen.
 */
package ext.recovery.control;

import android.content.Intent;

final class OpenBugReport implements Runnable {

	private RecoveryControl control;

	OpenBugReport(RecoveryControl control) {
		this.control = control;
	}

	public final void run() {
		control.dismissDialog();
		if (RecoveryControl.pendingBugReport != 0) {
			// Cleared before the activity starts, so each pending report opens the screen once.
			RecoveryControl.pendingBugReport = 0;
			Intent intent = new Intent(control, BugReport.class);
			control.startActivity(intent);
		}
	}

}
