/*
 * Turns the checked button of a five-choice radio group into a reboot command string kept in
 * RebootOptionsDialog.pendingText, then runs RebootRunnable, which acts on that shared value.
 */
package ext.recovery.control;

import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.RadioGroup;

final class RebootChoiceClickListener implements DialogInterface.OnClickListener {
	private final RadioGroup radioGroup;

	RebootChoiceClickListener(final RebootOptionsDialog rebootDialog, final RadioGroup radioGroup) {
		this.radioGroup = radioGroup;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Children 0 to 4 map in order to reboot_recovery, reboot_bootloader, reboot, reboot_hot
		// and power_off; each must be a RadioButton or the cast throws, and if more than one were
		// checked the last check wins.
		if (((RadioButton) this.radioGroup.getChildAt(0)).isChecked()) {
			RebootOptionsDialog.pendingText = "reboot_recovery";
		}

		if (((RadioButton) this.radioGroup.getChildAt(1)).isChecked()) {
			RebootOptionsDialog.pendingText = "reboot_bootloader";
		}

		if (((RadioButton) this.radioGroup.getChildAt(2)).isChecked()) {
			RebootOptionsDialog.pendingText = "reboot";
		}

		if (((RadioButton) this.radioGroup.getChildAt(3)).isChecked()) {
			RebootOptionsDialog.pendingText = "reboot_hot";
		}

		if (((RadioButton) this.radioGroup.getChildAt(4)).isChecked()) {
			RebootOptionsDialog.pendingText = "power_off";
		}

		// If no child is checked, pendingText keeps whatever value it already held.
		new RebootRunnable(this).run();
	}
}
