/*
 * Adds the given backup name to the recovery script and then clears the control's pending work.
 * Unlike ApplyRunnable, it neither marks the control busy nor refreshes the view.
 */
package ext.recovery.control;

final class BackupAddRunnable implements Runnable {
	private BackupAddClickListener listener;
	private final RecoveryScript script;
	private final String backupName;

	BackupAddRunnable(BackupAddClickListener listener,
			RecoveryScript script, String backupName) {
		this.listener = listener;
		this.script = script;
		this.backupName = backupName;
	}

	@Override
	public final void run() {
		script.addBackup(backupName);

		listener.control.clearPending();
	}
}
