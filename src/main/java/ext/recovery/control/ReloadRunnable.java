/*
 * Runs the chooser's execute and then rescans files at the stored entry's URL, in that order.
 */
package ext.recovery.control;

final class ReloadRunnable implements Runnable {

	@Override
	public void run() {
		activity.execute();
		activity.scanFiles(entry.getUrl());
	}
	
	ReloadRunnable(BackupChooser activity, UpdateEntry entry) {
		this.activity = activity;
		this.entry = entry;
	}
	
	private BackupChooser activity;
	private final UpdateEntry entry;
}
