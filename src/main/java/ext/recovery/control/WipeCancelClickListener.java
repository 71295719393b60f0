/*
 * Cancel button of a wipe dialog: clears Recovery's status, then runs CancelTask with this
 * listener on the same thread.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class WipeCancelClickListener implements
		DialogInterface.OnClickListener {

	Recovery recovery;
	
	WipeCancelClickListener(Recovery recovery) {
		this.recovery = recovery;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Recovery.clearStatus(this.recovery);
		new CancelTask(this).run();
	}

}
