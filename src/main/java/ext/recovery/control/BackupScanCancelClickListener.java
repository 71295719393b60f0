package ext.recovery.control;

import android.content.DialogInterface;

/*------------------------------------------------------------------------------------------------*/
final class BackupScanCancelClickListener implements DialogInterface.OnClickListener {

	/**
	 * The cancel action reaches the chooser through this owner, so it must not be null when a
	 * click arrives.
	 */
	BackupChooserHandler owner = null;
	
	BackupScanCancelClickListener(final BackupChooserHandler owner) {
		this.owner = owner;
	}

	/*------------------------------------------------------------------------------------------------*/
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// The cancel steps run at once on the thread that delivers the click; nothing is posted.
		new BackupScanCancelRunnable(this).run();
	}
}
