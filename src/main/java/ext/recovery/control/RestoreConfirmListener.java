/*
 * Dialog click listener that, for any button, runs a RestoreConfirmTask for the stored path on the
 * calling thread; that task reads chooser.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class RestoreConfirmListener implements DialogInterface.OnClickListener {

    BackupChooser chooser;
    private final String path;

    RestoreConfirmListener(BackupChooser backupChooser, String path) {
        chooser = backupChooser;
        this.path = path;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new RestoreConfirmTask(this, path).run();
    }
}
