package ext.recovery.control;

final class DeviceSelectedTask implements Runnable {
	private DeviceRadioClickListener task;

	DeviceSelectedTask(final DeviceRadioClickListener task) {
		this.task = task;
	}

	/**
	 * Only hides the dialog of the owning control.
	 */
	public final void run() {
		this.task.control.hideDialog();
	}
}
