/*
 * Does nothing when run except clear the control's pending work.
 */
package ext.recovery.control;

final class UpdateUiRunnable implements Runnable {
	private RecoveryControl control;

	UpdateUiRunnable(RecoveryControl control) {
		this.control = control;
	}

	@Override
	public final void run() {
		control.clearPending();
	}
}
