package ext.recovery.control;

import android.content.DialogInterface;

final class ResetClickListener implements DialogInterface.OnClickListener {
	private Recovery recovery;
	
	ResetClickListener(Recovery rc) {
		this.recovery = rc;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		this.recovery.onDialogConfirmed();
		new ResetRunnable(this).run();
	}
}
