package ext.recovery.control;

import java.io.File;

/**
 * Small checks shared by the main screen and the settings: the evaluation (trial) state, the
 * device, and the recovery actions queued in the app's script.
 */
final class Helper {

	private Helper() {
	}

	/**
	 * True while the app runs as an evaluation: the user started the trial (trial_started, set by
	 * StartTrialRunnable only). It is sent with the app's version check.
	 */
	static boolean getEvalValue() {
		// Defaults to false when the key has never been written.
		return DataPool.getInstance().getPreferences().getBoolean("trial_started", false);
	}

	/**
	 * True when actions wait for the recovery: a script written to the cache for its next boot,
	 * or actions (besides the welcome action) in the script the app is building.
	 */
	static boolean hasQueuedCommands() {
		RecoveryScript script = DataPool.getInstance().getBackupScript();
		// The control file counts by itself, even when the app's script holds nothing. Install and
		// restore are read from RecoveryScript statics, the other flags from the instance.
		return new File(ExtManager.getControlPath()).exists()
				|| RecoveryScript.isHasInstall() || RecoveryScript.isHasRestore() || script.isHasBackup()
				|| script.isWipeFactory() || script.isWipeDalvik() || script.isWipeCache()
				|| script.isFixPermissions() || script.isExt3Partitions() || script.isExt4Partitions();
	}

	/**
	 * True when the device is known to the update server's device table (detected or chosen).
	 */
	static boolean isDeviceSupported() {
		// Both must hold; a set device without a codename counts as unsupported.
		return ExtManager.isDeviceSet() && ExtManager.getDeviceCodename() != null;
	}

	/**
	 * Drops the actions queued in the app's script.
	 */
	static void reset() {
		// The control file is not deleted, so hasQueuedCommands can stay true after this.
		DataPool.getInstance().getBackupScript().reset();
	}
}
