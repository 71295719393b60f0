package ext.recovery.control;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

/**
 * Updates the dialog title with the estimated backup size and the free space left, whenever a part
 * is checked.
 */
final class SizeEstimateListener implements
		CompoundButton.OnCheckedChangeListener {

	private final CheckBox checkBoot;
	private final CheckBox checkSystem;
	private final CheckBox checkData;
	private final CheckBox checkCache;
	private final CheckBox checkSdExt;
	private final CheckBox checkSdExt2;
	private final CheckBox checkWimax;

	private final RadioButton altRadio;

	private final boolean useAlt;

	private final RadioButton radioAll;

	private Recovery recovery;

	SizeEstimateListener(Recovery paramRecovery, RadioButton paramRadioButton,
			CheckBox paramCheckBox1, CheckBox paramCheckBox2,
			CheckBox paramCheckBox3, CheckBox paramCheckBox4,
			CheckBox paramCheckBox5, CheckBox paramCheckBox6,
			CheckBox paramCheckBox7, boolean paramBoolean,
			RadioButton paramRadioButton2) {
		this.recovery = paramRecovery;
		radioAll = paramRadioButton;
		checkBoot = paramCheckBox1;
		checkSystem = paramCheckBox2;
		checkData = paramCheckBox3;
		checkCache = paramCheckBox4;
		checkSdExt = paramCheckBox5;
		checkSdExt2 = paramCheckBox6;
		checkWimax = paramCheckBox7;
		useAlt = paramBoolean;
		altRadio = paramRadioButton2;
	}

	@Override
	public void onCheckedChanged(CompoundButton paramCompoundButton,
			boolean paramBoolean) {
		// Unchecking does nothing, so the title keeps the last estimate until something is checked
		// again.
		if (paramBoolean) {
			// Any single part being checked clears the "all" option.
			radioAll.setChecked(false);

			// estimated backup size in MB; the boot image counts as 5 MB
			int i = checkBoot.isChecked() ? 5 : 0;
			if (checkSystem.isChecked()) {
				int j = SysInterface.getSystemTotal();
				int k = SysInterface.getSystemFree();
				// Used space is total minus free. For example, 300 total and 120 free adds 180.
				i += j - k;
			}
			if (checkData.isChecked()) {
				int m = SysInterface.getDataTotal();
				int n = SysInterface.getDataFree();
				int i1 = m - n;
				int i2 = SysInterface.getAsecSize();
				// Data also counts the asec size. For example, 500 total, 200 free and 40 asec
				// adds 340.
				i += i1 + i2;
			}
			// Cache is left out when ext_backup_nocache is set.
			if ((checkCache.isChecked())
					&& (!(recovery.prefs.getBoolean("ext_backup_nocache",
							false)))) {
				int i3 = SysInterface.getCacheTotal();
				int i4 = SysInterface.getCacheFree();
				i += i3 - i4;
			}
			if (checkSdExt.isChecked()) {
				int i5 = SysInterface.getSdExtTotal();
				int i6 = SysInterface.getSdExtFree();
				i += i5 - i6;
			}
			if (checkSdExt2.isChecked()) {
				int i7 = SysInterface.getSdExt2Total();
				int i8 = SysInterface.getSdExt2Free();
				i += i7 - i8;
			}

			if (checkWimax.isChecked()) {
				// WiMAX adds a fixed 15 MB.
				i += 15;
			}

			int i9 = 0;
			// The alternate target is used only when useAlt is true and its radio is checked.
			if ((useAlt) && (altRadio.isChecked())) {
				i9 = SysInterface.getExtFree();
			} else {
				i9 = SysInterface.getSdcardFree();
			}

			// Assumes statusDialog is not null; after ClearMenuTask has run, this call would
			// throw.
			Recovery.statusDialog.setTitle(this.recovery
					.getString(R.string.aro_ext_backup_to)
					+ " "
					+ String.valueOf(i)
					+ "MB | "
					+ this.recovery.getString(R.string.aro_ext_free)
					+ " "
					+ String.valueOf(i9) + "MB");
		}
	}

}
