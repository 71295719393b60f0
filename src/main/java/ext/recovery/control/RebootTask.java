/*
 * Closes the menu. With rebootNow true it calls finishAction; otherwise it unmounts all backups
 * and starts a plain reboot through AppHelper.
 */
package ext.recovery.control;

final class RebootTask implements Runnable {

	private Recovery recovery;
	private final boolean rebootNow;

	RebootTask(Recovery recovery, boolean rebootNow) {
		this.recovery = recovery;
		this.rebootNow = rebootNow;
	}

	public final void run() {
		this.recovery.closeMenu();
		if (this.rebootNow) {
			this.recovery.finishAction();
		} else {
			Recovery.backups.unmountAll();
			AppHelper.startReboot(this.recovery, "reboot");
		}
	}

}
