/*
 * Dialog button listener that first reports the confirmation to its Recovery and then runs a
 * FormatRunnable at once on the calling thread.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class FormatClickListener implements DialogInterface.OnClickListener {
	Recovery recovery = null;
	
	FormatClickListener(Recovery recovery) {
		this.recovery = recovery;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		this.recovery.onDialogConfirmed();
		new FormatRunnable(this).run();
		return;
	}
}
