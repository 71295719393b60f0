package ext.recovery.control;

final class ExitDeclineTask implements Runnable {
	private ExitDeclineClickListener task;

	ExitDeclineTask(final ExitDeclineClickListener task) {
		this.task = task;
	}

	/**
	 * Only hides the dialog.
	 */
	public final void run() {
		this.task.control.hideDialog();
	}
}
