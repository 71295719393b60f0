/*
 * When the dialog is cancelled, for instance with back, it clears the Recovery status and closes
 * the menu.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class ErrorCancelListener implements DialogInterface.OnCancelListener {

	private Recovery recovery;

	ErrorCancelListener(Recovery recovery) {
		this.recovery = recovery;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Recovery.clearStatus(this.recovery);
		this.recovery.closeMenu();
	}

}
