package ext.recovery.control;

//Goes on checking the files of a backup after a checksum mismatch was confirmed, from the given
//path, with the backup list reloaded
final class ReloadTask implements Runnable {

	private BackupConfirmListener holder;
	//Backup path
	private final String path;
	
	ReloadTask(BackupConfirmListener parent, String location) {
		holder = parent;
		path = location;
	}
	
	@Override
	public final void run() {
		// The verify thread of the reported file is ended before the dialog is cleared and the
		// next file is checked.
		holder.handler.chooser.stopScanThread();

		holder.handler.chooser.execute();

		holder.handler.chooser.loadBackups();

		holder.handler.chooser.scanFiles(path);
	}
}
