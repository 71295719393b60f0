/*
 * Applies the scheduler interval chosen in the spinner. A non-zero value shows the time controls,
 * enables the setup receiver if needed, records a start time once and re-arms the reminder. Zero
 * hides the controls, disables the receiver if needed and cancels the scheduler.
 */
package ext.recovery.control;

import android.content.ComponentName;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;

import java.util.Date;

final class ScheduleSpinnerListener implements AdapterView.OnItemSelectedListener {

	private ScheduleSettings settings;

	ScheduleSpinnerListener(ScheduleSettings settings) {
		this.settings = settings;
	}

	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The spinner position indexes R.array.scheduler_values, so both must list entries in the
		// same order.
		final int value = this.settings.getResources().getIntArray(R.array.scheduler_values)[position];
		final Editor editor = this.settings.preferences.edit();
		editor.putInt("app_schedule", value);
		editor.commit();
		if (value != 0) {
			this.settings.timePicker.setEnabled(true);
			this.settings.scheduleLayout.setVisibility(View.VISIBLE);

			// scheduler_deactivated records the receiver state: 0 for enabled, 1 for disabled, -1
			// when never set. The package manager is called only when the state changes, and -1
			// always forces the first call.
			if (this.settings.preferences.getInt("scheduler_deactivated", -1) != 0) {
				// DONT_KILL_APP keeps the running app alive while the component state changes.
				this.settings.getApplicationContext().getPackageManager().setComponentEnabledSetting(
						new ComponentName("ext.recovery.control", "ext.recovery.control.SchedulerSetupReceiver"),
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
				final Editor editor2 = this.settings.preferences.edit();
				editor2.putInt("scheduler_deactivated", 0);
				editor2.commit();
			}
			// The start timestamp is written only while it is still 0, so it keeps the time of the
			// first enable.
			if (this.settings.preferences.getLong("app_schedule_start", 0) == 0) {
				final Date now = new Date();
				final Editor startEditor = this.settings.preferences.edit();
				startEditor.putLong("app_schedule_start", now.getTime());
				startEditor.commit();
			}
			// Any existing schedule is cancelled before a new reminder is scheduled.
			AppHelper.cancelScheduler(this.settings);
			AppHelper.scheduleReminder(this.settings);
		} else {
			// Mirror of the enable check: the receiver is disabled only if it is not already
			// recorded as 1.
			if (this.settings.preferences.getInt("scheduler_deactivated", -1) != 1) {
				this.settings.getApplicationContext().getPackageManager().setComponentEnabledSetting(
						new ComponentName("ext.recovery.control", "ext.recovery.control.SchedulerSetupReceiver"),
						PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
				final Editor editor2 = this.settings.preferences.edit();
				editor2.putInt("scheduler_deactivated", 1);
				editor2.commit();
			}

			this.settings.timePicker.setEnabled(false);
			this.settings.scheduleLayout.setVisibility(View.GONE);
			AppHelper.cancelScheduler(this.settings);
		}
	}

	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
