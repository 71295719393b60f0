/*
 * Does nothing but dismiss the control activity's dialog.
 */
package ext.recovery.control;

final class RefreshOnly implements Runnable {

	private RecoveryControl control;

	RefreshOnly(RecoveryControl control) {
		this.control = control;
	}

	public final void run() {
		control.dismissDialog();
	}
}
