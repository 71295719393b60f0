/*
 * Button handler that runs ExitDeclineTask, which reads the package-visible control field to hide
 * RecoveryControl's dialog.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class ExitDeclineClickListener implements DialogInterface.OnClickListener {
	RecoveryControl control;

	ExitDeclineClickListener(final RecoveryControl control) {
		this.control = control;
	}

	public final void onClick(DialogInterface dialog, final int which) {
		new ExitDeclineTask(this).run();
	}
}
