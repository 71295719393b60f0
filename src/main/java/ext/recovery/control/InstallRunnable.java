/*
 * Closes the Recovery's dialog, drops the static choice dialog reference, then starts an install
 * with the Recovery's current install options.
 */
package ext.recovery.control;

final class InstallRunnable implements Runnable {
	private InstallClickListener listener;
	
	InstallRunnable(InstallClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		listener.recovery.closeDialog();
		Recovery.choiceDialog = null;
		listener.recovery.install(listener.recovery.installOptions);
	}
}
