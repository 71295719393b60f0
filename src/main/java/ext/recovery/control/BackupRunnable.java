/*
 * Adds a named backup to the shared recovery script and picks the next step. It closes the current
 * dialog and clears Recovery.pendingDialog, then adds either an external-SD backup or a normal
 * one. With zip selection on it opens ZipChooser for .zip files under request code 1; otherwise it
 * may append a finish step and reloads the state.
 */
package ext.recovery.control;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioButton;

final class BackupRunnable implements Runnable {
	private BackupNameClickListener parent;
	private final boolean keepFiles;
	private final RadioButton radioButton;
	private final String name;
	private final CheckBox save;

	BackupRunnable(final BackupNameClickListener parent, final boolean keepFiles,
		final RadioButton radioButton, final String name, final CheckBox save) {
		this.parent = parent;
		this.keepFiles = keepFiles;
		this.radioButton = radioButton;
		this.name = name;
		this.save = save;
	}

	@Override
	public final void run() {
		this.parent.recovery.dismissDialog();
		Recovery.pendingDialog = null;

		// The external-SD variant needs both keepFiles and the checked radio button; if either is
		// false, the normal backup is added.
		if (this.keepFiles && this.radioButton.isChecked()) {
			Recovery.script.addExtSdBackup(this.name);
		} else {
			Recovery.script.addBackup(this.name);
		}

		// check if to install zip files separately
		if (Recovery.zipSelection) {
			// open zip file chooser
			final Intent file_chooser = new Intent(this.parent.recovery, ZipChooser.class);
			file_chooser.putExtra("title", this.parent.recovery.getString(R.string.action_zip));
			file_chooser.putExtra("file_mask", ".zip");
			this.parent.recovery.startActivityForResult(file_chooser, 1);
		} else {
			// Only this branch adds the finish step and calls reloadState; the zip branch does
			// neither here.
			if (this.save.isChecked()) {
				Recovery.script.addFinish();
			}

			// update state
			this.parent.recovery.reloadState();
		}
	}
}
