package ext.recovery.control;

/**
 * Read-only view of the app's environment (recovery version, device, tools, shell and cache paths)
 * for the bug report and the build browser; the values come from ExtManager and SysInterface.
 */
final class EnvInfo {

	/** The installed recovery version, "0000.0.0" when none was found. */
	static String getVersion() {
		return ExtManager.getExtVersion();
	}

	/**
	 * When this is true, getTestingBuild gives the build name.
	 */
	static boolean isTestingBuild() {
		return ExtManager.hasExtBuild();
	}

	static String getTestingBuild() {
		return ExtManager.getExtBuild();
	}

	/**
	 * The names cross: versionNumber returns getVersionLabel, while versionLabel returns
	 * getVersionName.
	 */
	static String versionNumber(String version) {
		return ExtManager.getVersionLabel(version);
	}

	static CharSequence versionLabel(String version) {
		return ExtManager.getVersionName(version);
	}

	static String getDeviceName() {
		return ExtManager.getDeviceName();
	}

	/** Where the installed app package lives. */
	static String getPackagePath() {
		// Reached through ExtManager's DataPool, so the Application must already be created.
		return ExtManager.getDataPool().getPackageCodePath();
	}

	static boolean isAppExternal() {
		return ExtManager.isOnSdcard();
	}

	/** The mount point that holds the cache partition, as found by SysInterface.findCacheDevice. */
	static String getRealCacheRoot() {
		return ExtManager.getCacheDirectory();
	}

	static int getFlashFailCount() {
		return ExtManager.getFailCount();
	}

	static String getBusybox() {
		return SysInterface.getBusyboxPath();
	}

	/**
	 * Gives the path whether or not the shell exists; shellExists checks that separately.
	 */
	static String getShell() {
		return SysInterface.getShellPath();
	}

	static boolean shellExists() {
		return ExtManager.checkShell();
	}

	/** The tools dir on the sdcard; SysInterface copies last_log and writes tmp/sys/ logs there. */
	static String getTmpDir() {
		return ExtManager.getToolsDirectory();
	}
}
