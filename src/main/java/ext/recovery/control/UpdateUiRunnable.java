package ext.recovery.control;

final class UpdateUiRunnable implements Runnable {
	private RecoveryControl control;

	UpdateUiRunnable(RecoveryControl control_) {
		control = control_;
	}

	@Override
	public final void run() {
		control.clearPending();
	}
}
