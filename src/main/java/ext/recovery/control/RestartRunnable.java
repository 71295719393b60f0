package ext.recovery.control;

final class RestartRunnable implements Runnable {
	private RecoveryControl control;

	RestartRunnable(RecoveryControl control_) {
		control = control_;
	}

	/**
	 * Pending work is cleared before the restart is triggered.
	 */
	@Override
	public final void run() {

		control.clearPending();
		control.restart();
	}
}
