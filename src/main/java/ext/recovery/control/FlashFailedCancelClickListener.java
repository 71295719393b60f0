/*
 * Dialog button handler that only hides RecoveryControl's dialog; which button was pressed is
 * ignored.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class FlashFailedCancelClickListener implements DialogInterface.OnClickListener {
	private RecoveryControl control;

	FlashFailedCancelClickListener (final RecoveryControl control) {
		this.control = control;
	}

	public final void onClick(DialogInterface dialog, final int which) {
		control.hideDialog();
	}
}
