/*
 * Releases the app wake lock first, then runs the owning handler's chooser again.
 */
package ext.recovery.control;

final class DelayedCheckTask implements Runnable {
    private BackupChooserHandler owner;
    
    DelayedCheckTask(BackupChooserHandler owner) {
        this.owner = owner;
    }
    
    public final void run() {
        AppHelper.releaseWakeLock();
        owner.chooser.execute();
    }
}
