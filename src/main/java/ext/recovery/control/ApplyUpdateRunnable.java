/*
 * Takes the same steps as ApplyRunnable but is reached from a ConfirmItemClickListener: it marks
 * the control busy, resets the script, clears pending work and refreshes the view.
 */
package ext.recovery.control;

final class ApplyUpdateRunnable implements Runnable {
	private ConfirmItemClickListener listener;
	private final RecoveryScript script;

	ApplyUpdateRunnable(ConfirmItemClickListener confirmItemClickListener,
			RecoveryScript script) {
		this.listener = confirmItemClickListener;
		this.script = script;
	}

	@Override
	public final void run() {
		RecoveryControl.setBusy(listener.control, true);
		script.reset();

		listener.control.clearPending();
		listener.control.refreshView();
	}
}
