/*
 * Runs the chooser's execute() step, then opens Themer for a result under request code 0 and
 * points it at the current theme in the tools folder's .tmp directory. An info message about theme
 * editing is shown right after the launch.
 */
package ext.recovery.control;

import android.content.Intent;

final class OpenThemeEditorTask implements Runnable {

	// ===========================================================
	// Fields
	// ===========================================================

	private FileChooserHandler host;

	// ===========================================================
	// Constructors
	// ===========================================================

	OpenThemeEditorTask(final FileChooserHandler host) {
		this.host = host;
	}

	// ===========================================================
	// Implemented Methods
	// ===========================================================

	@Override
	public final void run() {
		// execute() runs before Themer is started, so its work comes first.
		this.host.chooser.execute();

		// start theme selection activity with the current theme location
		final Intent intent = new Intent(this.host.chooser, Themer.class);
		// Themer receives this path through the custom_location extra, e.g.
		// "<tools>/.tmp/currentTheme".
		intent.putExtra("custom_location", ExtManager.getToolsDirectory()
			+ "/.tmp/currentTheme");
		this.host.chooser.startActivityForResult(intent, 0);
		ControlHelper.showInfo(this.host.chooser.context, this.host.chooser.getString(R.string.theme_edit_info));
	}

}
