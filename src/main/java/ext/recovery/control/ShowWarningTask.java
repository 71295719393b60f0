/*
 * Closes the menu, then shows the ext-system install warning through the Recovery of its
 * SimpleChoiceListener.
 */
package ext.recovery.control;

final class ShowWarningTask implements Runnable {

	private SimpleChoiceListener parent;

	ShowWarningTask(SimpleChoiceListener parent) {
		this.parent = parent;
	}

	public final void run() {
		parent.recovery.closeMenu();
		parent.recovery.showError(parent.recovery.getString(R.string.ext_system_warning_install));
	}
	
}
