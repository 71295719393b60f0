/*
 * Switches the zip chooser between storage roots when the spinner selection changes. It resets the
 * shared navigation stack, points both the current and root directories at the chosen storage,
 * starts a rescan and updates the path label.
 */
package ext.recovery.control;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.util.ArrayList;

final class FolderSpinnerListener implements AdapterView.OnItemSelectedListener {

	private ZipChooser chooser;

	FolderSpinnerListener(ZipChooser chooser) {
		this.chooser = chooser;
	}

	public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		// Selecting the storage that is already active does nothing, so its navigation history is
		// kept.
		if (ZipChooser.storageIndex != position) {
			ZipChooser.storageIndex = position;
			ZipChooser.navigationStack.clear();
			ZipChooser.navigationStack = new ArrayList<>();

			// Position 0 uses the sdcard path; every other position uses the external storage
			// path.
			if (ZipChooser.storageIndex == 0) {
				ZipChooser.currentDir = new File(ExtManager.getSdcardPath());
			} else {
				ZipChooser.currentDir = new File(ExtManager.getExternalStorage());
			}
			// set the root
			ZipChooser.rootDir = new File(ZipChooser.currentDir.getAbsolutePath());
			chooser.startScan();

			// The label shows only the last segment of the new root's path.
			chooser.pathLabel.setText(chooser.getString(R.string.folder_select_text_current_directory) + " "
					+ new File(ZipChooser.currentDir.getPath()).getName());
		}

	}

	public final void onNothingSelected(AdapterView<?> adapterView) {
	}

}
