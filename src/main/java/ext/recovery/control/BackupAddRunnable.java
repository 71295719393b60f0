package ext.recovery.control;

final class BackupAddRunnable implements Runnable {
	private BackupAddClickListener listener;
	private final RecoveryScript script;
	private final String backupName;

	BackupAddRunnable(BackupAddClickListener installClickListener,
			RecoveryScript script2, String backupName2) {
		this.listener = installClickListener;
		this.script = script2;
		this.backupName = backupName2;
	}

	@Override
	public final void run() {
		script.addBackup(backupName);

		listener.control.clearPending();
	}
}
