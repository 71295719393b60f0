package ext.recovery.control;

import android.content.DialogInterface;

final class BackupCancelListener implements DialogInterface.OnCancelListener {
	private BackupChooserHandler _listener;

    BackupCancelListener(BackupChooserHandler listener) { 
    	this._listener = listener;
    }

    /**
     * Calls execute on the chooser, then clears its selection, count and options, releasing the
     * wake lock before hiding progress.
     */
    @Override
	public final void onCancel(DialogInterface dialog) {
		
		_listener.chooser.execute();
		
		BackupChooser.resetState(_listener.chooser);
		BackupChooser.setFileCount(0);
		BackupChooser.setSelectedBackup(null);
		BackupChooser.setOptionStates(null);

		AppHelper.releaseWakeLock();
		
		_listener.chooser.hideProgress();
    }
}
