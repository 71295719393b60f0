/*
 * Flips app_use_slow_reboot on each click and relabels the dialog's button to name the opposite
 * action, using RebootOptionsDialog's static fields, which must already be set by showing that
 * dialog.
 */
package ext.recovery.control;

import android.content.SharedPreferences;
import android.view.View;

final class SlowRebootToggleListener implements View.OnClickListener {
	 SlowRebootToggleListener(RebootOptionsDialog rebootOptionsDialog) {
	 }
	
	 @Override
	 public final void onClick(View view) {
		 final SharedPreferences prefs = RebootOptionsDialog.dataPool.getPreferences();
		 final SharedPreferences.Editor prefsEdit = prefs.edit();
		 if (prefs.getBoolean("app_use_slow_reboot", false)) {
			 prefsEdit.putBoolean("app_use_slow_reboot", false);
			 prefsEdit.commit();
			 RebootOptionsDialog.slowRebootButton.setText(RebootOptionsDialog.dataPool.getString(R.string.button_slow_reboot_enable));
			 // Returning here stops the enable path below from switching the flag straight back
			 // on.
			 return;
		 }
		 
		 prefsEdit.putBoolean("app_use_slow_reboot", true);
		 prefsEdit.commit();
		 RebootOptionsDialog.slowRebootButton.setText(RebootOptionsDialog.dataPool.getString(R.string.button_slow_reboot_disable));
	 }
}
