package ext.recovery.control;

import android.content.DialogInterface;

final class BackupCancelListener implements DialogInterface.OnCancelListener {
	private BackupChooserHandler handler;

    BackupCancelListener(BackupChooserHandler handler) { 
    	this.handler = handler;
    }

    /**
     * Calls execute on the chooser and stops its verify thread, then clears its selection, count
     * and options, releasing the wake lock before hiding progress.
     */
    @Override
	public final void onCancel(DialogInterface dialog) {
		
		handler.chooser.execute();
		
		handler.chooser.stopScanThread();
		BackupChooser.fileCount = 0;
		BackupChooser.clearSelection();
		BackupChooser.optionStates = null;

		AppHelper.releaseWakeLock();
		
		handler.chooser.hideProgress();
    }
}
