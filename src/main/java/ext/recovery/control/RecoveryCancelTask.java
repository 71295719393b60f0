/*
 * Clears the recovery screen's state, drops the static dialog reference and returns to the main
 * view, in that order.
 */
package ext.recovery.control;

final class RecoveryCancelTask implements Runnable {
	private RestoreChoiceListener listener;

	RecoveryCancelTask(final RestoreChoiceListener listener) {
		this.listener = listener;
	}

	public final void run() {
		this.listener.recovery.clearState();
		Recovery.dialog = null;
		this.listener.recovery.showMain();
	}
}
