/*
 * Hides the current dialog, then reloads the devices for the control held by the ControlHolder.
 */
package ext.recovery.control;

final class RecoveryRefreshTask implements Runnable {
	private ControlHolder holder;

	RecoveryRefreshTask(final ControlHolder holder) {
		this.holder = holder;
	}

	public final void run() {
		holder.control.hideDialog();
		RecoveryControl.reloadDevices(holder.control);
	}
}
