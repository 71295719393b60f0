package ext.recovery.control;

/**
 * The script is cancelled before execute so no pending work runs after the dialog closes.
 */
final class DismissRunnable implements Runnable {

	@Override
	public void run() {
		BackupChooser.backupScript.cancel();
		listener.activity.execute();
		BackupChooser.dialog = null;
	}
	
	DismissRunnable(RestoreCancelClickListener listener) {
		this.listener = listener;
	}
	
	private RestoreCancelClickListener listener;
}
