package ext.recovery.control;

final class RecoveryRefreshTask implements Runnable {
	private ControlHolder c;

	RecoveryRefreshTask(final ControlHolder c) {
		this.c = c;
	}

	/**
	 * Hides the current dialog first so the device reload starts with nothing on screen.
	 */
	public final void run() {
		c.control.hideDialog();
		RecoveryControl.reloadDevices(c.control);
	}
}
