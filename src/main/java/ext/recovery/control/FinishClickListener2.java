/*
 * Finishes the control's activity when the dialog button is clicked, closing that screen rather
 * than only the dialog.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class FinishClickListener2 implements DialogInterface.OnClickListener {
	private RecoveryControl control;

	FinishClickListener2(final RecoveryControl control) {
		super();
		this.control = control;
	}

	public final void onClick(DialogInterface dialog, final int which) {
		this.control.activity.finish();
	}
}
