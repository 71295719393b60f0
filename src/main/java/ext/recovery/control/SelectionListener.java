/*
 * Reacts to each tick in the restore multi-choice dialog, keeping activity.optionChecked, the
 * visible list, the saved preferences and BackupChooser.optionStates in step. ids maps string
 * resource ids to list positions; the restore_h/restore_i exclusion and the select-all handling
 * only run when the matching key is in ids. After each click, every option's state is committed
 * under prefKeys and copied into optionStates, so RestoreClickListener reads the latest choice.
 */
package ext.recovery.control;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.HashMap;

final class SelectionListener implements DialogInterface.OnMultiChoiceClickListener {

	/**
	 * ids is a raw HashMap whose values are cast to Integer list positions.
	 */
	SelectionListener(BackupChooser activity, HashMap ids, int startIndex,
			String[] prefKeys) {
		this.activity = activity;
		this.ids = ids;
		this.startIndex = startIndex;
		this.prefKeys = prefKeys;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// The new state is stored first so every check below sees it.
		activity.optionChecked[which] = isChecked;
		SharedPreferences.Editor editorPreferences = BackupChooser.prefs.edit();

		// the two restore variants exclude each other
		if (ids.containsKey(R.string.selected_action_restore_h)) {
			if ((which == ((Integer) ids
					.get(R.string.selected_action_restore_h)))) {
				// The list view and optionChecked are set separately, so both are updated to keep
				// the screen and the array matching.
				if (activity.optionChecked[which]) {
					((AlertDialog) dialog).getListView().setItemChecked(
							((Integer) ids
									.get(R.string.selected_action_restore_i)),
							false);
					activity.optionChecked[((Integer) ids
							.get(R.string.selected_action_restore_i))] = false;
				}
			} else {
				if ((which == ((Integer) ids
						.get(R.string.selected_action_restore_i)))) {
					if (activity.optionChecked[which]) {
						((AlertDialog) dialog).getListView().setItemChecked(
								((Integer) ids
										.get(R.string.selected_action_restore_h)),
								false);
						activity.optionChecked[((Integer) ids
								.get(R.string.selected_action_restore_h))] = false;
					}
				}
			}
		}

		if (ids.containsKey(R.string.select_all)) {
			if ((which == ((Integer) ids.get(R.string.select_all)))
					&& activity.optionChecked[(int) (Integer) ids
							.get(R.string.select_all)]) {
				// Ticking select all checks every entry from startIndex except restore_h and
				// restore_i, so the exclusive pair is never turned on together.
				for (int i = startIndex; i < activity.optionLabels.length; i++) {
					if (!activity.optionLabels[i].toString().equals(
							activity.getString(R.string.selected_action_restore_h))
							&& !activity.optionLabels[i].toString().equals(
									activity.getString(R.string.selected_action_restore_i))) {
						((AlertDialog) dialog).getListView().setItemChecked(i,
								true);
						activity.optionChecked[i] = true;
					}
				}
			} else {
				if ((which == ((Integer) ids.get(R.string.select_all)))
						&& !activity.optionChecked[(int) (Integer) ids
								.get(R.string.select_all)]) {
					// Unticking select all clears the same range, again leaving restore_h and
					// restore_i as they are.
					for (int i = startIndex; i < activity.optionLabels.length; i++) {
						if (!activity.optionLabels[i].toString().equals(
								activity.getString(R.string.selected_action_restore_h))
								&& !activity.optionLabels[i].toString().equals(
										activity.getString(R.string.selected_action_restore_i))) {
							((AlertDialog) dialog).getListView().setItemChecked(
									i, false);
							activity.optionChecked[i] = false;
						}
					}
				} else {
					// A single option at or after startIndex changed. Example: with startIndex 1
					// and entries 1 to 3 all checked after the click, select all is ticked;
					// unchecking entry 2 clears it again. The scan covers every entry in that
					// range, so any unchecked one there keeps select all off.
					if (which >= startIndex) {
						// keep "select all" in line with the single options
						boolean allChecked = true;
						for (int j = startIndex; j < activity.optionLabels.length; j++) {
							if (!activity.optionChecked[j]) {
								allChecked = false;
							}
						}
						if (!allChecked) {
							((AlertDialog) dialog).getListView().setItemChecked(
									(Integer) ids.get(R.string.select_all),
									false);
							activity.optionChecked[(int) (Integer) ids
									.get(R.string.select_all)] = false;
						} else {
							((AlertDialog) dialog).getListView().setItemChecked(
									(Integer) ids.get(R.string.select_all),
									true);
							activity.optionChecked[(int) (Integer) ids
									.get(R.string.select_all)] = true;
						}
					}
				}
			}
		}

		// prefKeys is indexed like optionLabels, so it needs an entry for each option.
		for (int i = 0; i < activity.optionLabels.length; i++) {
			editorPreferences.putBoolean(prefKeys[i], activity.optionChecked[i]);

			BackupChooser.optionStates.put(
                    activity.optionLabels[i].toString(),
					activity.optionChecked[i]);
		}
		// All keys are written in one commit after the loop.
		editorPreferences.commit();
	}

	private BackupChooser activity;
	private final int startIndex;
	private final String[] prefKeys;
	private final HashMap ids;
}
