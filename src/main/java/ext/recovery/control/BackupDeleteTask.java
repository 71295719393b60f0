/*
 * Runs a backup deletion: it calls the chooser's execute(), clears the shared
 * BackupChooser.dialog, deletes the path recursively, and then shows a success or an error dialog
 * whose action is a DismissDialogTask. Volumes are detected again only after a successful delete.
 */
package ext.recovery.control;

import java.io.File;

final class BackupDeleteTask implements Runnable {

    final BackupChooser chooser;

    private final String path;
    private final String newPath;

    BackupDeleteTask(BackupChooser backupChooser, String path, String newPath) {
        this.chooser = backupChooser;
        this.path = path;
        this.newPath = newPath;
    }

    @Override
    public final void run() {
        chooser.execute();
        BackupChooser.dialog = null;

        final DismissDialogTask dismiss = new DismissDialogTask(this);

        if (ControlHelper.deleteRecursive(new File(path))) {
            BackupChooser.dialog = ControlHelper.createPositiveDialog(chooser.listActivity,
                    chooser.getString(R.string.backup_delete_success), dismiss);
            BackupChooser.dialog.show();
            SysInterface.detectVolumes();
        } else {
            BackupChooser.dialog = ControlHelper.createPositiveDialog(
                            chooser.listActivity, "Error deleting that backup!", dismiss);
            BackupChooser.dialog.show();
        }

        // The list is reloaded on both outcomes, from newPath and not from the deleted path.
        chooser.backupDir = new File(newPath);
        chooser.loadBackups();
    }
}
