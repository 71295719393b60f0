package ext.recovery.control;

import android.content.DialogInterface;

final class ConfirmClickListener5 implements DialogInterface.OnClickListener {

	Recovery recovery;
	private final boolean[] stateCheckedran;

	ConfirmClickListener5(final Recovery parent, final boolean[] stateCheckedran) {
		this.recovery = parent;
		this.stateCheckedran = stateCheckedran;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Hands over the same array object, so the runnable reads the choices made in the dialog.
		final Runnable threadTmp = new ConfirmRunnable3(this, this.stateCheckedran);
		threadTmp.run();
	}
}
