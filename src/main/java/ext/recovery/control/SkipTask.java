/*
 * Clears the recovery screen's state and drops the static dialog reference, without resuming
 * anything.
 */
package ext.recovery.control;

final class SkipTask implements Runnable {
	private SkipClickListener listener;

	SkipTask(final SkipClickListener listener) {
		this.listener = listener;
	}

	public final void run() {
		this.listener.holder.recovery.clearState();
		Recovery.dialog = null;
	}
}
