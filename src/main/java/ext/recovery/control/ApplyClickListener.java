/*
 * Dialog button handler that, whichever button is pressed, runs an ApplyItemTask for the stored
 * script item and path on the calling thread.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class ApplyClickListener implements DialogInterface.OnClickListener {

	/**
	 * Package-visible because ApplyItemTask reads it to dismiss the activity's dialog.
	 */
	RecoveryControl control;
	private final RecoveryScript item;
	private final String path;

	ApplyClickListener(RecoveryControl control, RecoveryScript item, String path) {
		this.control = control;
		this.item = item;
		this.path = path;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		new ApplyItemTask(this, item, path).run();
	}
}
