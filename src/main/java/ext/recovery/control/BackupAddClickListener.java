package ext.recovery.control;

import android.content.DialogInterface;

/**
 * Dialog button handler that adds the given backup name to the script.
 */
final class BackupAddClickListener implements DialogInterface.OnClickListener {
	RecoveryControl control;
	private final RecoveryScript script;
	private final String backupName;

	BackupAddClickListener(RecoveryControl view, RecoveryScript script2,
			String backupName2) {
		control = view;
		script = script2;
		backupName = backupName2;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Runs inline on the click thread, not posted to a handler.
		Runnable installer = new BackupAddRunnable(this, script, backupName);
		installer.run();
	}

}
