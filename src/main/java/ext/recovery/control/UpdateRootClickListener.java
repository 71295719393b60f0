/*
 * Starts the UpdateRecoveryRoot activity from the control, marks a reboot as pending on
 * RecoveryControl, then hides the dialog.
 */
package ext.recovery.control;

import android.content.DialogInterface;
import android.content.Intent;

final class UpdateRootClickListener implements DialogInterface.OnClickListener {
	private RecoveryControl control;

	UpdateRootClickListener(final RecoveryControl control) {
		this.control = control;
	}

	public final void onClick(DialogInterface dialog, final int which) {
		final Intent i = new Intent(control, UpdateRecoveryRoot.class);
		control.startActivity(i);
		// startActivity only requests the launch, so the flag is set before the new screen runs.
		RecoveryControl.setRebootPending(true);
		control.hideDialog();
	}
}
