/*
 * Closes the menu, then shows the space error string from resources after the size estimate
 * exceeds the available space.
 */
package ext.recovery.control;

final class NotEnoughSpaceTask implements Runnable {

	private BackupStartListener parent;

	NotEnoughSpaceTask(BackupStartListener bl) {
		this.parent = bl;
	}

	public final void run() {
		parent.recovery.closeMenu();
		Recovery.showMessage(parent.recovery, parent.recovery
				.getString(R.string.aro_ext_error_space), true);
	}

}
