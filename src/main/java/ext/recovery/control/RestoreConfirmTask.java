/*
 * Writes a checksum file after confirmation: it calls the chooser's execute() and prepareVerify(),
 * then has FileHelper write the checksum for the path from BackupChooser.fileInfoMap. On success,
 * a dialog that can't be cancelled runs BackupRefreshTask from its OK button; on failure, it runs
 * BackupRefreshOnlyTask through RunOnClickListenerAlt. The dialog is kept in BackupChooser.dialog.
 */
package ext.recovery.control;

import android.app.AlertDialog;

final class RestoreConfirmTask implements Runnable {

    final RestoreConfirmListener listener;
    private final String path;

    RestoreConfirmTask(RestoreConfirmListener confirmListener, String path) {
        listener = confirmListener;
        this.path = path;
    }

    @Override
    public final void run() {
        listener.chooser.execute();

        listener.chooser.prepareVerify();

        final BackupRefreshTask successRefresh = new BackupRefreshTask(this);
        final BackupRefreshOnlyTask failureRefresh = new BackupRefreshOnlyTask(this);

        if (FileHelper.writeChecksumFile(path, BackupChooser.fileInfoMap)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(listener.chooser.listActivity);
            builder.setMessage(listener.chooser.getString(R.string.backup_verify_write_success))
                    .setCancelable(false)
                    .setPositiveButton("OK", new RunOnClickListener(this, successRefresh));
            BackupChooser.dialog = builder.create();
            BackupChooser.dialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(listener.chooser.listActivity);
            builder.setMessage(listener.chooser.getString(R.string.backup_verify_failed))
                    .setCancelable(false)
                    .setPositiveButton("OK", new RunOnClickListenerAlt(this, failureRefresh));
            BackupChooser.dialog = builder.create();
            BackupChooser.dialog.show();
        }

        // Reset the chooser's selection state
        BackupChooser.fileCount = 0;
        // The map and the pending list are cleared on both outcomes after show() returns, so a
        // dialog button, which runs later, always finds these fields null.
        BackupChooser.fileInfoMap = null;
        BackupChooser.pendingFiles = null;
    }
}
