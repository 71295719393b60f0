/*
 * Dismisses the control activity's dialog first, then runs the activity's external action.
 */
package ext.recovery.control;

final class ExternalActionTask implements Runnable {

	private RecoveryControl control;

	ExternalActionTask(RecoveryControl control) {
		this.control = control;
	}

	public final void run() {
		control.dismissDialog();
		control.executeExternalAction();
	}
}
