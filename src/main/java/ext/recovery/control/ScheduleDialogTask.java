/*
 * Decline action of the timezone prompt, which still goes on to offer the schedule prompt. After
 * execute, it shows a confirm dialog that uses the accept and decline tasks given at construction.
 */
package ext.recovery.control;

final class ScheduleDialogTask implements Runnable
{
         
   private TimezoneCheck owner;
   private final Runnable onAccept, onDecline;
   
   
   ScheduleDialogTask(TimezoneCheck owner, Runnable onAccept, Runnable onDecline)
   {
      this.owner = owner;
      this.onAccept = onAccept;
      this.onDecline = onDecline;
   }
   
   
   public final void run()
   {
      owner.owner.activity.execute();
      
      // The prompt appears only for a non-null build other than "0" and when app_schedule is 0,
      // which is also its value when unset; otherwise nothing more happens.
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
