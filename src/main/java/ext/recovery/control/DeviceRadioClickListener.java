/*
 * Applies the device picked in a radio-group dialog: the checked button's position selects a name
 * from the parallel list, which is set on the extManager and stored in preferences before the
 * dialog is hidden.
 */
package ext.recovery.control;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

final class DeviceRadioClickListener implements DialogInterface.OnClickListener {
	RecoveryControl control;
	private final View view;
	private final ArrayList list;

	DeviceRadioClickListener(final RecoveryControl control, final View view,
			final ArrayList list) {
		this.control = control;
		this.view = view;
		this.list = list;
	}

	public final void onClick(DialogInterface dialog, final int which) {
		final RadioGroup rg = (RadioGroup) this.view.findViewById(R.id.deviceselectionmain);
		// Child i of the group must match entry i of the list; the loop stops at the first checked
		// button.
		for (int i = 0; i < rg.getChildCount(); i++) {
			final RadioButton btn = (RadioButton) rg.getChildAt(i);
			if (!btn.isChecked()) {
				continue;
			}
			control.extManager.setDevice((String) this.list.get(i));
			final SharedPreferences.Editor prefEditor = RecoveryControl.prefs.edit();
			prefEditor.putBoolean("device_selected", true);
			prefEditor.putString("devicename", (String) this.list.get(i));
			prefEditor.commit();
			RecoveryControl.deviceSelected = true;
			control.applyDevice();
			break;
		}
		// Runs even when no button is checked, and then it only hides the dialog.
		new DeviceSelectedTask(this).run();
	}
}
