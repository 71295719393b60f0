/*
 * Hides the dialog, then restarts the update when ExtManager.isOnSdcard() is true, and otherwise
 * reopens the device dialog.
 */
package ext.recovery.control;

final class RecoveryRetryTask implements Runnable {
	private RecoveryRetryClickListener listener;

	RecoveryRetryTask(final RecoveryRetryClickListener listener) {
		this.listener = listener;
	}

	public final void run() {
		this.listener.control.hideDialog();
		if (ExtManager.isOnSdcard()) {
			RecoveryControl.startUpdate(listener.control);
		} else {
			this.listener.control.showDeviceDialog();
		}
	}
}
