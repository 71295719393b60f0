package ext.recovery.control;

final class AdvancedModeTask implements Runnable {

	private AdvancedModeListener parent;

	AdvancedModeTask(AdvancedModeListener paramAdvancedModeListener) {
		this.parent = paramAdvancedModeListener;
	}

	/**
	 * The menu is closed before advanced opens, so the two never overlap.
	 */
	public final void run() {
		this.parent.recovery.closeMenu();
		this.parent.recovery.openAdvanced();
	}

}
