/*
 * Runnable that, when run, only calls execute on the activity it was given at construction.
 */
package ext.recovery.control;

final class ActivityRefreshTask implements Runnable
{
   
   private RepoTABActivity activity;
   
   
   ActivityRefreshTask(RepoTABActivity activity)
   {
      this.activity = activity;
   }
   
   
   public final void run()
   {
      activity.execute();
   }
   
}
