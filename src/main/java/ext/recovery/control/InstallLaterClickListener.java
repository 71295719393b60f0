/*
 * Later on the chosen zips dialog: saves the install options, posts a list refresh, then closes
 * the dialog through InstallLaterRunnable.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class InstallLaterClickListener implements DialogInterface.OnClickListener {
	private Recovery recovery;
	
	InstallLaterClickListener(Recovery recovery) {
		this.recovery = recovery;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		this.recovery.onDialogConfirmed();
		new InstallLaterRunnable(this).run();
	}
}
