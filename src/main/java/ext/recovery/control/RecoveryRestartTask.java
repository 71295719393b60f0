package ext.recovery.control;

final class RecoveryRestartTask implements Runnable {
	private RestoreChoiceListener r;

	RecoveryRestartTask(final RestoreChoiceListener rl) {
		this.r = rl;
	}

	/**
	 * Same teardown as the cancel task, but ends in a reboot instead of the main screen.
	 */
	public final void run() {
		this.r.recovery.clearState();
		Recovery.dialog = null;
		Recovery.reboot(this.r.recovery, true);
	}
}
