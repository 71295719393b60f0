package ext.recovery.control;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioButton;

/**
 * Starts an advanced or simple backup, sets the flash flag, then either asks for a zip or
 * finishes.
 */
final class BackupRunTask implements Runnable {

	private BackupStartListener parent;
	private final boolean advanced;
	private final RadioButton advancedRadio;
	private final String backupName;
	private final CheckBox checkBoot;
	private final CheckBox checkSystem;
	private final CheckBox checkData;
	private final CheckBox checkCache;
	private final CheckBox checkSdExt;
	private final CheckBox checkSdExt2;
	private final CheckBox checkWimax;
	private final CheckBox checkFlash;
	private final CheckBox checkChoose;
	private final CheckBox checkReboot;

	BackupRunTask(BackupStartListener parent,
			boolean advanced, RadioButton advancedRadio,
			String backupName, CheckBox checkBoot,
			CheckBox checkSystem, CheckBox checkData,
			CheckBox checkCache, CheckBox checkSdExt,
			CheckBox checkSdExt2, CheckBox checkWimax,
			CheckBox checkFlash, CheckBox checkChoose,
			CheckBox checkReboot) {
		this.parent = parent;
		this.advanced = advanced;
		this.advancedRadio = advancedRadio;
		this.backupName = backupName;
		this.checkBoot = checkBoot;
		this.checkSystem = checkSystem;
		this.checkData = checkData;
		this.checkCache = checkCache;
		this.checkSdExt = checkSdExt;
		this.checkSdExt2 = checkSdExt2;
		this.checkWimax = checkWimax;
		this.checkFlash = checkFlash;
		this.checkChoose = checkChoose;
		this.checkReboot = checkReboot;
	}

	public final void run() {
		boolean noCacheDefault = false;
		parent.recovery
				.closeMenu();

		// Advanced is used only when it is enabled and its radio is checked.
		if (this.advanced && this.advancedRadio.isChecked())
			Recovery.backups.backupAdvanced(this.backupName,
					this.checkBoot.isChecked(),
					this.checkSystem.isChecked(),
					this.checkData.isChecked(),
					this.checkCache.isChecked()
							|| this.parent.recovery.prefs
									.getBoolean(
											"ext_backup_nocache",
											noCacheDefault),
					this.checkSdExt.isChecked(),
					this.checkSdExt2.isChecked(),
					this.checkWimax.isChecked());
		else
			Recovery.backups.backupSimple(this.backupName,
					this.checkBoot.isChecked(),
					this.checkSystem.isChecked(),
					this.checkData.isChecked(),
					this.checkCache.isChecked()
							|| this.parent.recovery.prefs
									.getBoolean(
											"ext_backup_nocache",
											noCacheDefault),
					this.checkSdExt.isChecked(),
					this.checkSdExt2.isChecked(),
					this.checkWimax.isChecked());

		// The flash flag is always set, either on or off.
		if (this.checkFlash.isChecked())
			Recovery.backups.enableFlash();
		else {
			Recovery.backups.disableFlash();
		}

		// A pending zip from earlier also opens the chooser. Reboot and finish are then left until
		// the chooser returns.
		if ((Recovery.zipPending) || (this.checkChoose.isChecked())) {
			Recovery.setZipPending(true);
			Recovery.setChooserShown(true);
			Intent intent = new Intent(this.parent.recovery,
					ZipChooser.class);
			intent.putExtra("title",
					this.parent.recovery
							.getString(R.string.aro_ext_select_zip));
			intent.putExtra("file_mask", ".zip");
			// Request code 1 marks the zip chooser's result.
			this.parent.recovery.startActivityForResult(
					intent, 1);
		} else {

			// The reboot flag is set before finishAction reads it.
			if (this.checkReboot.isChecked()) {
				Recovery.backups.enableReboot();
			} else {
				Recovery.backups.disableReboot();
			}
			this.parent.recovery.finishAction();
		}
	}

}
