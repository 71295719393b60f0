/*
 * Runnable that asks the control to refresh itself when run.
 */
package ext.recovery.control;

final class RefreshRunnable implements Runnable {
	private RecoveryControl control;

	RefreshRunnable(RecoveryControl control) {
		this.control = control;
	}

	@Override
	public final void run() {
		control.refresh();
	}
}
