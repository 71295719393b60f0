/*
 * Shows a finished scan's file list in the zip chooser. It installs a new colored adapter, updates
 * the path label when there is a current directory, then dismisses the progress dialog.
 */
package ext.recovery.control;

import java.util.List;

final class ZipListUpdateTask implements Runnable {

	private List files;
	private ZipChooser chooser;

	ZipListUpdateTask(ZipChooser chooser, List files) {
		this.files = null;
		this.chooser = chooser;
		this.files = files;
	}

	public final void run() {
		chooser.adapter = new ColoredListAdapter(chooser, R.layout.colored_list_item, files);
		chooser.setListAdapter(chooser.adapter);

		// The current directory is null after navigating above the root, so the label is updated
		// only when it is set.
		if (ZipChooser.currentDir != null && ZipChooser.currentDir.getName() != null) {
			chooser.pathLabel.setText(chooser.getString(R.string.folder_select_text_current_directory) + " " + ZipChooser.currentDir.getName());
		}

		ZipChooser.dismissProgressDialog(chooser);
	}
}
