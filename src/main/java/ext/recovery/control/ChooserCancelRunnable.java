package ext.recovery.control;

/**
 * Cancel does not touch backupScript, unlike dismiss.
 */
final class ChooserCancelRunnable implements Runnable {

	@Override
	public void run() {
		// execute is the only step; no selection or scan state is reset.
		listener.activity.execute();
	}

	ChooserCancelRunnable(ChooserCancelClickListener listener) {
		this.listener = listener;
	}
	
	private ChooserCancelClickListener listener;
}
