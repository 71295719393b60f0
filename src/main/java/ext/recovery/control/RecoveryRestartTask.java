/*
 * Clears the recovery state and the static dialog reference, then calls Recovery.reboot with true
 * for the listener's recovery screen.
 */
package ext.recovery.control;

final class RecoveryRestartTask implements Runnable {
	private RestoreChoiceListener listener;

	RecoveryRestartTask(final RestoreChoiceListener listener) {
		this.listener = listener;
	}

	public final void run() {
		this.listener.recovery.clearState();
		Recovery.dialog = null;
		Recovery.reboot(this.listener.recovery, true);
	}
}
