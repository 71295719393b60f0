package ext.recovery.control;

/**
 * Same steps as ApplyRunnable, reached from a ConfirmItemClickListener.
 */
final class ApplyUpdateRunnable implements Runnable {
	private ConfirmItemClickListener listener;
	private final RecoveryScript script;

	ApplyUpdateRunnable(ConfirmItemClickListener confirmItemClickListener,
			RecoveryScript script2) {
		this.listener = confirmItemClickListener;
		this.script = script2;
	}

	@Override
	public final void run() {
		// Busy is set before the reset.
		RecoveryControl.setBusy(listener.control, true);
		script.reset();

		listener.control.clearPending();
		listener.control.refreshView();
	}
}
