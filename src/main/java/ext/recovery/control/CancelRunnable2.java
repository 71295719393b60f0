package ext.recovery.control;

/**
 * Cancel does not touch backupHandler, unlike dismiss.
 */
final class CancelRunnable2 implements Runnable {

	@Override
	public void run() {
		listener.activity.execute();
	}

	CancelRunnable2(CancelClickListener3 listener) {
		this.listener = listener;
	}
	
	private CancelClickListener3 listener;
}
