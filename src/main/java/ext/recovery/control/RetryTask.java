package ext.recovery.control;

final class RetryTask implements Runnable {
	private RetryClickListener2 r;

	RetryTask(final RetryClickListener2 r) {
		this.r = r;
	}

	/**
	 * State is cleared and the dialog reference dropped before resuming the work.
	 */
	public final void run() {
		this.r.holder.recovery.clearState();
		Recovery.dialog = null;
		this.r.holder.recovery.resume();
	}
}
