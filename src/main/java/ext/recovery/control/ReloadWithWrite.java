/*
 * Dismisses the control activity's dialog, then asks the activity to reload with write.
 */
package ext.recovery.control;

final class ReloadWithWrite implements Runnable {

	private RecoveryControl control;

	ReloadWithWrite(RecoveryControl control) {
		this.control = control;
	}

	public final void run() {
		control.dismissDialog();
		control.reloadWithWrite();
	}
}
