/*
 * Clears the control's pending work and then restarts the control, in that order.
 */
package ext.recovery.control;

final class RestartRunnable implements Runnable {
	private RecoveryControl control;

	RestartRunnable(RecoveryControl control) {
		this.control = control;
	}

	@Override
	public final void run() {

		control.clearPending();
		control.restart();
	}
}
