package ext.recovery.control;

/**
 * Queues the backups chosen on the recovery screen into the recovery script, and tells the screen
 * about the storage and partitions they need.
 */
final class BackupQueue {

	private final RecoveryScript script;

	BackupQueue(RecoveryScript script) {
		this.script = script;
	}

	/**
	 * Backs up the chosen partitions to the external sdcard.
	 */
	final void backupAdvanced(String name, boolean boot, boolean system, boolean data,
			boolean cache, boolean sdExt, boolean sdExt2, boolean wimax) {
		// Takes the same flags as backupSimple; only the target storage differs.
		script.addExtSdCustomBackup(name, boot, system, data, cache, sdExt, sdExt2, wimax);
	}

	/**
	 * Backs up the chosen partitions to the sdcard.
	 */
	final void backupSimple(String name, boolean boot, boolean system, boolean data,
			boolean cache, boolean sdExt, boolean sdExt2, boolean wimax) {
		script.addCustomBackup(name, boot, system, data, cache, sdExt, sdExt2, wimax);
	}

	/**
	 * The backup dialog's "recovery_dlg_fix" box: permissions are fixed after the actions.
	 */
	final void enableFixPermissions() {
		// Checked first, so a repeated enable does not queue the fix twice.
		if (!script.isFixPermissions()) {
			script.addFixPermissions();
		}
	}

	final void disableFixPermissions() {
		script.removeFixPermissions();
	}

	/**
	 * The backup dialog's "recovery_stay" box: the finish action, after which the recovery stays.
	 */
	final void enableStay() {
		script.addFinish();
	}

	final void disableStay() {
		script.removeFinish();
	}

	/**
	 * Whether the storage the backups are on is mounted.
	 */
	final boolean isMounted() {
		return ExtManager.isStorageMounted();
	}

	/**
	 * True while the queued actions keep the boot image from being flashed in the app now: a
	 * backup has to run in the recovery first, or no queued restore brings a boot image.
	 */
	final boolean isBusy() {
		// For example, with no backup queued and a boot restore queued the result is false; with a
		// backup queued it is true whatever else is queued.
		return script.isHasBackup() || !script.hasBootRestore();
	}

	final boolean hasSystemExt() {
		return SysInterface.isSystemExt();
	}

	/**
	 * Unmounts the sd-ext partitions that the volume detection mounts for a while.
	 */
	final void unmountAll() {
		SysInterface.unmount("/sdext_tmp");
		SysInterface.unmount("/sdext2_tmp");
	}
}
