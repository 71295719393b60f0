/*
 * Cancels the dialog and resets RecoveryControl's busy flag; the constructor argument is ignored.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class CancelRebootClickListener implements
		DialogInterface.OnClickListener {

	CancelRebootClickListener(final RecoveryControl control) {
		super();
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		RecoveryControl.setBusy(false);
	}
}
