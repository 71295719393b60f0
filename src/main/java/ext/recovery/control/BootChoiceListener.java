/*
 * Decides what a boot option click does by running one of three Runnables supplied by the caller.
 * When Recovery.backups is not mounted, it clears the status and shows an SD-ext error instead.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class BootChoiceListener implements DialogInterface.OnClickListener {

	Recovery recovery;
	private final Runnable onDefault;

	private final Runnable onExtSystem;

	private final Runnable onManual;

	BootChoiceListener(Recovery recovery, Runnable onExtSystem,
			Runnable onManual, Runnable onDefault) {
		this.recovery = recovery;
		this.onExtSystem = onExtSystem;
		this.onManual = onManual;
		this.onDefault = onDefault;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (!(Recovery.backups.isMounted())) {
			Recovery.clearStatus(recovery);
			new ShowErrorTask(this).run();
		} else {
			// The ext-system action takes priority over the manual-reboot preference; it needs the
			// preference, a system ext, and no busy backup.
			if (this.recovery.prefs.getBoolean("ext_system_device_son", false)
					&& Recovery.backups.hasSystemExt()
					&& !(Recovery.backups.isBusy())) {
				this.onExtSystem.run();
			} else if (this.recovery.prefs.getBoolean(
					"app_recovery_reboot_manually", false)) {
				this.onManual.run();
			} else {
				this.onDefault.run();
			}
		}
	}
}
