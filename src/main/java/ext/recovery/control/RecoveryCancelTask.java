package ext.recovery.control;

final class RecoveryCancelTask implements Runnable {
	private RestoreChoiceListener r;

	RecoveryCancelTask(final RestoreChoiceListener rl) {
		this.r = rl;
	}

	/**
	 * Clears the stored state before dropping the shared dialog reference, then returns to the
	 * main screen.
	 */
	public final void run() {
		this.r.recovery.clearState();
		Recovery.dialog = null;
		this.r.recovery.showMain();
	}
}
