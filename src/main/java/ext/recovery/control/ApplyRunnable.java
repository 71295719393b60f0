package ext.recovery.control;

final class ApplyRunnable implements Runnable {
	private ApplyScriptClickListener listener;
	private final RecoveryScript script;

	ApplyRunnable(ApplyScriptClickListener actionClickListener,
			RecoveryScript script2) {
		this.listener = actionClickListener;
		this.script = script2;
	}

	@Override
	public final void run() {
		RecoveryControl.setBusy(listener.control, true);
		script.reset();

		listener.control.clearPending();
		listener.control.refreshView();
	}
}
