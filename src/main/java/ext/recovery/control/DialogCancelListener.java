/*
 * Cancel listener: whenever the dialog it is attached to is cancelled, it calls execute on the
 * activity given at construction.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class DialogCancelListener implements
      DialogInterface.OnCancelListener
{
   
   private RepoTABActivity activity;
   
   
   DialogCancelListener(RepoTABActivity activity)
   {
      this.activity = activity;
   }
   
   
   @Override
   public final void onCancel(DialogInterface dialog)
   {
      activity.execute();
   }
   
}
