/*
 * Puts a freshly built item list into a FileChooser: it installs a new ColoredListAdapter over the
 * items, titles the view with the select label and the current directory name, and dismisses the
 * chooser's dialogs.
 */
package ext.recovery.control;

import java.util.List;

final class FileChooserUpdateRunnable implements Runnable {
	private FileChooser chooser;
	private List items = null;

	FileChooserUpdateRunnable(final FileChooser chooser, final List items) {
		this.chooser = chooser;
		this.items = items;
	}

	@Override
	public final void run() {
		// refresh list
		this.chooser.adapter= new ColoredListAdapter(this.chooser, R.layout.list_masked_entry, this.items);
		this.chooser.setListAdapter(this.chooser.adapter);
		// update current path label
		if (FileChooser.currentDir != null && FileChooser.currentDir.getName() != null) {
			// Runs only when FileChooser.currentDir and its name are both non-null; otherwise the
			// earlier title stays, e.g. "Select sdcard" for a folder named sdcard.
			this.chooser.titleView.setText(this.chooser.getString(R.string.select) + " " + FileChooser.currentDir.getName());
		}
		// hide dialog
		FileChooser.dismissDialogs();
	}
}
