package ext.recovery.control;

final class WipeRunnable implements Runnable {
	private WipeClickListener listener;
	
	WipeRunnable(WipeClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		listener.recovery.closeDialog();
		Recovery.choiceDialog = null;
	}
}
