/*
 * Runnable that runs the chooser's execute through the given task's listener and does nothing
 * else.
 */
package ext.recovery.control;

final class BackupRefreshOnlyTask implements Runnable {

	private RestoreConfirmTask controller;

	BackupRefreshOnlyTask(RestoreConfirmTask c) {
		controller = c;
	}

	public final void run() {
		controller.listener.chooser.execute();
	}

}
