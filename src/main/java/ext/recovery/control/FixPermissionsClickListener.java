/*
 * OK on the fix permissions dialog: runs FixPermissionsRunnable with the same one-element stay
 * array handed to the dialog's check box.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class FixPermissionsClickListener implements DialogInterface.OnClickListener {

	Recovery recovery;
	private final boolean[] stay;

	FixPermissionsClickListener(final Recovery parent, final boolean[] stay) {
		this.recovery = parent;
		this.stay = stay;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		new FixPermissionsRunnable(this, this.stay).run();
	}
}
