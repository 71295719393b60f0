/*
 * Clears pending work and opens the BugReport activity, flagged as following a crash, and expects
 * a result under the bugreport request code.
 */
package ext.recovery.control;

import android.content.Intent;

final class BugReportRunnable implements Runnable {
	private RecoveryControl control;

	BugReportRunnable(RecoveryControl control) {
		this.control = control;
	}

	@Override
	public final void run() {
		control.clearPending();
		Intent i = new Intent(control, BugReport.class);
		i.putExtra("last_time_crash", true);
		control.startActivityForResult(i, R.id.bugreport);
	}
}
