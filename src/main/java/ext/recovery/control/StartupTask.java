/*
 * Runnable that calls execute on the activity and then starts the recovery download through
 * startRecoveryDownload.
 */
package ext.recovery.control;

final class StartupTask implements Runnable
{
   
   private RepoTABActivity activity;
   
   
   StartupTask(RepoTABActivity activity)
   {
      this.activity = activity;
   }
   
   
   public final void run()
   {
      activity.execute();
      activity.startRecoveryDownload();
   }
   
}
