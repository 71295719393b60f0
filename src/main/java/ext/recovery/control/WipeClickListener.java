package ext.recovery.control;

import android.content.DialogInterface;

final class WipeClickListener implements DialogInterface.OnClickListener {
	Recovery recovery = null;
	
	WipeClickListener(Recovery recovery) {
		this.recovery = recovery;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		this.recovery.onDialogConfirmed();
		new WipeRunnable(this).run();
		return;
	}
}
