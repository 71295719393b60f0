package ext.recovery.control;

/**
 * Refreshes the Recovery list each time it is run.
 */
final class RecoveryRefreshRunnable implements Runnable {
	private Recovery recovery;
	RecoveryRefreshRunnable(final Recovery paramRecovery) {
	    this.recovery = paramRecovery;
	}

	@Override
	public final void run() {
	    this.recovery.refreshList();
	  }
	}
