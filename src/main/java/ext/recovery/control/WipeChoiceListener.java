/*
 * Tracks the wipe dialog's multi-choice items. Each click updates the shared checked array and
 * saves the matching preference, found by comparing the item label with resource strings or the
 * literals Dalvik and Cache.
 */
package ext.recovery.control;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class WipeChoiceListener implements
		DialogInterface.OnMultiChoiceClickListener {

	private final boolean[] checked;
	private Recovery recovery;
	private final CharSequence[] items;

	WipeChoiceListener(Recovery recovery, boolean[] checked,
			CharSequence[] items) {
		this.recovery = recovery;
		this.checked = checked;
		this.items = items;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which,
			boolean isChecked) {
		// Writes into the caller's array, so whoever holds it sees the new state.
		this.checked[which] = isChecked;
		SharedPreferences.Editor editor = this.recovery.prefs.edit();
		if (this.items[which].equals(this.recovery
				.getString(R.string.aro_ext_recovery_wipe_stay))) {
			editor.putBoolean("recovery_stay", this.checked[which]);
		}
		if (this.items[which].equals(this.recovery
				.getString(R.string.aro_ext_recovery_wipe_battery))) {
			editor.putBoolean("recovery_wipe_batt", this.checked[which]);
		}
		if (this.items[which].equals("Dalvik")) {
			editor.putBoolean("recovery_wipe_dalvik",
					this.checked[which]);
		}
		if (this.items[which].equals("Cache")) {
			editor
					.putBoolean("recovery_wipe_cache", this.checked[which]);
		}
		if (this.items[which].equals(this.recovery
				.getString(R.string.aro_ext_recovery_wipe_data))) {
			editor.putBoolean("recovery_wipe_data", this.checked[which]);
		}
		// Checking the free-space item shows a warning with a do-nothing OK action; unchecking it
		// shows nothing, and no preference is saved for it.
		if ((this.items[which].equals(this.recovery
				.getString(R.string.aro_ext_recovery_free))) && (isChecked)) {
			Runnable onOk = new NoOpTask(this);
			ControlHelper
					.createPositiveDialog(
							this.recovery.activity,
							this.recovery
									.getString(R.string.aro_ext_recovery_free_warning),
							onOk).show();
		}
		// Commits even when no label matched, in which case nothing is written.
		editor.commit();
	}

}
