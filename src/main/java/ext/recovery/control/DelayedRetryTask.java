/*
 * Releases the app wake lock first, then runs the owning handler's chooser again.
 */
package ext.recovery.control;

final class DelayedRetryTask implements Runnable {
    private BackupChooserHandler owner;
    
    DelayedRetryTask(BackupChooserHandler owner) {
        this.owner = owner;
    }
    
    public final void run() {
        AppHelper.releaseWakeLock();
        owner.chooser.execute();
    }
}
