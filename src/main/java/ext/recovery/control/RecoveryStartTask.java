/*
 * Start action: sets the static startConfirmed flag first, so the flag is already true when the
 * dialog is dismissed and start runs.
 */
package ext.recovery.control;

final class RecoveryStartTask implements Runnable
{
   
   private RecoveryControl control;
   
   
   RecoveryStartTask(RecoveryControl control)
   {
      this.control = control;
   }
   
   
   public final void run()
   {
      RecoveryControl.startConfirmed = true;
      
      control.dismissDialog();
      control.start();
   }
   
}
