package ext.recovery.control;

final class FormatRunnable3 implements Runnable {
	private FormatClickListener3 parent;

	FormatRunnable3(final FormatClickListener3 parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		// Also drops the pending dialog reference after dismissing.
		this.parent.recovery.dismissDialog();
		Recovery.pendingDialog = null;
	}
}
