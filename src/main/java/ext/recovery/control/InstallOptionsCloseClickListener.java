/*
 * Close on the install options dialog: saves the options, posts a list refresh, then closes the
 * dialog through InstallOptionsCloseRunnable.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class InstallOptionsCloseClickListener implements DialogInterface.OnClickListener {
	Recovery recovery = null;
	
	InstallOptionsCloseClickListener(Recovery recovery) {
		this.recovery = recovery;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		this.recovery.onDialogConfirmed();
		new InstallOptionsCloseRunnable(this).run();
		return;
	}
}
