package ext.recovery.control;

final class ExistingNameRunnable implements Runnable {
	private RenameClickListener parent;

	ExistingNameRunnable(final RenameClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		// Closes the rename dialog and reports the name clash; nothing is renamed.
		this.parent.activity.execute();
		// The message dialog is stored in BackupChooser.dialog, replacing any earlier reference.
		BackupChooser.dialog = ControlHelper.showMessageDialog(this.parent.activity.listActivity,
				this.parent.activity.getString(R.string.backup_name_exists));
	}
}
