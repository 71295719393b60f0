/*
 * Closes the menu and then clears the shared static status dialog reference.
 */
package ext.recovery.control;

final class ClearMenuTask implements Runnable {

	private ClearMenuListener parent;

	ClearMenuTask(ClearMenuListener listener) {
		this.parent = listener;
	}

	public final void run() {
		this.parent.recovery.closeMenu();
		Recovery.statusDialog = null;
	}

}
