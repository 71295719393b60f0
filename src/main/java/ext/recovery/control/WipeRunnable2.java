package ext.recovery.control;

final class WipeRunnable2 implements Runnable {
	private WipeClickListener2 parent;

	WipeRunnable2(final WipeClickListener2 parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		this.parent.recovery.dismissDialog();
		// Also drops the pending dialog reference after dismissing.
		Recovery.pendingDialog = null;
	}
}
