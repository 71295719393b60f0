package ext.recovery.control;

/*------------------------------------------------------------------------------------------------*/
final class ConfirmRunnable implements Runnable {

	private ConfirmClickListener listener;
	
	/*------------------------------------------------------------------------------------------------*/
	ConfirmRunnable(final ConfirmClickListener listener) {
		this.listener = listener;
	}
	
	/*------------------------------------------------------------------------------------------------*/
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// The order is fixed: set up, hide progress, execute, clear static state, then reset the
		// buttons, so the buttons reflect the cleared state.
		listener.owner.chooser.setup();
		listener.owner.chooser.hideProgress();
		listener.owner.chooser.execute();
		BackupChooser.clearBootImages();
		BackupChooser.clearProgressBitmap();
		// autoMode is switched off after the run so later actions start in manual mode.
		BackupChooser.autoMode = false;		
		BackupChooser.clearMessage();
		listener.owner.chooser.setButtons();
	}
}
