/*
 * Runs a RecoveryRetryTask synchronously on the click, passing itself so the task can reach the
 * control field.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class RecoveryRetryClickListener implements DialogInterface.OnClickListener {
	RecoveryControl control;

	RecoveryRetryClickListener(final RecoveryControl control) {
		this.control = control;
	}

	public final void onClick(DialogInterface dialog, final int which) {
		new RecoveryRetryTask(this).run();
	}
}
