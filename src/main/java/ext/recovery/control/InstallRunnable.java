package ext.recovery.control;

final class InstallRunnable implements Runnable {
	private InstallClickListener l;
	
	InstallRunnable(InstallClickListener listener) {
		this.l = listener;
	}
	
	@Override
	public final void run() {
		l.recovery.closeDialog();
		Recovery.choiceDialog = null;
		l.recovery.install(l.recovery.installOptions);
	}
}
