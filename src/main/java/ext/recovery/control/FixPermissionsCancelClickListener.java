package ext.recovery.control;

import android.content.DialogInterface;

/**
 * Cancel of the fix-permissions dialog: nothing is queued. FixPermissionsCancelRunnable reads
 * recovery from here.
 */
final class FixPermissionsCancelClickListener implements DialogInterface.OnClickListener {
	Recovery recovery;

	FixPermissionsCancelClickListener(final Recovery recovery) {
		this.recovery = recovery;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Clears Recovery state first, then closes the dialog through FixPermissionsCancelRunnable on the same
		// thread.
		Recovery.clearState(this.recovery);
		new FixPermissionsCancelRunnable(this).run();
	}
}
