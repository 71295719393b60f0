/*
 * Dialog click listener that runs the given Runnable for any button; the task argument is not
 * stored.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class RunOnClickListener implements DialogInterface.OnClickListener {

	private final Runnable action;

	RunOnClickListener(RestoreConfirmTask c, Runnable r) {
		this.action = r;
	}

	public final void onClick(DialogInterface dialog, int which) {
		action.run();
	}
}
