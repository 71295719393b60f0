/*
 * A two-way form of BootChoiceListener. When backups are unmounted it clears the status and shows
 * an install warning. Otherwise it runs onExtSystem if the ext-system preference is on, a system
 * ext exists and no backup is busy, and onDefault in every other case.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class SimpleChoiceListener implements DialogInterface.OnClickListener {

	Recovery recovery;

	private final Runnable onExtSystem;

	private final Runnable onDefault;

	SimpleChoiceListener(Recovery recovery, Runnable onExtSystem,
			Runnable onDefault) {
		this.recovery = recovery;
		this.onExtSystem = onExtSystem;
		this.onDefault = onDefault;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (!(Recovery.backups.isMounted())) {
			Recovery.clearStatus(this.recovery);
			new ShowWarningTask(this).run();
		} else {
			if (this.recovery.prefs.getBoolean("ext_system_device_son", false) && Recovery.backups.hasSystemExt()
					&& !(Recovery.backups.isBusy())) {
				this.onExtSystem.run();
			} else {
				this.onDefault.run();
			}
		}
	}

}
