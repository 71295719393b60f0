/*
 * When a progress dialog is canceled, cancels the shared Recovery downloader and refreshes the
 * view of the handler's recovery screen.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
	private ErrorMessageHandler holder;

	CancelListener(final ErrorMessageHandler holder) {
		this.holder = holder;
	}

	public final void onCancel(DialogInterface dialog) {
		Recovery.downloader.cancel();
		Recovery.updateView(this.holder.recovery);
	}
}
