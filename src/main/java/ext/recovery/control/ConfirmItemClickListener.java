/*
 * Dialog button handler that, whichever button is pressed, runs an ApplyUpdateRunnable for the
 * stored script item on the calling thread.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class ConfirmItemClickListener implements DialogInterface.OnClickListener {

	RecoveryControl control;
	private final RecoveryScript item;

	ConfirmItemClickListener(RecoveryControl control, RecoveryScript item) {
		this.control = control;
		this.item = item;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		new ApplyUpdateRunnable(this, item).run();
	}
}
