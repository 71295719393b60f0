package ext.recovery.control;

import android.content.DialogInterface;

/**
 * Clears the status first and then closes the menu.
 */
final class ExitClickListener implements DialogInterface.OnClickListener {

	Recovery recovery;
	
	ExitClickListener(Recovery paramRecovery) {
		this.recovery = paramRecovery;
	}

	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		Recovery.clearStatus(recovery);
		new ExitTask(this).run();
	}

}
