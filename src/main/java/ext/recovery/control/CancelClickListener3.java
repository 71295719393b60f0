package ext.recovery.control;

import android.content.DialogInterface;

/**
 * Cancel button: only runs the activity's execute step.
 */
final class CancelClickListener3 implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new CancelRunnable2(this).run();
	}
	
	CancelClickListener3(BackupChooser activity) {
		this.activity = activity;
	}
	
	BackupChooser activity;
}
