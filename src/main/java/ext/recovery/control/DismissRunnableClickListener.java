/*
 * Dialog button listener that, whatever button is pressed, creates a RebootOptionsCloseRunnable
 * with this listener and runs it at once.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class DismissRunnableClickListener implements DialogInterface.OnClickListener {

	DismissRunnableClickListener(final RebootOptionsDialog rebootDialog) {
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		new RebootOptionsCloseRunnable(this).run();
	}
}
