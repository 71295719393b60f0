package ext.recovery.control;

import android.content.DialogInterface;

/**
 * Dialog click listener whose click does nothing, so the dialog's default dismissal is its only
 * effect.
 */
final class EmptyClickListener implements DialogInterface.OnClickListener
{
   EmptyClickListener(ShowInfoDialogListener owner)
   {}
   
   
   public final void onClick(DialogInterface dialog, int id)
   {
      // stub
   }
}
