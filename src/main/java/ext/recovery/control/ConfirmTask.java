/*
 * Closes the menu, then starts the wipe with the item labels and their parallel checked flags;
 * both arrays are kept by reference, so later edits to them are seen.
 */
package ext.recovery.control;

final class ConfirmTask implements Runnable {

	private WipeConfirmClickListener parent;
	private final CharSequence[] items;
	private final boolean[] checked;

	ConfirmTask(WipeConfirmClickListener parent,
			CharSequence[] items,
			boolean[] checked) {
		this.parent = parent;
		this.items = items;
		this.checked = checked;
	}

	public final void run() {
		this.parent.recovery.closeMenu();
		Recovery.runWipe(this.parent.recovery, this.items, this.checked);
	}

}
