package ext.recovery.control;

import android.content.SharedPreferences.Editor;
import android.view.View;
import android.widget.AdapterView;

/**
 * Stores the update repo chosen in the spinner.
 */
final class UpdateRepoSpinnerListener implements AdapterView.OnItemSelectedListener {

	private ScheduleSettings settings;

	UpdateRepoSpinnerListener(ScheduleSettings settings) {
		this.settings = settings;
	}

	public final void onItemSelected(AdapterView<?> adapter, View arg1, int itemId, long arg3) {
		final Editor editor = this.settings.preferences.edit();
		// Spinner position indexes the values array; both must stay the same length and order.
		editor.putInt("app_updates_check_repo", this.settings.getResources().getIntArray(R.array.scheduler_updatesrepo_values)[itemId]);
		editor.commit();
	}

	public final void onNothingSelected(AdapterView<?> arg0) {
	}
}
