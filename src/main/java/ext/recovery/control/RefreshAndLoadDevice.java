/*
 * Dismisses the control activity's dialog, then reloads the device through the activity.
 */
package ext.recovery.control;

final class RefreshAndLoadDevice implements Runnable {
	
	private RecoveryControl control;

	RefreshAndLoadDevice(RecoveryControl control) {
		this.control = control;
	}

	public final void run() {
		control.dismissDialog();
		control.loadDevice();
	}
}
