/*
 * Clears state and the static dialog, then resumes the recovery screen, reached through the
 * CheckRetryClickListener's handler.
 */
package ext.recovery.control;

final class RetryTask implements Runnable {
	private CheckRetryClickListener listener;

	RetryTask(final CheckRetryClickListener listener) {
		this.listener = listener;
	}

	public final void run() {
		this.listener.holder.recovery.clearState();
		Recovery.dialog = null;
		this.listener.holder.recovery.resume();
	}
}
