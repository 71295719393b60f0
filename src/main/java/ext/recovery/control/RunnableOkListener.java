/*
 * Dialog button listener that runs its callback whatever button was pressed; which button it was
 * is never checked.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class RunnableOkListener implements DialogInterface.OnClickListener {
	private final Runnable callback;

	RunnableOkListener(final Runnable callback) {
		this.callback = callback;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		this.callback.run();
	}

}
