/*
 * Only hides RecoveryControl's dialog, reached through the listener's control field; the activity
 * stays open.
 */
package ext.recovery.control;

final class ExitDeclineTask implements Runnable {
	private ExitDeclineClickListener listener;

	ExitDeclineTask(final ExitDeclineClickListener listener) {
		this.listener = listener;
	}

	public final void run() {
		this.listener.control.hideDialog();
	}
}
