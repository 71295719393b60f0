package ext.recovery.control;

import android.content.DialogInterface;

/**
 * Cancel button of the restore options dialog: cancels the pending backup work.
 */
final class RestoreCancelClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// DismissRunnable runs at once on the click's thread; nothing is posted.
		new DismissRunnable(this).run();
	}
	
	RestoreCancelClickListener(BackupChooser activity) {
		this.activity = activity;
	}
	
	BackupChooser activity;
}
