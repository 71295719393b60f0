package ext.recovery.control;

import android.content.DialogInterface;

/**
 * Dismiss button: cancels the pending backup work.
 */
final class DismissClickListener2 implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new DismissRunnable(this).run();
	}
	
	DismissClickListener2(BackupChooser activity) {
		this.activity = activity;
	}
	
	BackupChooser activity;
}
