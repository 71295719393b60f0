package ext.recovery.control;

import android.content.DialogInterface;

final class ConfirmClickListener3 implements DialogInterface.OnClickListener {
	RecoveryControl control;

	ConfirmClickListener3(final RecoveryControl control) {
		this.control = control;
	}

	/**
	 * Runs the task at once on the calling thread.
	 */
	public final void onClick(DialogInterface dialog, final int which) {
		new ConfirmTask2(this).run();
	}
}
