/*
 * Reset action: dismisses the control's dialog, resets the control, and then clears both static
 * prompt flags, promptShown and promptPending.
 */
package ext.recovery.control;

final class RecoveryResetTask implements Runnable
{
   
   private RecoveryControl control;
   
   
   RecoveryResetTask(RecoveryControl control)
   {
      this.control = control;
   }
   
   
   public final void run()
   {
      control.dismissDialog();
      
      control.reset();
      
      RecoveryControl.promptShown = false;
      RecoveryControl.promptPending = false;
   }
   
}
