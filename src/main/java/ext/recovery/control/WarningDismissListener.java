/*
 * Dialog button listener that records that the external-SD-not-detected warning has been shown,
 * then hands control back to the activity through ActionCallback when the activity implements it.
 */
package ext.recovery.control;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class WarningDismissListener implements DialogInterface.OnClickListener {

	// ===========================================================
	// Fields
	// ===========================================================

	private final Activity activity;
	private final SharedPreferences settings;

	// ===========================================================
	// Constructors
	// ===========================================================

	WarningDismissListener(final SharedPreferences settings, final Activity activity) {
		this.settings = settings;
		this.activity = activity;
	}

	// ===========================================================
	// Implemented Methods
	// ===========================================================

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// The flag is saved for any button, and commit() finishes writing it before the callback
		// runs.
		final SharedPreferences.Editor edit = this.settings.edit();
		edit.putBoolean("external_sd_mnt_not_detected_warning_shown", true);
		edit.commit();
		// For an activity that is not an ActionCallback the flag is still saved, but nothing else
		// happens.
		if (this.activity instanceof ActionCallback) {
			((ActionCallback) this.activity).execute();
		}
	}
}
