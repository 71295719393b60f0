/*
 * Dismisses Recovery.actionDialog when set and clears the reference through setDialog.
 */
package ext.recovery.control;

final class InstallLaterRunnable implements Runnable {
	InstallLaterRunnable(InstallLaterClickListener listener) {
	}
	
	@Override
	public final void run() {
		if (Recovery.actionDialog != null) {
			Recovery.actionDialog.dismiss();
			Recovery.setDialog(null);
		}
	}
}
