/*
 * Closes the Recovery's open dialog, unticks one entry in the shared checked array and reopens the
 * choice list with the same items and array.
 */
package ext.recovery.control;

final class ClearCheckRunnable implements Runnable {
	private Recovery recovery;
	private final boolean[] checked;
	private final int index;
	private final CharSequence[] items;
	
	ClearCheckRunnable(Recovery rec, boolean[] check, int checkIndex, CharSequence[] list) {
		this.recovery = rec;
		this.checked = check;
		this.index = checkIndex;
		this.items = list;
	}
	
	@Override
	public final void run() {
		recovery.closeDialog();
		// Clearing between closing and reopening makes the new list show that entry unticked.
		this.checked[index] = false;
		recovery.showChoices(this.items, this.checked);
	}
}
