/*
 * Confirm button of a wipe dialog: holds the dialog's item labels and checked flags, and on click
 * passes them with this listener to ConfirmTask, run synchronously.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class WipeConfirmClickListener implements
		DialogInterface.OnClickListener {

	Recovery recovery;
	private final CharSequence[] items;
	private final boolean[] checked;

	WipeConfirmClickListener(Recovery recovery,
			CharSequence[] items,
			boolean[] checked) {
		this.recovery = recovery;
		this.items = items;
		this.checked = checked;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new ConfirmTask(this, this.items,
				this.checked).run();
	}

}
