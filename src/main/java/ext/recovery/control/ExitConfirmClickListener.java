/*
 * Dialog button handler that runs a ShowConfirmDialog built with this listener, whose
 * package-visible control field that task can read.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class ExitConfirmClickListener implements DialogInterface.OnClickListener {

	RecoveryControl control;

	ExitConfirmClickListener(RecoveryControl control) {
		this.control = control;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		new ShowConfirmDialog(this).run();
	}
}
