package ext.recovery.control;

/**
 * Only closes the menu.
 */
final class ExitTask implements Runnable {

	private ExitClickListener parent;

	ExitTask(ExitClickListener listener) {
		this.parent = listener;
	}

	public final void run() {
		this.parent.recovery.closeMenu();
	}
	
}
