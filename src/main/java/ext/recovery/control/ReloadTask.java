package ext.recovery.control;

//Reloads the backup list of a BackupChooser from the given path
final class ReloadTask implements Runnable {

	private BackupReloadHandler holder;
	//Backup path
	private final String path;
	
	ReloadTask(BackupReloadHandler parent, String location) {
		holder = parent;
		path = location;
	}
	
	@Override
	public final void run() {
		// Listing stops before entries clear so a running listing cannot refill the cleared list.
		holder.owner.chooser.stopListing();

		holder.owner.chooser.clearEntries();

		holder.owner.chooser.reloadList();

		holder.owner.chooser.loadBackups(path);
	}
}
