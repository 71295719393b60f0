package ext.recovery.control;

/**
 * Yes on the checksum question after a download: the download runs once more and its checksum is
 * checked again.
 */
final class RecheckRunnable implements Runnable {
	private ProgressHandler handler;

	RecheckRunnable(ProgressHandler handler) {
		this.handler = handler;
	}

	public final void run() {
		// The question is closed before the download starts again, so no dialog stays open behind
		// it.
		handler.control.dismissDialog();
		handler.control.retryConnect();
	}
}
