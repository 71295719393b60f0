/*
 * Handles the confirm press of a rename dialog. It strips forbidden characters from the typed
 * name, test-creates a folder with that name in the tools directory to prove the name works as a
 * path, then either renames originalPath into parentDir or reports an existing or invalid name
 * through the matching runnable.
 */
package ext.recovery.control;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

final class RenameClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		File newDir;
		String newName = nameField.getText().toString();
		// Removes spaces, newlines and the listed symbols, so "my backup?" becomes "mybackup".
		newName = newName.replaceAll("[ \n`´?=/&%\\$§\"!°\\[\\]:\\^]", "");
		newName = newName.replace("|", "");

		// creating a test folder checks that the name is usable
		newDir = new File(ExtManager.getToolsDirectory() + "/"
				+ newName);
		// An empty name points newDir at the tools directory itself, which exists, so the length
		// check is what rejects it.
		if ((newDir.mkdir() || newDir.exists()) && (newName.length() > 0)) {
			newDir.delete();
			if (ExtManager.hasBackup(newName)) {
				new ExistingNameRunnable(this).run();
			} else {
				new File(originalPath).renameTo(new File(parentDir + "/"
						+ newName));
				new RenameDoneRunnable(this, parentDir).run();
			}
		} else {
			new InvalidRenameRunnable(this).run();
		}
	}

	RenameClickListener(BackupChooser activity, EditText nameField, String originalPath, String parentDir) {
		this.activity = activity;
		this.nameField = nameField;
		this.originalPath = originalPath;
		this.parentDir = parentDir;
	}
	
	BackupChooser activity;
	private final EditText nameField;
	private final String originalPath;
	private final String parentDir;
}
