package ext.recovery.control;

final class WipeRunnable implements Runnable {
	private WipeClickListener l;
	
	WipeRunnable(WipeClickListener listener) {
		this.l = listener;
	}
	
	@Override
	public final void run() {
		l.recovery.closeDialog();
		Recovery.choiceDialog = null;
	}
}
