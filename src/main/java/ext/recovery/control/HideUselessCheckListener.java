/*
 * Toggles hiding of useless entries in the zip chooser. It stores the flag on the chooser and
 * commits it as app_hide_useless, then shows a progress dialog and rescans with an empty
 * navigation stack.
 */
package ext.recovery.control;

import android.content.SharedPreferences.Editor;
import android.widget.CompoundButton;

import java.util.ArrayList;

final class HideUselessCheckListener implements CompoundButton.OnCheckedChangeListener {

	private ZipChooser chooser;

	HideUselessCheckListener(ZipChooser chooser) {
		this.chooser = chooser;
	}

	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		chooser.hideUseless = isChecked;

		final Editor editor = chooser.prefs.edit();
		editor.putBoolean("app_hide_useless", isChecked);
		editor.commit();

		// Kept in the shared static field; ZipListUpdateTask calls
		// ZipChooser.dismissProgressDialog once the list is shown.
		ZipChooser.progressDialog = ControlHelper.createProgressDialog(chooser, chooser.getString(R.string.dialog_progress_title),
				chooser.getString(R.string.folder_select_zip));

		// Replaced with an empty list before the rescan, so earlier listings are dropped.
		ZipChooser.navigationStack = new ArrayList<>();
		ZipChooser.progressDialog.show();
		chooser.startScan();
	}
}
