package ext.recovery.control;

/**
 * Only closes the menu.
 */
final class CancelTask implements Runnable {

	private CancelClickListener2 parent;

	CancelTask(CancelClickListener2 paramCancelClickListener2) {
		this.parent = paramCancelClickListener2;
	}

	public final void run() {
		this.parent.recovery.closeMenu();
	}

}
