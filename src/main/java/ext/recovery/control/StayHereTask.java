/*
 * Closes the menu of the Recovery held by the listener that created it.
 */
package ext.recovery.control;

final class StayHereTask implements Runnable {

	private StayHereClickListener parent;

	StayHereTask(StayHereClickListener listener) {
		this.parent = listener;
	}

	public final void run() {
		this.parent.recovery.closeMenu();
	}
	
}
