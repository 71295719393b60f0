/*
 * Dialog button listener that runs a supplied Runnable, but only when the given activity
 * implements ActionCallback.
 */
package ext.recovery.control;

import android.app.Activity;
import android.content.DialogInterface;

final class ConditionalRunClickListener implements DialogInterface.OnClickListener {

	// ===========================================================
	// Fields
	// ===========================================================

	private final Activity activity;
	private final Runnable runnable;

	// ===========================================================
	// Constructors
	// ===========================================================

	ConditionalRunClickListener(final Activity activity, final Runnable runnable) {
		this.activity = activity;
		this.runnable = runnable;
	}

	// ===========================================================
	// Implemented Methods
	// ===========================================================

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// The activity is only type-checked and never called; its ActionCallback status gates the
		// runnable, so with any other activity the click does nothing. The dialog and button index
		// play no part.
		if (this.activity instanceof ActionCallback) {
			this.runnable.run();
		}
	}
}
