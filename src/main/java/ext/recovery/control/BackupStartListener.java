package ext.recovery.control;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import java.io.File;

/**
 * Checks the space and the name, saves the choices, then starts the backup or shows an error.
 */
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
	private final CheckBox checkDlgFix;
	private final CheckBox checkReboot;

	private final RadioButton altRadio;

	private final boolean useAlt;

	private final EditText nameEdit;

	Recovery recovery;

	BackupStartListener(Recovery paramRecovery, CheckBox paramCheckBox1,
			CheckBox paramCheckBox2, CheckBox paramCheckBox3, CheckBox paramCheckBox4, CheckBox paramCheckBox5,
			CheckBox paramCheckBox6, CheckBox paramCheckBox7, boolean paramBoolean, RadioButton paramRadioButton,
			CheckBox paramCheckBox8, CheckBox paramCheckBox9, EditText paramEditText1, CheckBox paramCheckBox10) {
		this.recovery = paramRecovery;
		checkBoot = paramCheckBox1;
		checkSystem = paramCheckBox2;
		checkData = paramCheckBox3;
		checkCache = paramCheckBox4;
		checkSdExt = paramCheckBox5;
		checkSdExt2 = paramCheckBox6;
		checkWimax = paramCheckBox7;
		useAlt = paramBoolean;
		altRadio = paramRadioButton;
		checkStay = paramCheckBox8;
		checkDlgFix = paramCheckBox9;
		nameEdit = paramEditText1;
		checkReboot = paramCheckBox10;
	}

	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		// This is the same estimate as the size listeners. Keep the formulas the same so the title
		// and this check agree.
		int i = 0;
		if (this.checkBoot.isChecked()) {
			i += 5;
		}
		if (this.checkSystem.isChecked()) {
			int j = SysInterface.getSystemTotal();
			int k = SysInterface.getSystemFree();
			i += j - k;
		}
		if (this.checkData.isChecked()) {
			int m = SysInterface.getDataTotal();
			int n = SysInterface.getDataFree();
			int i1 = m - n;
			int i2 = SysInterface.getAsecSize();
			i += i1 + i2;
		}
		if ((this.checkCache.isChecked())
				&& (!(this.recovery.prefs.getBoolean("ext_backup_nocache",
						false)))) {
			int i3 = SysInterface.getCacheTotal();
			int i4 = SysInterface.getCacheFree();
			i += i3 - i4;
		}
		if (this.checkSdExt.isChecked()) {
			int i5 = SysInterface.getSdExtTotal();
			int i6 = SysInterface.getSdExtFree();
			i += i5 - i6;
		}
		if (this.checkSdExt2.isChecked()) {
			int i7 = SysInterface.getSdExt2Total();
			int i8 = SysInterface.getSdExt2Free();
			i += i7 - i8;
		}
		if (this.checkWimax.isChecked()) {
			i += 15;
		}

		int i9 = 0;
		if ((this.useAlt) && (this.altRadio.isChecked())) {
			i9 = SysInterface.getExtFree();
		} else {
			i9 = SysInterface.getSdcardFree();
		}

		// require 50 MB on top of the estimated size
		i += 50;
		// Fails when the estimate plus 50 is greater than free space. For example, 930 needed with
		// 900 free fails.
		if (i > i9) {
			new NotEnoughSpaceTask(this).run();
		} else {
			// Choices are saved only after the space check passes.
			SharedPreferences.Editor localEditor = recovery.prefs.edit();
			localEditor.putBoolean("backups_boot", checkBoot.isChecked());
			localEditor.putBoolean("backups_system", checkSystem.isChecked());
			localEditor.putBoolean("backups_data", checkData.isChecked());
			localEditor.putBoolean("backups_cache", checkCache.isChecked());
			localEditor.putBoolean("backups_sdext", checkSdExt.isChecked());
			localEditor.putBoolean("backups_sdext2", checkSdExt2.isChecked());
			localEditor.putBoolean("recovery_stay", checkStay.isChecked());
			localEditor.putBoolean("backups_wimax", checkWimax.isChecked());
			localEditor.putBoolean("recovery_dlg_fix", checkDlgFix.isChecked());

			localEditor.commit();

			// Each listed character becomes "_" and "|" is removed. For example, "my bak" becomes
			// "my_bak".
			String str = nameEdit.getText().toString()
					.replaceAll("[ \n`´?;)(=/&%\\$§\"'!°\\[\\]:\\^]", "_")
					.replace("|", "");

			// probe whether the name is usable as a folder name
			File localFile = new File(ExtManager.getToolsDirectory() + "/"
					+ str);
			// The probe folder is deleted afterwards whether it was just made or already there. An
			// empty name is always rejected.
			if (((localFile.mkdir()) || (localFile.exists()))
					&& (str.length() > 0)) {
				localFile.delete();
				if (ExtManager.hasBackup(str)) {
					new BackupExistsTask(this).run();
				} else {
					new BackupRunTask(this, this.useAlt, this.altRadio, str,
							this.checkBoot, this.checkSystem, this.checkData,
							this.checkCache, this.checkSdExt, this.checkSdExt2,
							this.checkWimax, this.checkDlgFix,
							this.checkReboot, this.checkStay).run();
				}

			} else {
				new InvalidNameTask(this).run();
			}
		}
	}
}
