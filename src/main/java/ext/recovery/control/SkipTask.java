package ext.recovery.control;

final class SkipTask implements Runnable {
	private SkipClickListener s;

	SkipTask(final SkipClickListener s) {
		this.s = s;
	}

	/**
	 * Only clears state and the dialog reference; nothing restarts.
	 */
	public final void run() {
		this.s.holder.recovery.clearState();
		Recovery.dialog = null;
	}
}
