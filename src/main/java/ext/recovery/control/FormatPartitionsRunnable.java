/*
 * Confirms the format dialog: closes it, clears Recovery.choiceDialog, then lets applyChoices
 * queue each checked partition or report a missing sd-ext one.
 */
package ext.recovery.control;

final class FormatPartitionsRunnable implements Runnable {
	private MultiChoiceConfirmListener listener;
	private final CharSequence[] items;
	private final boolean[] checked;
	
	FormatPartitionsRunnable(MultiChoiceConfirmListener listener, CharSequence[] items, boolean[] checked) {
		this.listener = listener;
		this.items = items;
		this.checked = checked;
	}
	
	@Override
	public final void run() {
		listener.recovery.closeDialog();
		Recovery.choiceDialog = null;
		listener.recovery.applyChoices(this.items, this.checked);
	}
}
