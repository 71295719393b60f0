/*
 * Writes each tick or untick into the shared checked array at the clicked position, so the
 * positive listener reads the current choices.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class DeviceSelectionMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	private final boolean[] checked;

	DeviceSelectionMultiChoiceListener(final DeviceSelectionDialogTask task, 
							final boolean[] checked) {
		super();
		this.checked = checked;
	}

	public final void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
		checked[which] = isChecked;
	}
}
