/*
 * Dismisses Recovery.choiceDialog if set, then clears the static reference so later closes do
 * nothing.
 */
package ext.recovery.control;

final class InstallOptionsCloseRunnable implements Runnable {
	private InstallOptionsCloseClickListener listener;
	
	InstallOptionsCloseRunnable(InstallOptionsCloseClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		listener.recovery.closeDialog();
		Recovery.choiceDialog = null;
	}
}
