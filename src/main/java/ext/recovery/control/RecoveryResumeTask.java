/*
 * Resume action: clears both prompt flags and dismisses the dialog, then resumes at most one
 * pending operation, checking refresh first, then install, then download.
 */
package ext.recovery.control;

final class RecoveryResumeTask implements Runnable
{
   
   private RecoveryControl control;
   
   
   RecoveryResumeTask(RecoveryControl control)
   {
      this.control = control;
   }
   
   
   public final void run()
   {
      RecoveryControl.promptShown = false;
      RecoveryControl.promptPending = false;
      
      control.dismissDialog();
      
      // Only the first pending flag that is set is examined. If the manager is not ready or its
      // data is not loaded, that flag stays set and nothing runs, so the operation is still
      // pending afterwards.
      if (RecoveryControl.pendingRefresh)
      {
         if (RecoveryControl.app.getManager().isReady())
         {
            RecoveryControl.app.getManager();
            if (ExtManager.isDataLoaded())
            {
               // Each branch clears its pending flag before starting its action.
               RecoveryControl.pendingRefresh = false;
               control.refresh();
            }
         }
      }
      else if (control.pendingInstall)
      {
         if (RecoveryControl.app.getManager().isReady())
         {
            RecoveryControl.app.getManager();
            if (ExtManager.isDataLoaded())
            {
               control.setInstallPending(false);
               control.install();
            }
         }
      }
      else if (control.pendingDownload)
      {
         if (RecoveryControl.app.getManager().isReady())
         {
            RecoveryControl.app.getManager();
            if (ExtManager.isDataLoaded())
            {
               control.setDownloadPending(false);
               // download is called with null as its argument on this path.
               control.download(null);
            }
         }
      }
      
   }
   
}
