package ext.recovery.control;

final class RefreshRunnable implements Runnable {
	private RecoveryControl control;

	RefreshRunnable(RecoveryControl control_) {
		control = control_;
	}

	@Override
	public final void run() {
		control.refresh();
	}
}
