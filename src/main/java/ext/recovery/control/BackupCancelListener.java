package ext.recovery.control;

import android.content.DialogInterface;

final class BackupCancelListener implements DialogInterface.OnCancelListener {
	private BackupChooserHandler listener;

    BackupCancelListener(BackupChooserHandler listener) { 
    	this.listener = listener;
    }

    /**
     * Calls execute on the chooser and stops its verify thread, then clears its selection, count
     * and options, releasing the wake lock before hiding progress.
     */
    @Override
	public final void onCancel(DialogInterface dialog) {
		
		listener.chooser.execute();
		
		listener.chooser.stopScanThread();
		BackupChooser.fileCount = 0;
		BackupChooser.clearSelection();
		BackupChooser.optionStates = null;

		AppHelper.releaseWakeLock();
		
		listener.chooser.hideProgress();
    }
}
