package ext.recovery.control;

final class ConfirmRunnable2 implements Runnable {
	private MultiChoiceConfirmListener listener;
	private final CharSequence[] items;
	private final boolean[] checked;
	
	ConfirmRunnable2(MultiChoiceConfirmListener listener, CharSequence[] items, boolean[] checked) {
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
