package ext.recovery.control;

import android.content.DialogInterface;

/**
 * On a button click, clears the status and then closes the menu.
 */
final class RetryClickListener implements DialogInterface.OnClickListener {
    
    private Recovery recovery;

    RetryClickListener(Recovery paramRecovery)
    {
      this.recovery = paramRecovery;
    }

	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		Recovery.clearStatus(this.recovery);
		this.recovery.closeMenu();
	}
	
}
