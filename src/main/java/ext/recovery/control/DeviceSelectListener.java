/*
 * Applies the device chosen in a radio-button dialog. It finds the checked button, sets that
 * device on the ext manager, stores it under devicename with device_selected set, then saves
 * settings, refreshes the views and reloads the device before dismissing the dialog.
 */
package ext.recovery.control;

import android.content.DialogInterface;
import android.content.SharedPreferences.Editor;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

final class DeviceSelectListener implements DialogInterface.OnClickListener {
	private final View view;
	private final ArrayList devices;

	RecoveryControl control;

	DeviceSelectListener(RecoveryControl control, View view, ArrayList devices) {
		this.control = control;
		this.view = view;
		this.devices = devices;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		final RadioGroup listSelector = (RadioGroup) view.findViewById(R.id.dialog_radio_group);
		// Button position i maps to devices index i, and only the first checked button is used; if
		// none is checked, nothing is stored.
		for (int i = 0; i < listSelector.getChildCount(); i++) {
			if (((RadioButton) listSelector.getChildAt(i)).isChecked()) {
				control.extManager.setDevice((String) devices.get(i));
				final Editor editor = RecoveryControl.preferences.edit();
				editor.putBoolean("device_selected", true);
				editor.putString("devicename", (String) devices.get(i));
				editor.commit();
				control.saveSettings();
				control.refreshViews();
				control.loadDevice();
				break;
			}
		}
		// Placed after the loop so the dialog closes whether or not a device was chosen.
		new DeviceSelectRefresh(this).run();
	}
}
