/*
 * After clearing pending work, picks the next screen: an error if storage is unmounted, recovery
 * or the install flow if a codename and device are set, and the control screen otherwise.
 */
package ext.recovery.control;

final class CheckUpdateRunnable implements Runnable {
	private RecoveryControl control;

	CheckUpdateRunnable(final RecoveryControl recoveryControl) {
		control = recoveryControl;
	}

	@Override
	public final void run() {
		control.clearPending();

		if (!ExtManager.isStorageMounted()) {
			control.showError(control.getString(R.string.error_filesystem));
		} else if (ExtManager.getDeviceCodename() != null
				&& control.extManager.isDeviceSet()) {
			if (RecoveryControl.dataPool.getExtManager().isLoaded()
					&& RecoveryControl.dataPool.getExtManager().isDataLoaded()) {
				RecoveryControl.syncStatus(control);
				// autoRetry tells InitHandler whether to open recovery once loading finishes. It
				// is false here because recovery opens at once.
				RecoveryControl.autoRetry = false;
				control.openRecovery();
			} else {
				RecoveryControl.syncStatus(control);
				RecoveryControl.autoRetry = true;
				control.startInstallFlow();
			}
		} else {
			control.showControl();
		}
	}
}
