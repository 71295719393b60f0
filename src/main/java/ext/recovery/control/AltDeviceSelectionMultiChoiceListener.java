/*
 * Mirrors each tick or untick in the multi-choice dialog into the shared checked array, so the
 * positive listener later reads the same state.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class AltDeviceSelectionMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	private final boolean[] checked;

	AltDeviceSelectionMultiChoiceListener(final AltDeviceSelectionDialogTask task,
			final boolean[] checked) {
		super();
		this.checked = checked;
	}

	public final void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
		this.checked[which] = isChecked;
	}
}
