/*
 * Cancel listener that runs the shared RebootOptionsDialog activity callback when the dialog is
 * cancelled.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class ReturnCancelListener implements DialogInterface.OnCancelListener {

	ReturnCancelListener(final RebootOptionsDialog optionsDialog) {
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		RebootOptionsDialog.activity.execute();
	}
}
