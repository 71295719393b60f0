/*
 * Handles a dialog click: when the advanced-mode preference is on and
 * ExtManager.isNewer("220.0.0") holds, it closes the menu and opens the advanced view; otherwise
 * it calls Recovery.setAdvancedMode with true.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class AdvancedModeListener implements DialogInterface.OnClickListener {

	Recovery recovery;

	AdvancedModeListener(Recovery recovery) {
		this.recovery = recovery;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if ((this.recovery.prefs.getBoolean("app_use_advanced_mode", false))
				&& (ExtManager.isNewer("220.0.0"))) {
			new AdvancedModeTask(this).run();
		} else {
			Recovery.setAdvancedMode(this.recovery, true);
		}
	}

}
