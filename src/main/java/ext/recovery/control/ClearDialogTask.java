/*
 * Runnable that calls the chooser's execute() and then clears the shared static
 * BackupChooser.dialog reference.
 */
package ext.recovery.control;

final class ClearDialogTask implements Runnable {
    private BackupChooser chooser;

    ClearDialogTask(BackupChooser backupChooser) {
        chooser = backupChooser;
    }

    @Override
    public final void run() {
        chooser.execute();
        BackupChooser.dialog = null;
    }
}
