/*
 * Keeps the status dialog title showing the estimated backup size and the free space on the chosen
 * storage while the user toggles partition boxes. The sum follows BackupStartListener's rules but
 * leaves out its 50 MB margin. The title can therefore show a size that fits while the start check
 * still fails by up to 50 MB.
 */
package ext.recovery.control;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

/**
 * Recomputes on every change, including unchecks. It does not touch otherRadio.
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

	SizeEstimateSimpleListener(Recovery recovery,
			CheckBox checkBoot, CheckBox checkSystem,
			CheckBox checkData, CheckBox checkCache,
			CheckBox checkSdExt, CheckBox checkSdExt2,
			CheckBox checkWimax, boolean useAlt,
			RadioButton altRadio) {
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
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// Example: with only boot and wimax checked, the estimate is 5 plus 15, so 20MB.
		int size = checkBoot.isChecked() ? 5 : 0;
		if (checkSystem.isChecked()) {
			size += SysInterface.getSystemTotal() - SysInterface.getSystemFree();
		}
		if (checkData.isChecked()) {
			size += (SysInterface.getDataTotal() - SysInterface.getDataFree()) + SysInterface.getAsecSize();
		}
		// A checked cache box adds nothing when ext_backup_nocache is true.
		if ((checkCache.isChecked())
				&& (!(recovery.prefs.getBoolean("ext_backup_nocache", false)))) {
			size += (SysInterface.getCacheTotal() - SysInterface.getCacheFree());
		}
		if (checkSdExt.isChecked()) {
			size += (SysInterface.getSdExtTotal() - SysInterface.getSdExtFree());
		}
		if (checkSdExt2.isChecked()) {
			size += (SysInterface.getSdExt2Total() - SysInterface.getSdExt2Free());
		}

		if (checkWimax.isChecked()) {
			size += 15;
		}

		int available = 0;
		// Reads altRadio at call time, so the free figure follows the current storage choice.
		if ((useAlt) && (altRadio.isChecked())) {
			available = SysInterface.getExtFree();
		} else {
			available = SysInterface.getSdcardFree();
		}

		// The static statusDialog must be set before any box changes.
		Recovery.statusDialog.setTitle(this.recovery
				.getString(R.string.aro_ext_backup_to)
				+ " "
				+ String.valueOf(size)
				+ "MB | "
				+ this.recovery.getString(R.string.aro_ext_free)
				+ " "
				+ String.valueOf(available) + "MB");
	}

}
