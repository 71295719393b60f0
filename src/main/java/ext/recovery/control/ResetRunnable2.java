package ext.recovery.control;

/**
 * Order matters: the selection statics are cleared before clearSelection and loadBackups read them.
 */
final class ResetRunnable2 implements Runnable {

	@Override
	public void run() {
		listener.activity.execute();
		listener.activity.hideProgress();
		BackupChooser.fileCount = 0;
		BackupChooser.selectedBackup = null;
		BackupChooser.scanThread = null;
		listener.activity.clearSelection();
		listener.activity.loadBackups();
	}
	
	ResetRunnable2(ResetClickListener3 listener) {
		this.listener = listener;
	}
	
	private ResetClickListener3 listener;
}
