package ext.recovery.control;

final class ConfirmTask2 implements Runnable {
	private ConfirmClickListener3 task;

	ConfirmTask2(final ConfirmClickListener3 task) {
		this.task = task;
	}

	/**
	 * Only hides the dialog.
	 */
	public final void run() {
		this.task.control.hideDialog();
	}
}
