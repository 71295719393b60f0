/*
 * OK on Recovery's error dialog: empties the status line, then dismisses Recovery's menu dialog
 * (statusDialog) if one is open.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class ErrorOkClickListener implements DialogInterface.OnClickListener {
    
    private Recovery recovery;

    ErrorOkClickListener(Recovery recovery)
    {
      this.recovery = recovery;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Recovery.clearStatus(this.recovery);
		this.recovery.closeMenu();
	}
	
}
