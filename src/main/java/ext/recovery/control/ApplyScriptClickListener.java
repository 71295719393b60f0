/*
 * Dialog button handler that runs an ApplyRunnable for its script on the calling thread, whichever
 * button was pressed; that runnable reads the control field through this listener.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class ApplyScriptClickListener implements DialogInterface.OnClickListener {
	RecoveryControl control;
	private final RecoveryScript script;

	ApplyScriptClickListener(RecoveryControl control, RecoveryScript script) {
		this.control = control;
		this.script = script;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new ApplyRunnable(this, script).run();
	}
}
