/*
 * Records each tick or untick in the checked array given at construction; the control argument is
 * ignored.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class InternetMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	private final boolean[] checked;

	InternetMultiChoiceListener(final RecoveryControl control, boolean checked[]) {
		this.checked = checked;
	}

	public final void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
		this.checked[which] = isChecked;
	}
}
