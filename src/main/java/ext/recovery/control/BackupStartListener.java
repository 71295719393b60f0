/*
 * Handles the start button of the backup dialog. It estimates the backup size in MB from the
 * checked partitions and compares it, plus a 50 MB margin, with free space on the chosen storage.
 * If the space is enough, it saves the checkbox choices to preferences, cleans the typed name and
 * probes it as a folder name under the tools directory. Depending on the outcome it runs
 * NotEnoughSpaceTask, InvalidNameTask, BackupExistsTask or BackupRunTask, and each of these first
 * closes the menu through the package-visible recovery field.
 */
package ext.recovery.control;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import java.io.File;

final class BackupStartListener implements
		DialogInterface.OnClickListener {

	private final CheckBox checkBoot;
	private final CheckBox checkSystem;
	private final CheckBox checkData;
	private final CheckBox checkCache;
	private final CheckBox checkSdExt;
	private final CheckBox checkSdExt2;
	private final CheckBox checkWimax;

	private final CheckBox checkStay;
	private final CheckBox checkFix;
	private final CheckBox checkZip;

	private final RadioButton altRadio;

	private final boolean useAlt;

	private final EditText nameEdit;

	Recovery recovery;

	BackupStartListener(Recovery recovery, CheckBox checkBoot,
			CheckBox checkSystem, CheckBox checkData, CheckBox checkCache, CheckBox checkSdExt,
			CheckBox checkSdExt2, CheckBox checkWimax, boolean useAlt, RadioButton altRadio,
			CheckBox checkStay, CheckBox checkFix, EditText nameEdit, CheckBox checkZip) {
		this.recovery = recovery;
		this.checkBoot = checkBoot;
		this.checkSystem = checkSystem;
		this.checkData = checkData;
		this.checkCache = checkCache;
		this.checkSdExt = checkSdExt;
		this.checkSdExt2 = checkSdExt2;
		this.checkWimax = checkWimax;
		this.useAlt = useAlt;
		this.altRadio = altRadio;
		this.checkStay = checkStay;
		this.checkFix = checkFix;
		this.nameEdit = nameEdit;
		this.checkZip = checkZip;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Estimate in MB: boot counts as 5, wimax as 15, and each checked partition adds its used
		// space, total minus free.
		int size = 0;
		if (this.checkBoot.isChecked()) {
			size += 5;
		}
		if (this.checkSystem.isChecked()) {
			int total = SysInterface.getSystemTotal();
			int free = SysInterface.getSystemFree();
			size += total - free;
		}
		if (this.checkData.isChecked()) {
			int total = SysInterface.getDataTotal();
			int free = SysInterface.getDataFree();
			int used = total - free;
			int asecSize = SysInterface.getAsecSize();
			// Data adds the ASEC size on top of its used space.
			size += used + asecSize;
		}
		// Cache is left out of the estimate when ext_backup_nocache is true, even if its box is
		// checked.
		if ((this.checkCache.isChecked())
				&& (!(this.recovery.prefs.getBoolean("ext_backup_nocache",
						false)))) {
			int total = SysInterface.getCacheTotal();
			int free = SysInterface.getCacheFree();
			size += total - free;
		}
		if (this.checkSdExt.isChecked()) {
			int total = SysInterface.getSdExtTotal();
			int free = SysInterface.getSdExtFree();
			size += total - free;
		}
		if (this.checkSdExt2.isChecked()) {
			int total = SysInterface.getSdExt2Total();
			int free = SysInterface.getSdExt2Free();
			size += total - free;
		}
		if (this.checkWimax.isChecked()) {
			size += 15;
		}

		int available = 0;
		// The alternate storage is used only when the dialog offers it and its radio button is
		// checked; otherwise sdcard free space is compared.
		if ((this.useAlt) && (this.altRadio.isChecked())) {
			available = SysInterface.getExtFree();
		} else {
			available = SysInterface.getSdcardFree();
		}

		// require 50 MB on top of the estimated size
		size += 50;
		// Example: boot plus 300 MB used on system gives 305, and with the margin 355; 355
		// available proceeds, while 354 reports too little space.
		if (size > available) {
			new NotEnoughSpaceTask(this).run();
		} else {
			// The choices are saved before the name is checked, so they persist even when the name
			// is rejected or the backup already exists.
			SharedPreferences.Editor editor = recovery.prefs.edit();
			editor.putBoolean("backups_boot", checkBoot.isChecked());
			editor.putBoolean("backups_system", checkSystem.isChecked());
			editor.putBoolean("backups_data", checkData.isChecked());
			editor.putBoolean("backups_cache", checkCache.isChecked());
			editor.putBoolean("backups_sdext", checkSdExt.isChecked());
			editor.putBoolean("backups_sdext2", checkSdExt2.isChecked());
			editor.putBoolean("recovery_stay", checkStay.isChecked());
			editor.putBoolean("backups_wimax", checkWimax.isChecked());
			editor.putBoolean("recovery_dlg_fix", checkFix.isChecked());

			editor.commit();

			// Replaces spaces, newlines and the listed punctuation with underscores and drops pipe
			// characters; for example "my backup!" becomes "my_backup_".
			String name = nameEdit.getText().toString()
					.replaceAll("[ \n`´?;)(=/&%\\$§\"'!°\\[\\]:\\^]", "_")
					.replace("|", "");

			// probe whether the name is usable as a folder name
			File probe = new File(ExtManager.getToolsDirectory() + "/"
					+ name);
			// The name passes when the folder could be created or already exists, and the name is
			// non-empty; an empty name would point at the tools directory itself.
			if (((probe.mkdir()) || (probe.exists()))
					&& (name.length() > 0)) {
				// The probe folder is removed before the existing-backup check; File.delete
				// removes a directory only when it is empty.
				probe.delete();
				if (ExtManager.hasBackup(name)) {
					new BackupExistsTask(this).run();
				} else {
					new BackupRunTask(this, this.useAlt, this.altRadio, name,
							this.checkBoot, this.checkSystem, this.checkData,
							this.checkCache, this.checkSdExt, this.checkSdExt2,
							this.checkWimax, this.checkFix,
							this.checkZip, this.checkStay).run();
				}

			} else {
				new InvalidNameTask(this).run();
			}
		}
	}
}
