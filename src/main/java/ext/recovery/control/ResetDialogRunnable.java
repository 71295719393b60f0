/*
 * Clears pending work on the recovery held by the listener's handler, then drops the static
 * reference to the error dialog.
 */
package ext.recovery.control;

final class ResetDialogRunnable implements Runnable {
	private ResetDialogListener listener;

	ResetDialogRunnable(ResetDialogListener resetDialogListener) {
		this.listener = resetDialogListener;
	}

	@Override
	public final void run() {
		listener.handler.recovery.clearPending();

		Recovery.errorDialog = null;
	}
}
