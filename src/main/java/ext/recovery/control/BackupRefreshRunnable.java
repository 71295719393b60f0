/*
 * Calls execute on the BackupChooser given at construction each time it runs.
 */
package ext.recovery.control;

final class BackupRefreshRunnable implements Runnable {

	@Override
	public void run() {
		activity.execute();
	}
	
	BackupRefreshRunnable(BackupChooser activity) {
		this.activity = activity;
	}
	
	private BackupChooser activity;
}
