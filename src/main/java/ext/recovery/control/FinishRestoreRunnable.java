/*
 * Ends a restore by running the chooser's execute, dropping the shared dialog reference, putting
 * one boolean extra on the activity's own intent, returning it with RESULT_OK and finishing
 * listActivity. The extra is picked from the restore_reboot option and the static initialized
 * flag, which RestoreClickListener sets just before: both true gives "restore_install_backup",
 * reboot alone gives "restore_install", initialized alone gives "backup", and neither gives
 * "reboot".
 */
package ext.recovery.control;

import android.app.Activity;
import android.content.Intent;

final class FinishRestoreRunnable implements Runnable {

	@Override
	public void run() {
		// The containsKey check comes first because get on a missing key returns null, and
		// unboxing it in the cast below would throw NullPointerException.
		if (BackupChooser.optionStates.containsKey(listener.activity.getString(R.string.selected_action_restore_reboot))) {
			if (((Boolean) BackupChooser.optionStates.get(listener.activity.getString(R.string.selected_action_restore_reboot)))
					&& BackupChooser.initialized) {
				listener.activity.execute();
				BackupChooser.dialog = null;
				Intent returnIntent = listener.activity.getIntent();
				returnIntent.putExtra("restore_install_backup", true);
				listener.activity.setResult(Activity.RESULT_OK, returnIntent);
				listener.activity.listActivity.finish();
				return;
			} else {
				// Reached when reboot is true but initialized is false; if reboot is false,
				// control falls through to the initialized check below.
				if (((Boolean) BackupChooser.optionStates.get(listener.activity.getString(R.string.selected_action_restore_reboot)))) {
					listener.activity.execute();
					BackupChooser.dialog = null;
					Intent returnIntent = listener.activity.getIntent();
					returnIntent.putExtra("restore_install", true);
					listener.activity.setResult(Activity.RESULT_OK, returnIntent);
					listener.activity.listActivity.finish();
					return;
				}
			}
		}
		// Reached when the reboot option is absent or false.
		if (BackupChooser.initialized) {
            listener.activity.execute();
			BackupChooser.dialog = null;
			Intent returnIntent = listener.activity.getIntent();
			returnIntent.putExtra("backup", true);
			listener.activity.setResult(Activity.RESULT_OK, returnIntent);
			listener.activity.listActivity.finish();
			return;
		}

		listener.activity.execute();
		BackupChooser.dialog = null;
		Intent returnIntent = listener.activity.getIntent();
		// Only the reboot path hands the script to dataPool before finishing.
		BackupChooser.dataPool.setBackupScript(BackupChooser.backupScript);
		returnIntent.putExtra("reboot", true);
		listener.activity.setResult(Activity.RESULT_OK, returnIntent);
		listener.activity.listActivity.finish();
	}

    FinishRestoreRunnable(RestoreClickListener listener) {
        this.listener = listener;
    }

    private RestoreClickListener listener;
}
