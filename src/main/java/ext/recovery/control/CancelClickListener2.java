package ext.recovery.control;

import android.content.DialogInterface;

/**
 * Clears the status first and then closes the menu.
 */
final class CancelClickListener2 implements
		DialogInterface.OnClickListener {

	Recovery recovery;
	
	CancelClickListener2(Recovery paramRecovery) {
		this.recovery = paramRecovery;
	}

	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		Recovery.clearStatus(this.recovery);
		new CancelTask(this).run();
	}

}
