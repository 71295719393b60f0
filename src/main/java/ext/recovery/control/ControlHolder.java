/*
 * Dialog button handler that runs a RecoveryRefreshTask for its control synchronously, whichever
 * button was pressed.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class ControlHolder implements DialogInterface.OnClickListener {
	RecoveryControl control;

	ControlHolder(RecoveryControl control) {
		this.control = control;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new RecoveryRefreshTask(this).run();
	}

}
