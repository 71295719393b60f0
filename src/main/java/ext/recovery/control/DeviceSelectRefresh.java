/*
 * Dismisses the control activity's dialog once DeviceSelectListener has handled a selection.
 */
package ext.recovery.control;

final class DeviceSelectRefresh implements Runnable {

	private DeviceSelectListener parent;

	DeviceSelectRefresh(DeviceSelectListener listener) {
		parent = listener;
	}

	public final void run() {
		parent.control.dismissDialog();
	}
}
