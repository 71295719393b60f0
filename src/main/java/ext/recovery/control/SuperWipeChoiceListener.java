/*
 * Handles ticks in the install options list, recording each one in the Recovery's install options
 * and saving them to preferences after every tick. When superwipe options exist, ticking one
 * superwipe variant unticks the other, and ticking either variant unticks format system, wipe
 * data, format cache and wipe dalvik. Ticking any of those four unticks both variants, and an
 * untick clears only its own item. Every uncheck changes both the option model and the dialog's
 * list view so the two stay in step.
 */
package ext.recovery.control;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class SuperWipeChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	private Recovery recovery;

	SuperWipeChoiceListener(Recovery recovery) {
		this.recovery = recovery;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which,
			final boolean isChecked) {
		// The tick is recorded first, so the exclusions below only clear other items.
		recovery.installOptions.setChecked(which, isChecked);
		SharedPreferences.Editor prefsEdit = null;
		prefsEdit = recovery.preferences.edit();

		// the superwipe options exclude each other and the single wipe options
		if (recovery.installOptions.hasSuperWipe()) {
			// Items are found by key through indexOf, so the list order does not matter; ticking
			// ext3, for example, clears ext4 and then the four wipe options.
			if (recovery.installOptions.indexOf("recovery_install_superwipe_ext3") == which
					&& isChecked) {
				recovery.installOptions.setOptionChecked("recovery_install_superwipe_ext4", false);
				recovery.installOptions
						.indexOf("recovery_install_superwipe_ext4");
				// This branch unticks through the static choice dialog and the others through the
				// dialog argument, so both must refer to the list on screen.
				Recovery.choiceDialog.getListView().setItemChecked(
						recovery.installOptions
						.indexOf("recovery_install_superwipe_ext4"),
						false);
			} else if (recovery.installOptions
					.indexOf("recovery_install_superwipe_ext4") == which
					&& isChecked) {
				recovery.installOptions.setOptionChecked("recovery_install_superwipe_ext3", false);
				((AlertDialog) dialog).getListView().setItemChecked(
						recovery.installOptions
						.indexOf("recovery_install_superwipe_ext3"),
						false);
			}
			if ((recovery.installOptions
					.indexOf("recovery_install_superwipe_ext3") == which || recovery.installOptions
					.indexOf("recovery_install_superwipe_ext4") == which) && isChecked) {
				recovery.installOptions.setOptionChecked("recovery_install_format_system",
						false);
				recovery.installOptions.setOptionChecked("recovery_install_wipe_data", false);
				recovery.installOptions.setOptionChecked("recovery_dlg_format_cache", false);
				recovery.installOptions.setOptionChecked("recovery_install_wipe_dalvik",
						false);
				((AlertDialog) dialog).getListView().setItemChecked(
						recovery.installOptions
						.indexOf("recovery_install_format_system"),
						false);
				((AlertDialog) dialog).getListView().setItemChecked(
						recovery.installOptions
						.indexOf("recovery_install_wipe_data"),
						false);
				((AlertDialog) dialog)
				.getListView()
				.setItemChecked(
						recovery.installOptions
						.indexOf("recovery_dlg_format_cache"),
						false);
				((AlertDialog) dialog)
				.getListView()
				.setItemChecked(
						recovery.installOptions
						.indexOf("recovery_install_wipe_dalvik"),
						false);
			} else {
				// Reached for unticks and for ticks on anything other than a superwipe variant.
				if ((recovery.installOptions
						.indexOf("recovery_install_format_system") == which
						|| recovery.installOptions
						.indexOf("recovery_install_wipe_data") == which
						|| recovery.installOptions
						.indexOf("recovery_install_wipe_dalvik") == which || recovery.installOptions
						.indexOf("recovery_dlg_format_cache") == which)
						&& isChecked) {
					((AlertDialog) dialog)
					.getListView()
					.setItemChecked(
							recovery.installOptions
							.indexOf("recovery_install_superwipe_ext4"),
							false);
					((AlertDialog) dialog)
					.getListView()
					.setItemChecked(
							recovery.installOptions
							.indexOf("recovery_install_superwipe_ext3"),
							false);
					recovery.installOptions.setOptionChecked("recovery_install_superwipe_ext4",
							false);
					recovery.installOptions.setOptionChecked("recovery_install_superwipe_ext3",
							false);
				}
			}
		}

		// Saved on every call, including unticks and when no superwipe options exist.
		recovery.installOptions.save(prefsEdit);
	}
}
