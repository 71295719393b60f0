/*
 * Updates the status dialog title with an estimated backup size and the free space on the target
 * when the button it listens to becomes checked. The estimate counts 5 MB for boot, 15 MB for
 * wimax and the used space of each checked partition. Data adds the ASEC size, and cache is
 * skipped when ext_backup_nocache is true. It relies on Recovery.statusDialog being set while the
 * dialog is open.
 */
package ext.recovery.control;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

final class SizeEstimateFullListener implements
		CompoundButton.OnCheckedChangeListener {

	private final CheckBox checkBoot;
	private final CheckBox checkSystem;
	private final CheckBox checkData;
	private final CheckBox checkCache;
	private final CheckBox checkSdExt;
	private final CheckBox checkSdExt2;
	private final CheckBox checkWimax;

	private final boolean useAlt;

	private final RadioButton otherRadio;

	private Recovery recovery;

	SizeEstimateFullListener(Recovery recovery,
			RadioButton otherRadio, CheckBox checkBoot,
			CheckBox checkSystem, CheckBox checkData,
			CheckBox checkCache, CheckBox checkSdExt,
			CheckBox checkSdExt2, CheckBox checkWimax,
			boolean useAlt) {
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
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// An uncheck does nothing, so the title keeps the last estimate.
		if (isChecked) {
			// Clears otherRadio before it is read further down.
			otherRadio.setChecked(false);

			int size = checkBoot.isChecked() ? 5 : 0;
			if (checkSystem.isChecked()) {
				size += SysInterface.getSystemTotal() - SysInterface.getSystemFree();
			}
			if (checkData.isChecked()) {
				// Example: data total 1000, free 600 and ASEC 50 adds 450.
				size += ((SysInterface.getDataTotal() - SysInterface.getDataFree()) + SysInterface.getAsecSize());
			}
			if ((checkCache.isChecked())
					&& (!(recovery.prefs.getBoolean("ext_backup_nocache",
							false)))) {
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
			// otherRadio has just been unchecked above, so this branch always uses sdcard free.
			if ((useAlt) && (otherRadio.isChecked())) {
				available = SysInterface.getExtFree();
			} else {
				available = SysInterface.getSdcardFree();
			}

			// The title joins the two resource strings with the figures, such as "<backup to>
			// 455MB | <free> 2000MB".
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
