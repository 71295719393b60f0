package ext.recovery.control;

/**
 * Order matters: the selection statics are cleared before clearSelection and loadBackups read them.
 */
final class ResetSelectionRunnable implements Runnable {

	@Override
	public void run() {
		listener.activity.execute();
		listener.activity.hideProgress();
		BackupChooser.fileCount = 0;
		BackupChooser.selectedBackup = null;
		// Only the reference is dropped; setting it to null does not stop a scan thread that is
		// still running.
		BackupChooser.scanThread = null;
		listener.activity.clearSelection();
		listener.activity.loadBackups();
	}
	
	ResetSelectionRunnable(ResetSelectionClickListener listener) {
		this.listener = listener;
	}
	
	private ResetSelectionClickListener listener;
}
