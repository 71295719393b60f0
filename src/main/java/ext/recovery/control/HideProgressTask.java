package ext.recovery.control;

/**
 * Decline action for the schedule offer; it only refreshes the activity.
 */
final class HideProgressTask implements Runnable
{
   private TimezoneCheck owner;
   
   
   HideProgressTask(TimezoneCheck owner)
   {
      this.owner = owner;
   }
   
   
   public final void run()
   {
      owner.owner.activity.execute();
   }
   
}
