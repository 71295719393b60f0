/*
 * Confirms the restore dialog. It copies each option's checked state into the shared optionStates
 * map, adds script steps for the chosen options, then queues a full or selective restore of the
 * entry's URL and finishes through FinishRestoreRunnable. If nothing is queued, it cancels the
 * script and shows the nothing-selected toast instead. The initialized flag set here is what
 * FinishRestoreRunnable reads to pick its result extra.
 */
package ext.recovery.control;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class RestoreClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		boolean btn_restored = false;

        AppHelper.applyLanguage(activity);

		// optionLabels and optionChecked are read index for index, so they must have the same
		// length; each label is cast to String for use as a map key.
		for (int i = 0; i < activity.optionLabels.length; i++) {
			BackupChooser.optionStates.put((String) activity.optionLabels[i],
					activity.optionChecked[i]);
		}

		// Superwipe steps are added only in advanced mode, when ExtManager.isNewer reports newer
		// than "220.0.0", and when restore_h is one of the options.
		if (BackupChooser.prefs.getBoolean("app_use_advanced_mode", false)
				&& ExtManager.isNewer("220.0.0")
				&& BackupChooser.optionStates.containsKey(BackupChooser.dataPool
						.getString(R.string.selected_action_restore_h))) {
			// restore_h takes precedence; restore_i is checked only when restore_h is false.
			if ((Boolean) BackupChooser.optionStates.get(BackupChooser.dataPool
					.getString(R.string.selected_action_restore_h))) {
				BackupChooser.backupScript.addSuperwipeExt3();
			} else if ((Boolean) BackupChooser.optionStates.get(BackupChooser.dataPool
					.getString(R.string.selected_action_restore_i))) {
				BackupChooser.backupScript.addSuperwipeExt4();
			}
		}

		// The restore_f and restore_d entries are unboxed without a containsKey check, so both
		// options are expected to be among optionLabels.
		if ((Boolean) BackupChooser.optionStates.get(activity.getString(R.string.selected_action_restore_f))) {
			BackupChooser.initialized = true;

			SharedPreferences.Editor editorPreferences = BackupChooser.prefs.edit();
			editorPreferences.putBoolean("recovery_install_backup_current",
					true);
			editorPreferences.commit();
		} else {
			BackupChooser.initialized = false;
		}

		if ((Boolean) BackupChooser.optionStates.get(activity.getString(R.string.selected_action_restore_d))) {
			BackupChooser.backupScript.addStayInRecovery();
		}

		boolean backupSel = false;

		// The wimax entry is optional; when it is missing, backupSel stays false.
		if (BackupChooser.optionStates.containsKey(activity.getString(R.string.pref_system_customize_wimax_key))) {
			backupSel = ((Boolean) BackupChooser.optionStates.get(activity.getString(R.string.pref_system_customize_wimax_key)));
		}

		// a full restore is done without advanced mode, or when everything is selected
		if ((!BackupChooser.prefs.getBoolean("app_use_advanced_mode", false)) 
				|| ((BackupChooser.prefs.getBoolean("app_use_advanced_mode", false)) 
				&& ((Boolean) BackupChooser.optionStates.get(activity.getString(R.string.select_all)))
				&& !backupSel)) {
			BackupChooser.backupScript.restoreAll(entry.getUrl());
			btn_restored = true;
		} else {
			if (BackupChooser.prefs.getBoolean("app_use_advanced_mode", false)) {
				boolean itemsChecked = false;
				// Only entries from startIndex on count as restore items; any checked one is
				// enough.
				for (int i = startIndex; i < activity.optionLabels.length; i++) {
					if (activity.optionChecked[i]) {
						itemsChecked = true;
					}
				}
				if (itemsChecked) {
					BackupChooser.backupScript.restoreSelected(entry.getUrl(), BackupChooser.optionStates);
					btn_restored = true;
				}
			}
		}
		// prefKeys needs at least optionLabels.length entries, one per option.
		if (btn_restored) {
			SharedPreferences.Editor editorPreferences = BackupChooser.prefs.edit();
			for (int i = 0; i < activity.optionLabels.length; i++) {
				editorPreferences.putBoolean(prefKeys[i],
						activity.optionChecked[i]);
			}
			editorPreferences.commit();
            new FinishRestoreRunnable(this).run();
		} else {
			// Cancelling drops any superwipe or stay-in-recovery steps already added above.
			BackupChooser.backupScript.cancel();
            new NothingSelectedRunnable(this).run();
		}
	}
	
	RestoreClickListener(BackupChooser activity, UpdateEntry entry,
			int startIndex, String[] prefKeys) {
		this.activity = activity;
		this.entry = entry;
		this.startIndex = startIndex;
		this.prefKeys = prefKeys;
	}
	
	BackupChooser activity;
	private final UpdateEntry entry;
	private final int startIndex;
	private final String[] prefKeys;
}
