/*
 * Closes the dialog, queues fix permissions in Recovery's static script, adds a finish when
 * stay[0] is set, then reloads the options and the action list.
 */
package ext.recovery.control;

final class FixPermissionsRunnable implements Runnable {
	private FixPermissionsClickListener parent;
	private final boolean[] stay;

	FixPermissionsRunnable(final FixPermissionsClickListener parent, final boolean[] stay) {
		this.parent = parent;
		this.stay = stay;
	}

	@Override
	public final void run() {
		this.parent.recovery.dismissDialog();

		Recovery.script.addFixPermissions();
		if (this.stay[0]) {
			Recovery.script.addFinish();
		}
		// update state
		this.parent.recovery.reloadState();
	}
}
