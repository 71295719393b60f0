/*
 * Logs the reboot_bootloader action through AppHelper for the control, then clears
 * RecoveryControl's busy flag.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class RebootBootloaderClickListener implements DialogInterface.OnClickListener {
	private RecoveryControl control;

	RebootBootloaderClickListener(final RecoveryControl control) {
		this.control = control;
	}

	public final void onClick(DialogInterface dialog, final int which) {
		AppHelper.logAction(control, "reboot_bootloader");
		RecoveryControl.setBusy(false);
	}
}
