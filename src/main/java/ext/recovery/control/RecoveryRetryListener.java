/*
 * Button listener for the retry dialog built by RepoProgressHandler. Each click runs a new
 * RepoRetryTask on the calling thread, and that task reaches the activity through this owner
 * field.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class RecoveryRetryListener implements DialogInterface.OnClickListener
{
   
   RepoProgressHandler owner;
   
   
   RecoveryRetryListener(RepoProgressHandler owner)
   {
      this.owner = owner;
   }
   
   
   public final void onClick(DialogInterface dialog, int id)
   {
      new RepoRetryTask(this).run();
   }
   
}
