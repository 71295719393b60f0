package ext.recovery.control;

import android.content.DialogInterface;

final class FormatClickListener3 implements DialogInterface.OnClickListener {
	Recovery recovery;

	FormatClickListener3(final Recovery recovery) {
		this.recovery = recovery;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Clears Recovery state first, then closes the dialog through FormatRunnable3 on the same
		// thread.
		Recovery.clearState(this.recovery);
		final Runnable threadTmp = new FormatRunnable3(this);
		threadTmp.run();
	}
}
