/*
 * Commits device_selected as false, then asks the control to reset its device.
 */
package ext.recovery.control;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class DeviceDeselectClickListener implements DialogInterface.OnClickListener {
	private RecoveryControl control;

	DeviceDeselectClickListener(final RecoveryControl control) {
		this.control = control;
	}

	public final void onClick(DialogInterface dialog, final int which) {
		final SharedPreferences.Editor prefEditor = RecoveryControl.prefs
				.edit();
		prefEditor.putBoolean("device_selected", false);
		prefEditor.commit();
		// Runs after the commit, so the preference already reads false when resetDevice runs.
		control.resetDevice();
	}
}
