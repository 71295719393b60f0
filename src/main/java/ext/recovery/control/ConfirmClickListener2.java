package ext.recovery.control;

import android.content.DialogInterface;

/**
 * Confirms the wipe. It passes the same items and checked arrays on, so the wipe sees the current
 * choices.
 */
final class ConfirmClickListener2 implements
		DialogInterface.OnClickListener {

	Recovery recovery;
	private final CharSequence[] items;
	private final boolean[] checked;

	ConfirmClickListener2(Recovery paramRecovery,
			CharSequence[] paramArrayOfCharSequence,
			boolean[] paramArrayOfBoolean) {
		this.recovery = paramRecovery;
		this.items = paramArrayOfCharSequence;
		this.checked = paramArrayOfBoolean;
	}

	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		// The task is run directly on the UI thread, not posted.
		ConfirmTask localConfirmTask = new ConfirmTask(this, this.items,
				this.checked);
		localConfirmTask.run();
	}

}
