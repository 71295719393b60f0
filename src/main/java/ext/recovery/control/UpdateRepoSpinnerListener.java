/*
 * Commits the update repository chosen in the spinner as app_updates_check_repo. The position is
 * mapped through R.array.scheduler_updatesrepo_values, and clearing the selection changes nothing.
 */
package ext.recovery.control;

import android.content.SharedPreferences.Editor;
import android.view.View;
import android.widget.AdapterView;

final class UpdateRepoSpinnerListener implements AdapterView.OnItemSelectedListener {

	private ScheduleSettings settings;

	UpdateRepoSpinnerListener(ScheduleSettings settings) {
		this.settings = settings;
	}

	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		final Editor editor = this.settings.preferences.edit();
		editor.putInt("app_updates_check_repo", this.settings.getResources().getIntArray(R.array.scheduler_updatesrepo_values)[position]);
		editor.commit();
	}

	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
