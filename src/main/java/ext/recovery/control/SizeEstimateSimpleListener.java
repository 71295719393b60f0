package ext.recovery.control;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

/**
 * Recomputes on every change, including unchecks. It does not touch radioAll.
 */
final class SizeEstimateSimpleListener implements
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

	private Recovery recovery;

	SizeEstimateSimpleListener(Recovery paramRecovery,
			CheckBox paramCheckBox1, CheckBox paramCheckBox2,
			CheckBox paramCheckBox3, CheckBox paramCheckBox4,
			CheckBox paramCheckBox5, CheckBox paramCheckBox6,
			CheckBox paramCheckBox7, boolean paramBoolean,
			RadioButton paramRadioButton) {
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
	}

	@Override
	public void onCheckedChanged(CompoundButton paramCompoundButton,
			boolean paramBoolean) {
		// Sizes are in MB. Boot counts as 5 and WiMAX as 15.
		int i = checkBoot.isChecked() ? 5 : 0;
		if (checkSystem.isChecked()) {
			i += SysInterface.getSystemTotal() - SysInterface.getSystemFree();
		}
		if (checkData.isChecked()) {
			i += (SysInterface.getDataTotal() - SysInterface.getDataFree()) + SysInterface.getAsecSize();
		}
		// Cache is skipped when ext_backup_nocache is set.
		if ((checkCache.isChecked())
				&& (!(recovery.prefs.getBoolean("ext_backup_nocache", false)))) {
			i += (SysInterface.getCacheTotal() - SysInterface.getCacheFree());
		}
		if (checkSdExt.isChecked()) {
			i += (SysInterface.getSdExtTotal() - SysInterface.getSdExtFree());
		}
		if (checkSdExt2.isChecked()) {
			i += (SysInterface.getSdExt2Total() - SysInterface.getSdExt2Free());
		}

		if (checkWimax.isChecked()) {
			i += 15;
		}

		int i9 = 0;
		if ((useAlt) && (altRadio.isChecked())) {
			i9 = SysInterface.getExtFree();
		} else {
			i9 = SysInterface.getSdcardFree();
		}

		// Needs statusDialog to be non-null.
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
