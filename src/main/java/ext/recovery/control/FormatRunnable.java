/*
 * Closes the Recovery's dialog, drops the static choice dialog reference and starts a format
 * through the Recovery's install options.
 */
package ext.recovery.control;

final class FormatRunnable implements Runnable {
	private FormatClickListener listener;
	
	FormatRunnable(FormatClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		listener.recovery.closeDialog();
		Recovery.choiceDialog = null;
		listener.recovery.installOptions.format();
		
	}
}
