/*
 * Adds a backup for the stored path to the script item, then dismisses the control activity's
 * dialog through the parent listener.
 */
package ext.recovery.control;

final class ApplyItemTask implements Runnable {

	private ApplyClickListener parent;
	private final RecoveryScript item;
	private final String path;

	ApplyItemTask(ApplyClickListener parent, RecoveryScript item, String path) {
		this.parent = parent;
		this.item = item;
		this.path = path;
	}

	public final void run() {
		item.addBackup(path);
		parent.control.dismissDialog();
	}
}
