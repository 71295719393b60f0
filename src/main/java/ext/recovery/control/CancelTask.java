package ext.recovery.control;

/**
 * Only closes the menu.
 */
final class CancelTask implements Runnable {

	private CancelClickListener2 parent;

	CancelTask(CancelClickListener2 parent) {
		this.parent = parent;
	}

	public final void run() {
		this.parent.recovery.closeMenu();
	}

}
