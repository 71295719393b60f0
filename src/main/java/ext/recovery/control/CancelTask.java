/*
 * Closes the menu of the Recovery held by the WipeCancelClickListener that created it.
 */
package ext.recovery.control;

final class CancelTask implements Runnable {

	private WipeCancelClickListener parent;

	CancelTask(WipeCancelClickListener parent) {
		this.parent = parent;
	}

	public final void run() {
		this.parent.recovery.closeMenu();
	}

}
