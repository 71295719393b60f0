/*
 * Skipping clears the whole Recovery queue first, then runs SkipTask to clear state and the static
 * dialog reference.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class SkipClickListener implements DialogInterface.OnClickListener {
	ErrorMessageHandler holder;

	SkipClickListener(final ErrorMessageHandler holder) {
		this.holder = holder;
	}

	public void onClick(DialogInterface dialog, final int which) {
		Recovery.clearQueue(this.holder.recovery);
		new SkipTask(this).run();
	}
}
