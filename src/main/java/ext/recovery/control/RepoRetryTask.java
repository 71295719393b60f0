/*
 * Retry action from the warning dialog: calls execute on the handler's activity, then
 * saveRecovery(false).
 */
package ext.recovery.control;

final class RepoRetryTask implements Runnable
{
   private RecoveryRetryListener owner;
   
   
   RepoRetryTask(RecoveryRetryListener owner)
   {
      this.owner = owner;
   }
   
   
   public final void run()
   {
      owner.owner.activity.execute();
      owner.owner.activity.saveRecovery(false);
   }
   
}
