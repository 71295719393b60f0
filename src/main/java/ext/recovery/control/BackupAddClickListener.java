/*
 * Dialog button handler that runs a BackupAddRunnable synchronously on any button to add the named
 * backup to its script. The control field is package-visible because that runnable reads it
 * through this listener.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class BackupAddClickListener implements DialogInterface.OnClickListener {
	RecoveryControl control;
	private final RecoveryScript script;
	private final String backupName;

	BackupAddClickListener(RecoveryControl control, RecoveryScript script,
			String backupName) {
		this.control = control;
		this.script = script;
		this.backupName = backupName;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new BackupAddRunnable(this, script, backupName).run();
	}

}
