package ext.recovery.control;

final class RecoveryRetryTask implements Runnable {
	private RecoveryRetryClickListener r;

	RecoveryRetryTask(final RecoveryRetryClickListener rl) {
		this.r = rl;
	}

	/**
	 * The dialog is hidden before either branch, so the next step can show its own dialog.
	 */
	public final void run() {
		this.r.control.hideDialog();
		// With the extension on the SD card the update starts directly; otherwise the user must
		// pick a device first.
		if (ExtManager.isOnSdcard()) {
			RecoveryControl.startUpdate(r.control);
		} else {
			this.r.control.showDeviceDialog();
		}
	}
}
