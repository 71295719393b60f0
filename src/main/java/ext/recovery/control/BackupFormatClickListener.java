/*
 * Decides what a click in the format dialog does: it formats the backup's partition at once or
 * only shows progress, depending on the entry's forced flag and the system-ext state.
 */
package ext.recovery.control;

import android.content.DialogInterface;
import android.widget.RadioGroup;

final class BackupFormatClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Runnable task1 = new ShowProgressRunnable(this);
		// A forced entry skips both checks and is formatted directly; an unforced one is formatted
		// only on a system-ext device and when it is enabled, testing or hidden.
		if (!entry.isForced()) {
			if ((SysInterface.isSystemExt()) 
					&& (entry.isEnabled() || entry.isTesting() || entry.isHidden())) {
				new BackupFormatRunnable(this, entry, group).run();
			} else {
				task1.run();
			}
		} else {
			new BackupFormatRunnable(this, entry, group).run();
		}
	}

	BackupFormatClickListener(BackupChooser activity, UpdateEntry entry, RadioGroup group) {
		this.activity = activity;
		this.entry = entry;
		this.group = group;
	}

	BackupChooser activity;
	private final UpdateEntry entry;
	private final RadioGroup group;
}
