/*
 * Runnable that runs the chooser's execute through the given task's listener, then opens restore
 * options if a backup is still selected.
 */
package ext.recovery.control;

final class BackupRefreshTask implements Runnable {

	private RestoreConfirmTask controller;

	BackupRefreshTask(RestoreConfirmTask c) {
		controller = c;
	}

	public final void run() {
		controller.listener.chooser.execute();
		if (BackupChooser.selectedBackup != null) {
			controller.listener.chooser.showRestoreOptions();
		}

	}

}
