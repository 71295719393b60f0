/*
 * Cancel listener that passes every cancel to the static RepoTABActivity.onDialogCancel, whichever
 * dialog was cancelled.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class ExitOnCancelListener implements DialogInterface.OnCancelListener
{
   
   private RepoTABActivity activity;
   
   
   ExitOnCancelListener(RepoTABActivity activity)
   {
      this.activity = activity;
   }
   
   
   @Override
   public final void onCancel(DialogInterface dialog)
   {
      RepoTABActivity.onDialogCancel();
   }
   
}
