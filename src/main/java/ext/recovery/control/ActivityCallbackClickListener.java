/*
 * Dialog button listener that answers any button by calling the activity's
 * ActionCallback.execute(), provided the activity implements ActionCallback.
 */
package ext.recovery.control;

import android.app.Activity;
import android.content.DialogInterface;

final class ActivityCallbackClickListener implements DialogInterface.OnClickListener {

	// ===========================================================
	// Fields
	// ===========================================================

	private final Activity activity;

	// ===========================================================
	// Constructors
	// ===========================================================

	ActivityCallbackClickListener(final Activity activity) {
		this.activity = activity;
	}

	// ===========================================================
	// Implemented Methods
	// ===========================================================

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Without this type check the cast would throw ClassCastException for an activity lacking
		// the interface; here such a click simply does nothing, whatever button was pressed.
		if (this.activity instanceof ActionCallback) {
			((ActionCallback) this.activity).execute();
		}
	}
}
