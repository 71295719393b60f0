/*
 * Formats as chosen in the dialog's radio group: it writes the chosen file system for the entry,
 * runs the chooser's execute step, shows the "formatted" message and reloads the backup list.
 */
package ext.recovery.control;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.File;

final class BackupFormatRunnable implements Runnable {
	
	@Override
	public void run() {
		FileHelper.readLines(entry.getUrl() + "/fsinfo");
		
		for (int to = 0; to < group.getChildCount(); to++) {
			RadioButton button = (RadioButton) group.getChildAt(to);
			// Only a checked button counts: text equal to the ext4 string writes "ext4", and any
			// other checked text writes "ext3".
			if (button.isChecked()) {
				if (button.getText().toString()
						.equals(listener.activity.getString(R.string.ext4))) {
					BackupChooser.writeFsInfo("ext4", entry);
				} else {
					BackupChooser.writeFsInfo("ext3", entry);
				}
			}
		}
		
		listener.activity.execute();
		// The message dialog is stored in the chooser's static field, replacing whatever dialog it
		// held there.
		BackupChooser.dialog = 
				ControlHelper.showMessageDialog(listener.activity.listActivity, 
						listener.activity.getString(R.string.formatted));
		BackupChooser.dialog.show();
		
		BackupChooser chooser = listener.activity;
		File file = listener.activity.backupDir;
		chooser.loadBackups();
		
	}
	
	BackupFormatRunnable(BackupFormatClickListener listener, UpdateEntry entry, RadioGroup group) {
		this.listener = listener;
		this.entry = entry;
		this.group = group;
	}
	
	private BackupFormatClickListener listener;
	private final UpdateEntry entry;
	private final RadioGroup group;

}
