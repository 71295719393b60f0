/*
 * Moves the zip chooser up one directory level. With more than one cached listing, it pops the
 * stack and shows the previous listing without rescanning. While the parent path still contains
 * the root path, it empties the stack and rescans from the root. Otherwise it clears the shared
 * state and finishes the chooser.
 */
package ext.recovery.control;

import android.view.View;

import java.io.File;
import java.util.List;

/**
 * go to parent dir
 */
final class ParentDirClickListener implements View.OnClickListener {

	private ZipChooser chooser;

	ParentDirClickListener(ZipChooser chooser) {
		this.chooser = chooser;
	}

	public final void onClick(View v) {
		// The last stack entry is the listing on screen. Removing it and showing the new last
		// entry restores the parent directory, e.g. size 3 becomes 2 and entry 1 is shown.
		if (ZipChooser.navigationStack.size() > 1) {
			ZipChooser.currentDir = new File(ZipChooser.currentDir.getParent());
			ZipChooser.navigationStack.remove(ZipChooser.navigationStack.size() - 1);
			chooser.adapter = new ColoredListAdapter(chooser, R.layout.colored_list_item, (List) ZipChooser.navigationStack.get(ZipChooser.navigationStack.size() - 1));
			chooser.setListAdapter(chooser.adapter);

			chooser.pathLabel
					.setText(chooser.getString(R.string.folder_select_text_current_directory) + " " + ZipChooser.currentDir.getName());
		} else if (ZipChooser.currentDir.getParent().contains(ZipChooser.rootDir.getAbsolutePath())) {
			// A single remaining entry is cleared so the rescan starts the history fresh from the
			// root.
			if (ZipChooser.navigationStack.size() == 1)
				ZipChooser.navigationStack.clear();
			ZipChooser.currentDir = new File(ZipChooser.rootDir.getAbsolutePath());
			chooser.startScan();
			chooser.pathLabel.setText(chooser.getString(R.string.folder_select_text_current_directory) + " "
					+ new File(ZipChooser.currentDir.getPath()).getName());
		} else {
			// Above the root: the shared directory, stack and flash partition are cleared before
			// the chooser activity ends.
			ZipChooser.currentDir = null;
			if (ZipChooser.navigationStack.size() != 0)
				ZipChooser.navigationStack.clear();
			ZipChooser.currentDir = null;
			ZipChooser.flashPartition = null;
			chooser.finish();
		}
	}

}
