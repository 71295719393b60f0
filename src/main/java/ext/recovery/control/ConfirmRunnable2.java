package ext.recovery.control;

final class ConfirmRunnable2 implements Runnable {
	private MultiChoiceConfirmListener l;
	private final CharSequence[] mListItems;
	private final boolean[] checked;
	
	ConfirmRunnable2(MultiChoiceConfirmListener listener, CharSequence[] items, boolean[] checked) {
		this.l = listener;
		this.mListItems = items;
		this.checked = checked;
	}
	
	@Override
	public final void run() {
		l.recovery.closeDialog();
		Recovery.choiceDialog = null;
		l.recovery.applyChoices(this.mListItems, this.checked);
	}
}
