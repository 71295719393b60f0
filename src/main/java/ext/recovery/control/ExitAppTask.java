/*
 * Hides RecoveryControl's dialog, then finishes that activity, closing the screen.
 */
package ext.recovery.control;

final class ExitAppTask implements Runnable {
	private RecoveryControl control;

	ExitAppTask(final RecoveryControl control) {
		this.control = control;
	}

	public final void run() {
		this.control.hideDialog();
		this.control.finish();
	}
}
