/*
 * Shows the settings for scheduled checks and keeps them in shared preferences. onCreate loads the
 * stored values into three spinners and a 24-hour time picker, then attaches listeners that handle
 * later changes. saveStartTime stores a chosen start time and also records it in the static
 * savedHour and savedMinute. onDestroy compares those with the start time read at creation and
 * reschedules the reminder if they differ.
 */
package ext.recovery.control;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class ScheduleSettings extends Activity {
	
	//Last minute and hour saved from the time picker
	static int savedMinute = 0;
	static int savedHour = 0;
	
	SharedPreferences preferences = null;
	TimePicker timePicker = null;
	LinearLayout scheduleLayout = null;
	
	//Start time of schedule
	private Date startTime = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Implement the language
		AppHelper.applyLanguage(this);
		AppHelper.setVersionTitle(this);
		
		preferences = ((DataPool)getApplication()).getPreferences();
		
		setContentView(R.layout.schedule_settings);
		
		final Spinner news = (Spinner)findViewById(R.id.news);
		final Spinner repo = (Spinner)findViewById(R.id.repo);
		final Spinner frequency = (Spinner)findViewById(R.id.frequency);
		timePicker = (TimePicker)findViewById(R.id.timePicker);
		scheduleLayout = (LinearLayout)findViewById(R.id.scheduleLayout);
		
		Button hint = (Button)findViewById(R.id.hint);
		
		TextView hintText = (TextView)findViewById(R.id.hintText);
		hintText.setText(AppHelper.readRawResource(this, R.raw.recoveryauto_info));
		hint.setOnClickListener(new ShowInfoDialogListener(this));
		
		// A stored schedule of 0 means scheduling is off, so the time picker is disabled and the
		// schedule layout is hidden.
		if (preferences.getInt("app_schedule", 0) == 0) {
			//Disable the setting widgets
			timePicker.setEnabled(false);
			scheduleLayout.setVisibility(View.GONE);
		}
		else {
			// The stored schedule value is used directly as the spinner position.
			frequency.setSelection(preferences.getInt("app_schedule", 0));
		}
		
		//News and repo settings
		Resources res = getResources();
		
		// The stored preference is an index into the values array, and the value found there
		// becomes the spinner position; an index outside the array throws.
		repo.setSelection(res.getIntArray(R.array.scheduler_updatesrepo_values)[preferences.getInt("app_updates_check_repo", 0)]);					  
		news.setSelection(res.getIntArray(R.array.news_check_types_value)[preferences.getInt("app_news_check_type", 0)]);
		
		//Attach the listeners
		news.setOnItemSelectedListener(new NewsCheckTypeListener(this));
		repo.setOnItemSelectedListener(new UpdateRepoSpinnerListener(this));
		frequency.setOnItemSelectedListener(new ScheduleSpinnerListener(this));
		
		//Set up the current time
		Calendar now = Calendar.getInstance();
		
		//24-hour time
		timePicker.setIs24HourView(true);
		
		//Check the start time
		startTime = new Date(preferences.getLong("app_schedule_start", now.getTimeInMillis()));
		// If no start time is stored, the current time is used; Date reads hours and minutes in
		// the default time zone.
		timePicker.setCurrentHour(startTime.getHours());
		timePicker.setCurrentMinute(startTime.getMinutes());
		
		//OnChange	
		timePicker.setOnTimeChangedListener(new ScheduleTimeListener(this));
	}
	
	//Stores the chosen start time and remembers it
	static void saveStartTime(ScheduleSettings settings, int hour, int minute) {
		SharedPreferences.Editor editor = settings.preferences.edit();
		Calendar.getInstance();
		// The saved time is today's date with the chosen hour and minute; the seconds come from
		// the current time.
		Date date = new Date();
		date.setHours(hour);
		date.setMinutes(minute);
		editor.putLong("app_schedule_start", date.getTime());
		editor.commit();
		savedHour = hour;
		savedMinute = minute;
	}
	
	@Override
	protected void onDestroy() {
		//Only reset if we changed the options
		if (startTime.getHours() != savedHour || startTime.getMinutes() != savedMinute) {
			// Only reached when the start time read in onCreate differs from the values
			// saveStartTime last stored.
			AppHelper.scheduleReminder(this);
		}
		
		super.onDestroy();
	}
}
