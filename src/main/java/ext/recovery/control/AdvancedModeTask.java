/*
 * Closes the menu before opening the advanced view, using the Recovery held by the listener that
 * created it.
 */
package ext.recovery.control;

final class AdvancedModeTask implements Runnable {

	private AdvancedModeListener parent;

	AdvancedModeTask(AdvancedModeListener parent) {
		this.parent = parent;
	}

	public final void run() {
		this.parent.recovery.closeMenu();
		this.parent.recovery.openAdvanced();
	}

}
