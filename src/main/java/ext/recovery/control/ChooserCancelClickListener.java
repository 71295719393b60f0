/*
 * A click on the dialog's cancel button runs ChooserCancelRunnable, which only calls execute on
 * the chooser held in the activity field.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class ChooserCancelClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new ChooserCancelRunnable(this).run();
	}
	
	ChooserCancelClickListener(BackupChooser activity) {
		this.activity = activity;
	}
	
	BackupChooser activity;
}
