package ext.recovery.control;

final class ResetRunnable implements Runnable {
	ResetRunnable(ResetClickListener listener) {
	}
	
	@Override
	public final void run() {
		if (Recovery.actionDialog != null) {
			Recovery.actionDialog.dismiss();
			Recovery.setDialog(null);
		}
	}
}
