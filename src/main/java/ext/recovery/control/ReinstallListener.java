/*
 * Runs the chooser's execute() step and then finishes the chooser activity.
 */
package ext.recovery.control;

final class ReinstallListener implements Runnable {

	// ===========================================================
	// Fields
	// ===========================================================

	private FileChooserHandler host;

	// ===========================================================
	// Constructors
	// ===========================================================

	ReinstallListener(final FileChooserHandler host) {
		this.host = host;
	}

	// ===========================================================
	// Implemented Methods
	// ===========================================================

	@Override
	public final void run() {
		// execute() is called before finish(), so its work happens while the activity is still
		// open.
		this.host.chooser.execute();

		// finish theme-selection activity
		this.host.chooser.finish();
	}
}
