/*
 * Cancels the dialog and clears the busy flag on RecoveryControl; the control passed to the
 * constructor is not kept.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class CancelDismissClickListener implements
		DialogInterface.OnClickListener {

	CancelDismissClickListener(final RecoveryControl control) {
		super();
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		RecoveryControl.setBusy(false);
	}
}
