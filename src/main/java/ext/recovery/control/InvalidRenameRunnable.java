package ext.recovery.control;

/**
 * The InvalidNameRunnable of the rename dialog (InvalidNameRunnable itself reports to Recovery).
 */
final class InvalidRenameRunnable implements Runnable {
	private RenameClickListener parent;

	InvalidRenameRunnable(final RenameClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		// Closes the rename dialog and reports the invalid name; nothing is renamed.
		this.parent.activity.execute();
		// Same steps as ExistingNameRunnable with a different message. The new dialog replaces
		// BackupChooser.dialog.
		BackupChooser.dialog = ControlHelper.showMessageDialog(this.parent.activity.listActivity,
				this.parent.activity.getString(R.string.backup_name_invalid));
	}
}
