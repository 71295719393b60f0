/*
 * Dialog button listener that runs an InstallRunnable at once on the calling thread for any
 * button, with no confirmation callback first.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class InstallClickListener implements DialogInterface.OnClickListener {
	Recovery recovery = null;
	
	InstallClickListener(Recovery recovery) {
		this.recovery = recovery;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		new InstallRunnable(this).run();
		return;
	}
}
