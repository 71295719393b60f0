/*
 * Click listener for whichever dialog button it is attached to; any click calls execute on the
 * activity, and the button id is ignored.
 */
package ext.recovery.control;

import android.content.DialogInterface;

/**
 * Standard DialogInterface.OnClickListener
 */
final class DialogDismissListener implements
      DialogInterface.OnClickListener
{
   
   private RepoTABActivity activity;
   
   
   DialogDismissListener(RepoTABActivity activity)
   {
      this.activity = activity;
   }
   
   
   @Override
   public final void onClick(DialogInterface dialog, int id)
   {
      activity.execute();
   }
   
}
