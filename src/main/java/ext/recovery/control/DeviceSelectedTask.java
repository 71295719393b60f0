/*
 * Hides the control's current dialog, reaching the control through the radio listener that created
 * this task.
 */
package ext.recovery.control;

final class DeviceSelectedTask implements Runnable {
	private DeviceRadioClickListener listener;

	DeviceSelectedTask(final DeviceRadioClickListener listener) {
		this.listener = listener;
	}

	public final void run() {
		this.listener.control.hideDialog();
	}
}
