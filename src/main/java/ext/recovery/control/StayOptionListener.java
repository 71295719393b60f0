/*
 * Multi-choice listener that copies each toggle into the shared stay array and saves the first
 * entry as the recovery_stay preference.
 */
package ext.recovery.control;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class StayOptionListener implements DialogInterface.OnMultiChoiceClickListener {
	private final boolean[] stay;

	private Recovery recovery;

	StayOptionListener(final Recovery parent, final boolean[] stay) {
		this.recovery = parent;
		this.stay = stay;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
		this.stay[which] = isChecked;

		// save setting
		final SharedPreferences.Editor editorRecoveryStay = this.recovery.prefs.edit();
		// Only index 0 is saved; a toggle at index 1 updates the array but writes the unchanged
		// first value again. commit() saves before returning.
		editorRecoveryStay.putBoolean("recovery_stay", this.stay[0]);
		editorRecoveryStay.commit();
	}
}
