/*
 * Runs when the timezone prompt is declined: it dismisses the prompt and rebuilds the settings
 * tabs without saving anything.
 */
package ext.recovery.control;

final class TimezoneSkipTask implements Runnable {

	private TimezoneCheckTask parent;

	TimezoneSkipTask(TimezoneCheckTask parent) {
		this.parent = parent;
	}

	public final void run() {
		this.parent.parent.settings.dismissDialog();
		this.parent.parent.settings.getTabHost().clearAllTabs();
		this.parent.parent.settings.setupTabs();
	}
}
