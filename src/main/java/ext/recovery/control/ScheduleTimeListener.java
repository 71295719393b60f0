package ext.recovery.control;

import android.widget.TimePicker;

final class ScheduleTimeListener implements TimePicker.OnTimeChangedListener {

	private ScheduleSettings settings;

	ScheduleTimeListener(ScheduleSettings settings) {
		this.settings = settings;
	}

	/**
	 * Forwards each time picker change, with its hour and minute, to
	 * ScheduleSettings.saveStartTime.
	 */
	public final void onTimeChanged(TimePicker timePicker, int hour, int minute) {
		ScheduleSettings.saveStartTime(settings, hour, minute);
	}
}
