/*
 * Closes the menu, then shows a message that the typed backup name cannot be used as a folder
 * name.
 */
package ext.recovery.control;

final class InvalidNameTask implements Runnable {

	private BackupStartListener parent;

	InvalidNameTask(BackupStartListener listener) {
		this.parent = listener;
	}

	public final void run() {
		parent.recovery.closeMenu();
		Recovery.showMessage(parent.recovery,
				"Error! This is no valid folder name!", true);
	}

}
