/*
 * Decides whether to put the device question to the user before going on to the timezone step. run
 * releases the wake lock and calls execute on the activity. It then either runs the TimezoneCheck
 * fallback at once or shows a confirm dialog whose accept and decline tasks record the answer and
 * then run that same fallback.
 */
package ext.recovery.control;

final class DeviceSonCheck implements Runnable
{
   
   final RepoTABActivity activity;
   final Runnable fallback;
   
   
   DeviceSonCheck(RepoTABActivity activity)
   {
      this.activity = activity;
      this.fallback = new TimezoneCheck(this);
   }
   
   
   public final void run()
   {
      AppHelper.releaseWakeLock();
      
      activity.execute();
      
      final Runnable acceptTask = new SonAcceptTask(this);
      final Runnable declineTask = new SonDeclineTask(this);
      
      // The dialog appears when the son property contains "true", or when it contains "maybe",
      // isNewer reports true for 1005.0.1 and hasVersion is true; in every other case the question
      // is skipped.
      if (!ExtManager.getDeviceProperty("son").contains("true")
            && !(ExtManager.getDeviceProperty("son").contains("maybe")
                  && ExtManager.isNewer("1005.0.1") && ExtManager.hasVersion()))
      {
         fallback.run();
      }
      else
      {
         RepoTABActivity.alertDialog = ControlHelper.createConfirmDialog(
               activity.getParent(), activity.getString(R.string.app_asks_device_son),
               acceptTask, declineTask);
         RepoTABActivity.alertDialog.show();
      }
   }
   
}
