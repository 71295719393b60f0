/*
 * Runs the backup chosen in the backup dialog once BackupStartListener has accepted the name and
 * the free space. It reads each checkbox when it runs and passes the flags to Recovery.backups as
 * an advanced or simple backup. It then sets the fix-permissions flag and either opens ZipChooser
 * for a result or sets the stay flag and calls finishAction. The shared state it touches is the
 * static Recovery.backups and the static zip-pending and chooser-shown flags.
 */
package ext.recovery.control;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioButton;

/**
 * Starts an advanced or simple backup, sets the fix-permissions flag, then either asks for a zip or
 * finishes.
 */
final class BackupRunTask implements Runnable {

	private BackupStartListener parent;
	/**
	 * Receives BackupStartListener's useAlt; advancedRadio is read only when this is true.
	 */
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
	private final CheckBox checkFix;
	private final CheckBox checkZip;
	private final CheckBox checkStay;

	BackupRunTask(BackupStartListener parent,
			boolean advanced, RadioButton advancedRadio,
			String backupName, CheckBox checkBoot,
			CheckBox checkSystem, CheckBox checkData,
			CheckBox checkCache, CheckBox checkSdExt,
			CheckBox checkSdExt2, CheckBox checkWimax,
			CheckBox checkFix, CheckBox checkZip,
			CheckBox checkStay) {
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
		this.checkFix = checkFix;
		this.checkZip = checkZip;
		this.checkStay = checkStay;
	}

	public final void run() {
		// Default for ext_backup_nocache when the preference is absent.
		boolean noCacheDefault = false;
		parent.recovery
				.closeMenu();

		// Both calls get the same arguments. The cache argument is true when the cache box is
		// checked or ext_backup_nocache is true; for example, an unchecked box with the preference
		// set still passes true.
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

		// The fix-permissions flag is always set, either on or off.
		if (this.checkFix.isChecked())
			Recovery.backups.enableFixPermissions();
		else {
			Recovery.backups.disableFixPermissions();
		}

		// A pending zip from earlier also opens the chooser. The stay box is then not applied, and
		// finishAction runs when the chooser returns.
		if ((Recovery.zipPending) || (this.checkZip.isChecked())) {
			// Both flags are set before startActivityForResult, so they already hold when the
			// chooser's result arrives.
			Recovery.setZipPending(true);
			Recovery.setChooserShown(true);
			Intent intent = new Intent(this.parent.recovery,
					ZipChooser.class);
			// The chooser gets a title and a .zip file mask as extras and is started with request
			// code 1.
			intent.putExtra("title",
					this.parent.recovery
							.getString(R.string.aro_ext_select_zip));
			intent.putExtra("file_mask", ".zip");
			this.parent.recovery.startActivityForResult(
					intent, 1);
		} else {

			// The stay flag is set before finishAction shows the reboot prompt.
			if (this.checkStay.isChecked()) {
				Recovery.backups.enableStay();
			} else {
				Recovery.backups.disableStay();
			}
			this.parent.recovery.finishAction();
		}
	}

}
