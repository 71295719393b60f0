/*
 * Dismisses RecoveryControl's dialog, saves and refreshes its settings views, then opens
 * ScheduleSettings with an explicit intent started from RecoveryControl.
 */
package ext.recovery.control;

import android.content.Intent;

final class SaveAndOpenScheduleSettings implements Runnable {

	private RecoveryControl control;

	SaveAndOpenScheduleSettings(RecoveryControl control) {
		this.control = control;
	}

	public final void run() {
		control.dismissDialog();
		control.saveSettings();
		control.refreshViews();
		Intent sched = new Intent(control, ScheduleSettings.class);
		control.startActivity(sched);
	}
}
