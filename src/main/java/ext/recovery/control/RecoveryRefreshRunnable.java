/*
 * Runnable that asks the given Recovery activity to refresh its list.
 */
package ext.recovery.control;

final class RecoveryRefreshRunnable implements Runnable {
	private Recovery recovery;
	RecoveryRefreshRunnable(final Recovery recovery) {
	    this.recovery = recovery;
	}

	@Override
	public final void run() {
	    this.recovery.refreshList();
	  }
	}
