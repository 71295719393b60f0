package ext.recovery.control;

import android.content.DialogInterface;

/**
 * Clears the status first and then closes the menu.
 */
final class FinishClickListener implements DialogInterface.OnClickListener {
	
	Recovery recovery;
	
	FinishClickListener(Recovery paramRecovery) {
		this.recovery = paramRecovery;
	}

	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		Recovery.clearStatus(recovery);
		new FinishTask(this).run();
	}

}
