/*
 * Accept action of the schedule prompt. It calls execute on the activity, reached through the
 * TimezoneCheck and its DeviceSonCheck, and then opens ScheduleSettings with an explicit Intent
 * built on the activity's parent.
 */
package ext.recovery.control;

import android.content.Intent;

final class OpenScheduleSettings implements Runnable
{
   
   private TimezoneCheck owner;
   
   
   OpenScheduleSettings(TimezoneCheck owner)
   {
      this.owner = owner;
   }
   
   
   public final void run()
   {
      owner.owner.activity.execute();
      
      final Intent settings = new Intent(owner.owner.activity
            .getParent(), ScheduleSettings.class);
      
      owner.owner.activity.startActivity(settings);
   }
   
}
