package ext.recovery.control;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Keeps the wipe checklist and the preferences in step, so the dialog's state outlives the dialog.
 */
final class WipeChoiceListener implements
		DialogInterface.OnMultiChoiceClickListener {

	private final boolean[] checked;
	private Recovery recovery;
	private final CharSequence[] items;

	WipeChoiceListener(Recovery paramRecovery, boolean[] paramArrayOfBoolean,
			CharSequence[] paramArrayOfCharSequence) {
		this.recovery = paramRecovery;
		this.checked = paramArrayOfBoolean;
		this.items = paramArrayOfCharSequence;
	}
	
	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt,
			boolean paramBoolean) {
		// The shared array is updated in place, so whoever created it sees the new state without a
		// copy.
		this.checked[paramInt] = paramBoolean;
		SharedPreferences.Editor localEditor = this.recovery.prefs.edit();
		// Most items are matched by their localized label, but "Dalvik" and "Cache" are matched
		// literally. If those two labels were ever translated, their preferences would stop being
		// written.
		if (this.items[paramInt].equals(this.recovery
				.getString(R.string.aro_ext_recovery_wipe_stay))) {
			localEditor.putBoolean("recovery_stay", this.checked[paramInt]);
		}
		if (this.items[paramInt].equals(this.recovery
				.getString(R.string.aro_ext_recovery_wipe_battery))) {
			localEditor.putBoolean("recovery_wipe_batt", this.checked[paramInt]);
		}
		if (this.items[paramInt].equals("Dalvik")) {
			localEditor.putBoolean("recovery_wipe_dalvik",
					this.checked[paramInt]);
		}
		if (this.items[paramInt].equals("Cache")) {
			localEditor
					.putBoolean("recovery_wipe_cache", this.checked[paramInt]);
		}
		if (this.items[paramInt].equals(this.recovery
				.getString(R.string.aro_ext_recovery_wipe_data))) {
			localEditor.putBoolean("recovery_wipe_data", this.checked[paramInt]);
		}
		// The warning only appears when the item is being checked. Unchecking it saves nothing and
		// shows nothing.
		if ((this.items[paramInt].equals(this.recovery
				.getString(R.string.aro_ext_recovery_free))) && (paramBoolean)) {
			Runnable localRunnable = new NoOpTask(this);
			ControlHelper
					.createPositiveDialog(
							this.recovery.activity,
							this.recovery
									.getString(R.string.aro_ext_recovery_free_warning),
							localRunnable).show();
		}
		// The changes are committed once, after all the matches, so each click makes a single
		// synchronous write.
		localEditor.commit();
	}

}
