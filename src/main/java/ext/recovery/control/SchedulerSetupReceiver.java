package ext.recovery.control;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Date;

//Schedules the EXT_Scheduler service alarm
public class SchedulerSetupReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		//Get the preferences
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		//Set up the current time
    	Calendar now = Calendar.getInstance();
		Calendar triggerTime  = Calendar.getInstance();

    	
		try {
			//Check the preferences
			if (preferences.getInt("app_schedule", 0) == 0) {
				//Scheduling disabled
				System.gc();
				System.runFinalization();
				System.exit(this.getResultCode());
				return;
			}
			
			//Daily
			long interval = AlarmManager.INTERVAL_DAY;
			
			//Every eight hours
			if (preferences.getInt("app_schedule", 0) == 2) {
				interval = AlarmManager.INTERVAL_HOUR * 8;
			}

			//Get the repeat binder
			AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent alarm = PendingIntent.getService(context, 0, new Intent("EXT_Scheduler"), 0);
			
			//Get the scheduled start time
			Date start = new Date(preferences.getLong("app_schedule_start", now.getTimeInMillis()));
			
			//Set up the trigger
			triggerTime.set(Calendar.HOUR_OF_DAY, start.getHours());
			triggerTime.set(Calendar.MINUTE, start.getMinutes());
			
			//Offset for a slight lead
			triggerTime.add(Calendar.MINUTE, 5);
			
			int hourInteval = (int) (interval/AlarmManager.INTERVAL_HOUR);
			
			//Set up the hourly shift
			while (triggerTime.before(now)) {
				triggerTime.add(Calendar.HOUR_OF_DAY, hourInteval);
			}
			
			//Kill the old task
			manager.cancel(alarm);
			manager.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime.getTimeInMillis(), interval, alarm);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		//Exit the process
		System.gc();
		System.runFinalization();
		System.exit(this.getResultCode());
	}
}
