package ext.recovery.control;

final class FormatRunnable implements Runnable {
	private FormatClickListener l;
	
	FormatRunnable(FormatClickListener listener) {
		this.l = listener;
	}
	
	@Override
	public final void run() {
		l.recovery.closeDialog();
		Recovery.choiceDialog = null;
		l.recovery.installOptions.format();
		
	}
}
