/*
 * Runs the shared reboot-dialog callback, then asks AppHelper to reboot with the pending command
 * text when one was set.
 */
package ext.recovery.control;

final class RebootRunnable implements Runnable {
	RebootRunnable(final RebootChoiceClickListener listener) {
	}

	@Override
	public final void run() {
		RebootOptionsDialog.activity.execute();
		if (RebootOptionsDialog.pendingText != null) {
			AppHelper.startReboot(RebootOptionsDialog.activity,RebootOptionsDialog.pendingText);
		}
	}
}
