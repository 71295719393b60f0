package ext.recovery.control;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class StayOptionListener implements DialogInterface.OnMultiChoiceClickListener {
	private final boolean[] stateCheckedran;

	private Recovery recovery;

	StayOptionListener(final Recovery parent, final boolean[] stateCheckedRan) {
		this.recovery = parent;
		this.stateCheckedran = stateCheckedRan;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
		// Every entry is updated in memory, but only entry 0 is saved, as "recovery_stay".
		this.stateCheckedran[which] = isChecked;

		// save setting
		final SharedPreferences.Editor editorRecoveryStay = this.recovery.prefs.edit();
		editorRecoveryStay.putBoolean("recovery_stay", this.stateCheckedran[0]);
		// commit() writes synchronously, before onClick returns.
		editorRecoveryStay.commit();
	}
}
