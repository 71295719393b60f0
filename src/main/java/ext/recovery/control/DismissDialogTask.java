/*
 * Given by BackupDeleteTask to its result dialog; when run, it calls execute() on that task's
 * chooser.
 */
package ext.recovery.control;

final class DismissDialogTask implements Runnable {
    private BackupDeleteTask task;

    DismissDialogTask(BackupDeleteTask backupDeleteTask) {
        task = backupDeleteTask;
    }

    @Override
    public final void run() {
        task.chooser.execute();
    }
}
