/*
 * Recomputes the backup estimate when its button becomes checked and writes it, with the free
 * space of the selected storage, into the status dialog title. Unlike the full variant, it reads
 * altRadio, a separate button from otherRadio, to choose between alternate and sdcard free space.
 * Clearing otherRadio therefore does not force the sdcard figure.
 */
package ext.recovery.control;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

final class SizeEstimateListener implements
		CompoundButton.OnCheckedChangeListener {

	private final CheckBox checkBoot;
	private final CheckBox checkSystem;
	private final CheckBox checkData;
	private final CheckBox checkCache;
	private final CheckBox checkSdExt;
	private final CheckBox checkSdExt2;
	private final CheckBox checkWimax;

	/**
	 * Selects the alternate storage for the free-space figure, but only when useAlt is true.
	 */
	private final RadioButton altRadio;

	private final boolean useAlt;

	private final RadioButton otherRadio;

	private Recovery recovery;

	SizeEstimateListener(Recovery recovery, RadioButton otherRadio,
			CheckBox checkBoot, CheckBox checkSystem,
			CheckBox checkData, CheckBox checkCache,
			CheckBox checkSdExt, CheckBox checkSdExt2,
			CheckBox checkWimax, boolean useAlt,
			RadioButton altRadio) {
		this.recovery = recovery;
		this.otherRadio = otherRadio;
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
	public void onCheckedChanged(CompoundButton button,
			boolean isChecked) {
		// Only a check recomputes; an uncheck leaves the title as it was.
		if (isChecked) {
			// Checking this storage clears the other one.
			otherRadio.setChecked(false);

			// estimated backup size in MB; the boot image counts as 5 MB
			int size = checkBoot.isChecked() ? 5 : 0;
			if (checkSystem.isChecked()) {
				int total = SysInterface.getSystemTotal();
				int free = SysInterface.getSystemFree();
				size += total - free;
			}
			// Example: data total 1000, free 600 and ASEC 50 adds 450.
			if (checkData.isChecked()) {
				int total = SysInterface.getDataTotal();
				int free = SysInterface.getDataFree();
				int used = total - free;
				int asecSize = SysInterface.getAsecSize();
				size += used + asecSize;
			}
			// Skipping cache under ext_backup_nocache keeps this figure in step with
			// BackupStartListener's space check, which leaves it out too.
			if ((checkCache.isChecked())
					&& (!(recovery.prefs.getBoolean("ext_backup_nocache",
							false)))) {
				int total = SysInterface.getCacheTotal();
				int free = SysInterface.getCacheFree();
				size += total - free;
			}
			if (checkSdExt.isChecked()) {
				int total = SysInterface.getSdExtTotal();
				int free = SysInterface.getSdExtFree();
				size += total - free;
			}
			if (checkSdExt2.isChecked()) {
				int total = SysInterface.getSdExt2Total();
				int free = SysInterface.getSdExt2Free();
				size += total - free;
			}

			if (checkWimax.isChecked()) {
				size += 15;
			}

			int available = 0;
			// When useAlt is false this always gives sdcard free space, whatever altRadio shows.
			if ((useAlt) && (altRadio.isChecked())) {
				available = SysInterface.getExtFree();
			} else {
				available = SysInterface.getSdcardFree();
			}

			// Needs Recovery.statusDialog to be non-null; the title shows the size and free space
			// in MB.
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

}
