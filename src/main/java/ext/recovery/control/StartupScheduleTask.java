/*
 * Runnable that calls execute on the activity and then has ExtManager clean up downloads, in that
 * order.
 */
package ext.recovery.control;

final class StartupScheduleTask implements Runnable
{
   
   private RepoTABActivity activity;
   
   
   StartupScheduleTask(RepoTABActivity activity)
   {
      this.activity = activity;
   }
   
   
   public final void run()
   {
      activity.execute();
      ExtManager.cleanDownloads();
   }
   
}
