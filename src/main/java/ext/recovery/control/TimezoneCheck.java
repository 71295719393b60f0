/*
 * Second step after the device question. It syncs preferences to the prop file, may prompt for the
 * timezone or an update schedule, and then releases the wake lock. Accepting the timezone prompt
 * runs TimezoneSaveTask and declining runs ScheduleDialogTask. Both lead to the same schedule
 * prompt, whose accept opens ScheduleSettings and whose decline only calls execute.
 */
package ext.recovery.control;

import java.util.TimeZone;

final class TimezoneCheck implements Runnable
{
   
   final DeviceSonCheck owner;
   
   
   TimezoneCheck(DeviceSonCheck owner)
   {
      this.owner = owner;
   }
   
   
   public final void run()
   {
      owner.activity.execute();
      
      // save preferences in prop file
      try
      {
         // The manager's PropSync is used when there is one, otherwise a new one over dataPool.
         // Any exception is printed and the check continues.
         PropSync pMan = ExtManager.getPrefs();
      
         if (pMan == null)
            pMan = new PropSync(RepoTABActivity.dataPool);
         
         pMan.savePrefsToProp();
      }
      catch (final Exception e)
      {
         e.printStackTrace();
      }
      
      final Runnable openScheduleTask = new OpenScheduleSettings(this);
      final Runnable declineTask = new ScheduleDeclineTask(this);
      
      final Runnable timezoneSaveTask = new TimezoneSaveTask(this, 
            openScheduleTask, declineTask);
      final Runnable scheduleDialogTask = new ScheduleDialogTask(this, 
            openScheduleTask, declineTask);
      
      // Nothing is prompted unless isNewer reports true for 1003.4.0 and hasVersion is true.
      if (ExtManager.isNewer("1003.4.0") && ExtManager.hasVersion() == true)
      {
         // A saved timezone ID together with the set flag means the timezone step is done, so only
         // the schedule prompt can appear, and only when app_schedule is 0 and build is not "0".
         if (owner.activity.preferences.getString("ext_system_timezone", null) != null
               && owner.activity.preferences.getBoolean("ext_system_timezone_set", false) == true)
         {
            if (owner.activity.preferences.getInt("app_schedule", 0) == 0 
                  && !RepoTABActivity.build.equals("0"))
            {
               RepoTABActivity.alertDialog = ControlHelper.createConfirmDialog(
                     owner.activity.getParent(), owner.activity.getString(R.string.app_schedule_update_text),
                     openScheduleTask, declineTask);
               
               RepoTABActivity.alertDialog.show();
            }
         }
         else
         {
            TimeZone.getDefault();
            
            RepoTABActivity.alertDialog = ControlHelper.createConfirmDialog(
                  owner.activity.getParent(),
                  owner.activity.getString(R.string.app_timezone_string_log),
                  timezoneSaveTask, scheduleDialogTask);
            
            RepoTABActivity.alertDialog.show();
         }
      }
      
      // The wake lock is released on every path, even while a prompt is still open.
      AppHelper.releaseWakeLock();
   }
   
}
