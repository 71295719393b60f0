package ext.recovery.control;

import android.content.DialogInterface;

final class BackupCancelListener implements DialogInterface.OnCancelListener {
	private BackupChooserHandler _listener;

    BackupCancelListener(BackupChooserHandler listener) { 
    	this._listener = listener;
    }

    /**
     * Calls execute on the chooser and stops its verify thread, then clears its selection, count
     * and options, releasing the wake lock before hiding progress.
     */
    @Override
	public final void onCancel(DialogInterface dialog) {
		
		_listener.chooser.execute();
		
		_listener.chooser.stopScanThread();
		BackupChooser.fileCount = 0;
		BackupChooser.clearSelection();
		BackupChooser.optionStates = null;

		AppHelper.releaseWakeLock();
		
		_listener.chooser.hideProgress();
    }
}
