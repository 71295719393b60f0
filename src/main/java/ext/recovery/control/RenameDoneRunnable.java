package ext.recovery.control;

import java.io.File;

final class RenameDoneRunnable implements Runnable {
	private RenameClickListener parent;
	private final String dir;

	RenameDoneRunnable(final RenameClickListener parent, final String dir) {
		this.parent = parent;
		this.dir = dir;
	}

	@Override
	public final void run() {
		// Closes the rename dialog and lists the backups again, as BackupDeleteTask does.
		this.parent.activity.execute();
		// backupDir is set before loadBackups, so the rebuilt list comes from the given dir.
		this.parent.activity.backupDir = new File(this.dir);
		this.parent.activity.loadBackups();
	}
}
