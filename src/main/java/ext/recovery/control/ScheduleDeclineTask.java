package ext.recovery.control;

/**
 * Decline action of the schedule prompt; it only calls execute on the activity reached through the
 * TimezoneCheck.
 */
final class ScheduleDeclineTask implements Runnable
{
   private TimezoneCheck owner;
   
   
   ScheduleDeclineTask(TimezoneCheck owner)
   {
      this.owner = owner;
   }
   
   
   public final void run()
   {
      owner.owner.activity.execute();
   }
   
}
