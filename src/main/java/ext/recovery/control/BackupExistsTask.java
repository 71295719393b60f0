/*
 * Closes the menu, then shows a message that a backup with the chosen name already exists.
 */
package ext.recovery.control;

final class BackupExistsTask implements Runnable {

	private BackupStartListener parent;

	BackupExistsTask(BackupStartListener bl) {
		this.parent = bl;
	}

	public final void run() {
		parent.recovery.closeMenu();
		Recovery.showMessage(parent.recovery,
				"Backup already exists! Please choose another name!", true);
	}

}
