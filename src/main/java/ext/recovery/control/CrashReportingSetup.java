/*
 * Runs after the crash reporting dialog is accepted. It dismisses the dialog, resets Helper,
 * starts the shared crash reporter and enables crash reporting when the force flag or the
 * preference check passes.
 */
package ext.recovery.control;

final class CrashReportingSetup implements Runnable {

	private CrashReportingOkClickListener parent;

	CrashReportingSetup(CrashReportingOkClickListener parent) {
		this.parent = parent;
	}

	public final void run() {
		parent.control.dismissDialog();
		Helper.reset();
		// A failure to start the reporter is swallowed so the enable step below still runs.
		try {
			RecoveryControl.crashReporter.start();
		} catch (Exception e) {
		}
		try {
			if (parent.control.forceCrashReporting || (!RecoveryControl.preferences.getBoolean("app_use_crash_reporting", false) && RecoveryControl.preferences.getBoolean("app_use_crash_reporting", true))) {
				parent.control.enableCrashReporting();
			}
		} catch (Exception e) {
		}
	}
}
