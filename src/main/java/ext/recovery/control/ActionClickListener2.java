package ext.recovery.control;

import android.content.DialogInterface;

final class ActionClickListener2 implements DialogInterface.OnClickListener {
	private RecoveryControl control;

	ActionClickListener2 (final RecoveryControl control) {
		this.control = control;
	}

	/**
	 * Only hides the dialog; no other state changes.
	 */
	public final void onClick(DialogInterface dialog, final int which) {
		control.hideDialog();
	}
}
