package ext.recovery.control;

import android.content.DialogInterface;

/**
 * Dialog button handler that runs a ResetDialogRunnable synchronously on the calling thread.
 */
final class ResetDialogListener implements DialogInterface.OnClickListener {
	ErrorMessageHandler handler;

	ResetDialogListener(ErrorMessageHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The runnable reads the handler back through this listener, so the field must be set
		// first.
		new ResetDialogRunnable(this).run();
	}

}
