/*
 * A click runs a RetryTask at once, and the task reaches the error handler through the holder
 * field.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class CheckRetryClickListener implements DialogInterface.OnClickListener {
	ErrorMessageHandler holder;

	CheckRetryClickListener(final ErrorMessageHandler holder) {
		this.holder = holder;
	}

	public void onClick(DialogInterface dialog, int which) {
		new RetryTask(this).run();
	}
}
