/*
 * On a dialog click it clears the Recovery status first, then runs ClearMenuTask to close the menu
 * and drop the status dialog.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class ClearMenuListener implements
		DialogInterface.OnClickListener {

	Recovery recovery;
	
	ClearMenuListener(Recovery recovery) {
		this.recovery = recovery;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Recovery.clearStatus(this.recovery);
		new ClearMenuTask(this).run();
	}

}
