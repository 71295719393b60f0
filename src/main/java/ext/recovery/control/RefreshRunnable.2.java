package ext.recovery.control;

/**
 * Runs the activity's execute step when posted.
 */
final class RefreshRunnable implements Runnable {

	@Override
	public void run() {
		activity.execute();
	}
	
	RefreshRunnable(BackupChooser activity) {
		this.activity = activity;
	}
	
	private BackupChooser activity;
}
