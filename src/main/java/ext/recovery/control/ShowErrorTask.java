/*
 * Closes the menu, then shows the SD-ext error string through the Recovery of its
 * BootChoiceListener.
 */
package ext.recovery.control;

final class ShowErrorTask implements Runnable {

	private BootChoiceListener parent;

	ShowErrorTask(BootChoiceListener parent) {
		this.parent = parent;
	}

	public final void run() {
		parent.recovery.closeMenu();
		parent.recovery.showError(parent.recovery.getString(R.string.sd_ext_error));
	}
	
}
