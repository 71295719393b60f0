/*
 * Its only action is to dismiss the control activity's dialog.
 */
package ext.recovery.control;

final class RefreshTask implements Runnable {

	private RecoveryControl control;

	RefreshTask(RecoveryControl control) {
		this.control = control;
	}

	public final void run() {
		control.dismissDialog();
	}

}
