/*
 * Starts a BootTask with mode byte 0, passing "boot" and the boot image path from RecoveryScript
 * as its two string arguments.
 */
package ext.recovery.control;

final class BootBackupRunnable implements Runnable {
	private Recovery recovery;
	BootBackupRunnable(final Recovery recovery) {
	    this.recovery = recovery;
	}

	@Override
	public final void run() {
	  	final BootTask boot = new BootTask(this.recovery, (byte) 0);
		boot.execute(new String[] {"boot",  RecoveryScript.getBootImagePath()});
	  }
	}
