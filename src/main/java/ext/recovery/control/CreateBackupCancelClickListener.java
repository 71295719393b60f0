package ext.recovery.control;

import android.content.DialogInterface;

/**
 * Only the Recovery is held. CreateBackupCancelRunnable reads it through this.recovery.
 */
final class CreateBackupCancelClickListener implements DialogInterface.OnClickListener {
	Recovery recovery;

	CreateBackupCancelClickListener(final Recovery recovery) {
		this.recovery = recovery;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Clears Recovery state first, then closes the dialog through CreateBackupCancelRunnable on the same
		// thread.
		Recovery.clearState(this.recovery);
		new CreateBackupCancelRunnable(this).run();
	}
}
