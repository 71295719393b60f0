/*
 * Only closes the menu of the Recovery held by its RebootLaterClickListener.
 */
package ext.recovery.control;

final class RebootLaterTask implements Runnable {

	private RebootLaterClickListener parent;

	RebootLaterTask(RebootLaterClickListener listener) {
		this.parent = listener;
	}

	public final void run() {
		this.parent.recovery.closeMenu();
	}
	
}
