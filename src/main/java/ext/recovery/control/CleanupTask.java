/*
 * Unmounts all backup mounts first, then closes the Recovery menu.
 */
package ext.recovery.control;

final class CleanupTask implements Runnable {
	
	private Recovery recovery;
	
	CleanupTask(Recovery recovery) {
		this.recovery = recovery;
	}

	public final void run() {
		Recovery.backups.unmountAll();
		this.recovery.closeMenu();
	}

}
