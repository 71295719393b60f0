/*
 * Marks the control busy, resets the script, then clears pending work and redraws the control;
 * ApplyScriptClickListener runs it synchronously.
 */
package ext.recovery.control;

final class ApplyRunnable implements Runnable {
	private ApplyScriptClickListener listener;
	private final RecoveryScript script;

	ApplyRunnable(ApplyScriptClickListener listener,
			RecoveryScript script) {
		this.listener = listener;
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
