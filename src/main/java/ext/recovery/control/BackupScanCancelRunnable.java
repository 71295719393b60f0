package ext.recovery.control;

/*------------------------------------------------------------------------------------------------*/
final class BackupScanCancelRunnable implements Runnable {

	private BackupScanCancelClickListener listener;
	
	/*------------------------------------------------------------------------------------------------*/
	BackupScanCancelRunnable(final BackupScanCancelClickListener listener) {
		this.listener = listener;
	}
	
	/*------------------------------------------------------------------------------------------------*/
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// The check is given up: stop the verify thread, hide progress, execute, clear the static
		// scan state, then release the wake lock.
		listener.owner.chooser.stopScanThread();
		listener.owner.chooser.hideProgress();
		listener.owner.chooser.execute();
		BackupChooser.clearSelection();
		// The count is reset along with the selection, so a later scan counts from zero.
		BackupChooser.fileCount = 0;
		// autoMode is switched off after the run so later actions start in manual mode.
		BackupChooser.autoMode = false;		
		// Released last, after the state is cleared, so the device stays awake until the cancel is
		// done.
		AppHelper.releaseWakeLock();
	}
}
