/*
 * Accept action of the timezone prompt. It saves the default timezone's ID and a set flag in
 * preferences, syncs them to the prop file, and then offers the schedule prompt.
 */
package ext.recovery.control;

import android.content.SharedPreferences;

import java.util.TimeZone;

final class TimezoneSaveTask implements Runnable
{
         
   private TimezoneCheck owner;
   private final Runnable onAccept, onDecline;
   
   
   TimezoneSaveTask(TimezoneCheck owner, Runnable onAccept, Runnable onDecline)
   {
      this.owner = owner;
      this.onAccept = onAccept;
      this.onDecline = onDecline;
   }
   
   public final void run()
   {
      owner.owner.activity.execute();
      
      final TimeZone timezone = TimeZone.getDefault();
      
      SharedPreferences.Editor prefsEditor = owner.owner.activity.preferences.edit();
      
      // The ID is a TimeZone ID string such as "Europe/Berlin". Together with
      // ext_system_timezone_set as true, it makes TimezoneCheck skip the timezone prompt next
      // time.
      prefsEditor.putString("ext_system_timezone", timezone.getID());
      prefsEditor.putBoolean("ext_system_timezone_set", true);
      prefsEditor.commit();
      
      // This runs after commit, so the timezone values are already saved when savePrefsToProp
      // runs. A failure is printed and does not stop the schedule prompt.
      try
      {
         PropSync propSync = ExtManager.getPrefs();
      
         if (propSync == null)
            propSync = new PropSync(RepoTABActivity.dataPool);
         
         propSync.savePrefsToProp();
      }
      catch (final Exception e)
      {
         e.printStackTrace();
      }
      
      // This uses the same condition as ScheduleDialogTask: a non-null build other than "0" and
      // app_schedule equal to 0.
      if (RepoTABActivity.build != null && !RepoTABActivity.build.equals("0"))
      {
         if (owner.owner.activity.preferences.getInt("app_schedule", 0) == 0)
         {
            RepoTABActivity.alertDialog = ControlHelper.createConfirmDialog(
                  owner.owner.activity.getParent(), owner.owner.activity.getString(R.string.app_schedule_update_text),
                  onAccept, onDecline);
            
            RepoTABActivity.alertDialog.show();
         }
      }
   }
   
}
