package ext.recovery.control;

import android.content.DialogInterface;

final class WipeClickListener2 implements DialogInterface.OnClickListener {
	Recovery recovery;

	WipeClickListener2(final Recovery recovery) {
		this.recovery = recovery;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Clears Recovery state first, then closes the dialog through WipeRunnable2 on the same
		// thread.
		Recovery.clearState(this.recovery);
		final Runnable threadTmp = new WipeRunnable2(this);
		threadTmp.run();
	}
}
