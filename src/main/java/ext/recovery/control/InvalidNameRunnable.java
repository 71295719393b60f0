package ext.recovery.control;

final class InvalidNameRunnable implements Runnable {
	private BackupNameClickListener parent;

	InvalidNameRunnable(final BackupNameClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		// Resets state, closes the dialog and drops the pending one before reporting the invalid
		// name.
		Recovery.clearState(this.parent.recovery);
		this.parent.recovery.dismissDialog();
		Recovery.pendingDialog = null;

		Recovery.showMessage(this.parent.recovery, "Error! This is no valid folder name!", false);
	}
}
