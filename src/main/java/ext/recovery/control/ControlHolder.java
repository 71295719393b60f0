package ext.recovery.control;

import android.content.DialogInterface;

/**
 * Dialog button handler that runs RecoveryRefreshTask inline.
 */
final class ControlHolder implements DialogInterface.OnClickListener {
	RecoveryControl control;

	ControlHolder(RecoveryControl control_) {
		control = control_;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new RecoveryRefreshTask(this).run();
	}

}
