/*
 * Checks the name typed for a new backup and sends it down one of three paths. Spaces, newlines,
 * slashes, quotes, brackets and similar characters become underscores and '|' is dropped, so "my
 * backup/1" becomes "my_backup_1". The name is then tested by making a directory of that name
 * under the tools directory. An empty or uncreatable name goes to InvalidNameRunnable, one
 * ExtManager.hasBackup already knows goes to DuplicateNameRunnable, and anything else goes to
 * BackupRunnable.
 */
package ext.recovery.control;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import java.io.File;

final class BackupNameClickListener implements DialogInterface.OnClickListener {
	private final boolean keepFiles;
	Recovery recovery;
	private final RadioButton radioButton;
	private final CheckBox save;
	private final EditText text;

	BackupNameClickListener(final Recovery parent, final EditText text, final boolean keepFiles,
		final RadioButton radioButton, final CheckBox save) {
		this.recovery = parent;
		this.text = text;
		this.keepFiles = keepFiles;
		this.radioButton = radioButton;
		this.save = save;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// add new backup
		final String filteredName = text.getText().toString()
			.replaceAll("[ \n`´?;()=/&%\\$§\"'!°\\[\\]:\\^]", "_")
			.replace("|", "");
		final File testDir = new File(ExtManager.getToolsDirectory() + "/"
			+ filteredName);
		// Precedence groups this as (mkdir failed and the folder is absent) or empty name, so a
		// folder that already exists still counts as a valid name.
		if (!testDir.mkdir() && !testDir.exists() || filteredName.length() <= 0) {
			new InvalidNameRunnable(this).run();
		} else {
			// File.delete removes the probe folder only if it is empty; a non-empty folder that
			// already existed is left in place.
			testDir.delete();
			final boolean backupCheck = ExtManager.hasBackup(filteredName);
			if (backupCheck) {
				new DuplicateNameRunnable(this).run();
			} else {
				// continue to add the backup
				new BackupRunnable(this,
					this.keepFiles, this.radioButton, filteredName, this.save).run();
			}
		}
	}
}
