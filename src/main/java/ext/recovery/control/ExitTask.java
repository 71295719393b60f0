package ext.recovery.control;

/**
 * Only closes the menu.
 */
final class ExitTask implements Runnable {

	private ExitClickListener parent;

	ExitTask(ExitClickListener paramExitClickListener) {
		this.parent = paramExitClickListener;
	}

	public final void run() {
		this.parent.recovery.closeMenu();
	}
	
}
