package ext.recovery.control;

/**
 * Only closes the menu.
 */
final class FinishTask implements Runnable {

	private RebootLaterClickListener parent;

	FinishTask(RebootLaterClickListener listener) {
		this.parent = listener;
	}

	public final void run() {
		this.parent.recovery.closeMenu();
	}
	
}
