package ext.recovery.control;

import android.content.DialogInterface;

/**
 * Dialog button handler that adds the given backup name to the script.
 */
final class InstallClickListener implements DialogInterface.OnClickListener {
	RecoveryControl control;
	private final RecoveryScript script;
	private final String backupName;

	InstallClickListener(RecoveryControl view, RecoveryScript script2,
			String backupName2) {
		control = view;
		script = script2;
		backupName = backupName2;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Runs inline on the click thread, not posted to a handler.
		Runnable installer = new InstallRunnable(this, script, backupName);
		installer.run();
	}

}
