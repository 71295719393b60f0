package ext.recovery.control;

import android.content.DialogInterface;

/**
 * Cancel button of the "restore anyway?" dialog: clears the chosen backup and rebuilds the list.
 */
final class ResetSelectionClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Runs at once on the calling thread, not posted.
		new ResetSelectionRunnable(this).run();
	}
	
	/**
	 * The chooser is kept here so ResetSelectionRunnable reaches it through this listener.
	 */
	ResetSelectionClickListener(BackupChooser activity) {
		this.activity = activity;
	}
	
	BackupChooser activity;
}
