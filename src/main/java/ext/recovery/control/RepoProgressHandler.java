/*
 * Handler that turns progress and result messages from worker threads into dialogs. Built with the
 * no-argument constructor, it runs on the looper of the thread that created it. The what code of
 * each message picks a case. That case builds or reuses the activity's shared progressDialog,
 * updates it, or replaces it with a toast, a message or an alert. The cases share static
 * RepoTABActivity state (busy, downloadMode, checkedUpdate, alertDialog), and the fields at the
 * end keep the last title, message and maximum. The error cases drive a retry loop by raising
 * downloadMode and restarting the download, and many final cases release the wake lock.
 */
package ext.recovery.control;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Progress handler class
 */
public final class RepoProgressHandler extends Handler
{
   
   RepoTABActivity activity;
   
   
   /**
    * title, message and itemName start as empty strings, so they are never null before the first
    * message arrives.
    */
   public RepoProgressHandler(RepoTABActivity activity)
   {
      this.activity = activity;
      
      progressMax = 0;
      title = "";
      message = "";
      itemName = "";
      progressValue = 0;
   }
   
   
   @Override
   public final void handleMessage(final Message msg)
   {
      // msg.what holds a string resource ID; arg1 carries a maximum, a progress value or a try
      // count depending on the case, and obj holds an optional text.
      // DownloadThread (download_*) and RecoveryImageThread (recovery_progress_*) send their own
      // codes; each is handled by the case whose label it stands with.
      switch (msg.what)
      {
         
         case R.string.download_started:
         case R.string.progress_started:
            // download is started, prepare GUI
            if (msg.obj != null && msg.obj instanceof String)
            {
               // Here arg1 is the number of steps the horizontal bar counts up to.
               progressMax = msg.arg1;
               
               progressMax = msg.arg1;
               itemName = (String)msg.obj;
               title = activity.ownerActivity
                     .getString(R.string.progress_updating);
               this.message = activity.ownerActivity
                     .getString(R.string.progress_downloading);
               // e.g. obj "boot.img" gives the progress_downloading text followed by " boot.img".
               this.message += " " + itemName;
               
               // dismissProgress is called before the field is overwritten, while the old dialog
               // is still reachable through it.
               activity.dismissProgress();
               
               activity.progressDialog = new ProgressDialog(
                     activity.ownerActivity);
               activity.progressDialog.setTitle(title);
               activity.progressDialog.setMessage(this.message);
               activity.progressDialog
                     .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
               activity.progressDialog.setProgress(0);
               activity.progressDialog.setMax(progressMax);
               
               // The message targets this handler, so cancelling the dialog brings control back to
               // the progress_cancelled case below.
               cancelMessage = obtainMessage(
                     R.string.progress_cancelled);
               activity.progressDialog.setCancelMessage(cancelMessage);
               // The back key can cancel the dialog and send cancelMessage, but a touch outside it
               // cannot.
               activity.progressDialog.setCancelable(true);
               activity.progressDialog.setCanceledOnTouchOutside(false);
               
               activity.progressDialog.show();
            }
            
            break;
         
         
         case R.string.download_progress_status:
         case R.string.recovery_progress_deploy_init:
         case R.string.progress_start_preparing:
            // Shared by the download status, deploy init and preparing codes; without a String in
            // obj nothing is shown.
            if (msg.obj != null && msg.obj instanceof String)
            {
               String dataName = (String)msg.obj;
               // Names longer than 16 characters are cut to their first 15 and given "...", e.g. a
               // 20-character name becomes 15 characters plus "..." (18 in all); a name of exactly
               // 16 characters is kept whole.
               if (dataName.length() > 16)
               {
                  dataName = dataName.substring(0, 15);
                  dataName += "...";
               }
               
               title = activity.getString(R.string.progress_preparing_title);
               
               message = activity.getString(R.string.progress_preparing);
               message += " " + dataName;
               
               if (activity.progressDialog != null)
                  activity.dismissProgress();
               
               activity.progressDialog = new ProgressDialog(
                     activity.ownerActivity);
               activity.progressDialog.setTitle(title);
               activity.progressDialog.setMessage(message);
               activity.progressDialog
                     .setProgressStyle(ProgressDialog.STYLE_SPINNER);
               // This is an indeterminate spinner with no maximum. setCancelable is not called, so
               // the Dialog default lets the back key cancel it, which sends cancelMessage.
               activity.progressDialog.setIndeterminate(true);
               
               cancelMessage = obtainMessage(
                     R.string.progress_cancelled);
               activity.progressDialog.setCancelMessage(cancelMessage);
               activity.progressDialog.setCanceledOnTouchOutside(false);
               
               activity.progressDialog.show();
            }
            
            break;
         
         
         case R.string.download_progress:
         case R.string.recovery_progress_deploy_down:
         case R.string.progress_ongoing:
            // continue download
            progressValue = msg.arg1;
            
            // This case reads and writes the progressDialog of ownerActivity, whereas most other
            // cases use activity.progressDialog.
            if (activity.ownerActivity.progressDialog == null)
            {
               if (msg.obj != null && msg.obj instanceof String)
               {
                  // When the dialog is built here, arg1 becomes both the maximum and, below, the
                  // current progress; e.g. arg1 40 gives max 40 and progress 40.
                  progressMax = msg.arg1;
                  
                  itemName = (String)msg.obj;
                  title = activity.ownerActivity
                        .getString(R.string.progress_updating);
                  this.message = activity.ownerActivity
                        .getString(R.string.progress_downloading);
                  this.message += " " + itemName;
                  
                  activity.ownerActivity.progressDialog = new ProgressDialog(
                        activity.ownerActivity);
                  activity.ownerActivity.progressDialog.setTitle(title);
                  activity.ownerActivity.progressDialog
                        .setMessage(this.message);
                  activity.ownerActivity.progressDialog
                        .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                  activity.ownerActivity.progressDialog.setProgress(0);
                  activity.ownerActivity.progressDialog.setMax(progressMax);
                  
                  cancelMessage = obtainMessage(
                        R.string.progress_cancelled);
                  activity.ownerActivity.progressDialog
                        .setCancelMessage(cancelMessage);
                  activity.ownerActivity.progressDialog.setCancelable(true);
                  activity.progressDialog.setCanceledOnTouchOutside(false);
                  
                  activity.ownerActivity.progressDialog.show();
               }
            }
            
            // Only the bar position changes on later updates; the maximum, title and message stay
            // as they were when the dialog was built.
            if (activity.ownerActivity.progressDialog != null)
               activity.ownerActivity.progressDialog
                     .setProgress(progressValue);
            
            break;

         
         case R.string.download_unpacking:
         case R.string.download_send_file:
         case R.string.download_option_theme:
         case R.string.recovery_progress_util_themeclean:
         case R.string.recovery_progress_util_invalidctheme:
         case R.string.progress_initializing:
            // Shared by the unpacking, send-file, theme and initializing codes. An existing dialog
            // is reused, keeping its message, and is restyled as a non-cancelable indeterminate
            // spinner.
            title = activity.getString(R.string.progress_initializing);
            
            progressMax = msg.arg1;
            
            if (activity.progressDialog == null)
            {
               activity.dismissProgress();
               activity.progressDialog = new ProgressDialog(
                     activity.ownerActivity);
            }
            
            activity.progressDialog.setTitle(title);
            // Progress and maximum both take arg1; the spinner style set next does not draw them.
            activity.progressDialog.setProgress(progressMax);
            activity.progressDialog.setMax(progressMax);
            activity.progressDialog
                  .setProgressStyle(ProgressDialog.STYLE_SPINNER);
            activity.progressDialog.setIndeterminate(true);
            // With cancelling off, a cancelMessage left by an earlier case cannot fire during this
            // step.
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.setCanceledOnTouchOutside(false);
            
            activity.progressDialog.show();
            
            break;
            
            
         case R.string.progress_get_feed:
            // feed could not be fetched while busy, otherwise show progress
            if (RepoTABActivity.busy == true)
            {
               String errorString = ""; // in case there is no supplied argument
               
               if (msg.obj != null && msg.obj instanceof String)
               {
                  errorString = msg.obj.toString();
               }
               
               // The shared static dismissAction is read before the progress dialog closes and is
               // handed to the alert as its action.
               final Runnable retryTask = RepoTABActivity.dismissAction;
               
               activity.dismissProgress();
               
               // e.g. obj "timeout" gives the error_could_not_get_feed text, a space and
               // "timeout"; with no String in obj the text ends in a single space.
               RepoTABActivity.alertDialog = ControlHelper.createPositiveDialog(
                     activity.getParent(),
                     activity.getString(R.string.error_could_not_get_feed)
                     + " "
                     + errorString,
                     retryTask);
               
               RepoTABActivity.alertDialog.show();
            }
            else
            {
               // When not busy this builds the same fresh, non-cancelable spinner as the filtering
               // case.
               title = activity.getString(R.string.progress_get_feed);
               
               progressMax = msg.arg1;
               
               if (activity.progressDialog != null)
                  activity.dismissProgress();
               
               activity.progressDialog = new ProgressDialog(
                     activity.ownerActivity);
               activity.progressDialog.setTitle(title);
               activity.progressDialog.setProgress(progressMax);
               activity.progressDialog.setMax(progressMax);
               activity.progressDialog
                     .setProgressStyle(ProgressDialog.STYLE_SPINNER);
               activity.progressDialog.setIndeterminate(true);
               activity.progressDialog.setCancelable(false);
               activity.progressDialog.setCanceledOnTouchOutside(false);
               
               activity.progressDialog.show();
            }
            
            break;
            
            
         case R.string.progress_cancelled:
            // Download cancelled from progressDialog
            
            if (RepoTABActivity.downloadThread != null)
               RepoTABActivity.downloadThread.interrupt();
            
            // stopDownload runs whether or not a download thread was there to interrupt, and this
            // case is reached both from a dialog's cancelMessage and from any sender of this code.
            RepoTABActivity.stopDownload();
            
            RepoTABActivity.checkedUpdate = false;
            
            activity.dismissProgress();
            
            activity.showToast(
                  activity.getString(R.string.progress_cancelled));
            
            // The wake lock is released last, after the toast, since the run ends here.
            AppHelper.releaseWakeLock();
            
            break;
            
            
         case R.string.download_md5_mismatch:
         case R.string.download_no_image:
         case R.string.download_invalid:
         case R.string.progress_retry_completed:
            // retry up to four times before giving up
            activity.dismissProgress();
            
            // An optional String in obj is shown as a toast before the retry dialog appears.
            if (msg.obj != null && msg.obj instanceof String)
            {
               final String name = (String)msg.obj;
               
               activity.showToast(name);
            }
            
            // downloadMode counts the retries already made. Values 0 to 3 start another attempt
            // and raise it by one, so a failure at 3 still retries and the next failure, at 4,
            // gives up. The dialog shows downloadMode + 1, e.g. 1 on the first retry.
            if (RepoTABActivity.downloadMode < 4)
            {
               if (activity.progressDialog != null)
                  activity.dismissProgress();
               
               activity.progressDialog = new ProgressDialog(
                     activity.ownerActivity);
               activity.progressDialog
                     .setTitle(activity.ownerActivity
                           .getString(R.string.download_finished_title));
               activity.progressDialog.setMessage(activity.ownerActivity
                     .getString(R.string.download_finished_text) +
                     " " + String.valueOf(RepoTABActivity.downloadMode + 1));
               activity.progressDialog
                     .setProgressStyle(ProgressDialog.STYLE_SPINNER);
               activity.progressDialog.setIndeterminate(true);
               
               // This dialog stays cancelable by the Dialog default, so the user can stop the
               // retry and land in progress_cancelled.
               cancelMessage = obtainMessage(
                     R.string.progress_cancelled);
               activity.progressDialog.setCancelMessage(cancelMessage);
               activity.progressDialog.setCanceledOnTouchOutside(false);
               
               activity.progressDialog.show();
               
               // It is raised after the text is built, so retryDownload receives the same number
               // the dialog shows.
               RepoTABActivity.downloadMode++;
               
               // A busy run, which is a plain download, restarts the whole download; otherwise
               // retryDownload is told which attempt this is.
               if (RepoTABActivity.busy == true)
               {
                  activity.startDownload();
               }
               else
               {
                  activity.retryDownload(RepoTABActivity.downloadMode);
               }
               
            }
            else
            {
               // reset download mode
               RepoTABActivity.downloadMode = 0;
               
               // Once the retries are used up, all state returns to idle: downloadMode 0, the
               // download stopped, busy and checkedUpdate false, and the wake lock released.
               RepoTABActivity.stopDownload();
               
               RepoTABActivity.busy = false;
               
               RepoTABActivity.checkedUpdate = false;
               
               AppHelper.releaseWakeLock();
            }
            
            break;
            
            
         // Unlike the matching and installing cases, which reuse an existing dialog, this always
         // replaces it with a fresh non-cancelable spinner whose title is
         // progress_filtering_builds.
         case R.string.download_zipping:
         case R.string.progress_filtering_builds:
            title = activity.getString(R.string.progress_filtering_builds);
            
            progressMax = msg.arg1;
            
            if (activity.progressDialog != null)
               activity.dismissProgress();
            
            activity.progressDialog = new ProgressDialog(
                  activity.ownerActivity);
            activity.progressDialog.setTitle(title);
            activity.progressDialog.setProgress(progressMax);
            activity.progressDialog.setMax(progressMax);
            activity.progressDialog
                  .setProgressStyle(ProgressDialog.STYLE_SPINNER);
            activity.progressDialog.setIndeterminate(true);
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.setCanceledOnTouchOutside(false);
            
            activity.progressDialog.show();
            
            break;
            
            
         // This reuses the current dialog and its message, retitling it progress_matching; a new
         // dialog is created only when the field is null.
         case R.string.download_send_md5:
         case R.string.progress_matching:
            title = activity.getString(R.string.progress_matching);
            
            progressMax = msg.arg1;
            
            if (activity.progressDialog == null)
            {
               activity.dismissProgress();
               activity.progressDialog = new ProgressDialog(
                     activity.ownerActivity);
            }
            
            activity.progressDialog.setTitle(title);
            activity.progressDialog.setProgress(progressMax);
            activity.progressDialog.setMax(progressMax);
            activity.progressDialog
                  .setProgressStyle(ProgressDialog.STYLE_SPINNER);
            activity.progressDialog.setIndeterminate(true);
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.setCanceledOnTouchOutside(false);
            
            activity.progressDialog.show();
            
            break;
            
            
         // Shared by the flash action, deploy message and installing codes; it reuses or creates
         // the dialog just as the matching case does.
         case R.string.download_flash_action:
         case R.string.recovery_progress_deploy_msg:
         case R.string.progress_installing:
            title = activity.getString(R.string.progress_installing);
            
            progressMax = msg.arg1;
            
            if (activity.progressDialog == null)
            {
               activity.dismissProgress();
               activity.progressDialog = new ProgressDialog(
                     activity.ownerActivity);
            }
            
            activity.progressDialog.setTitle(title);
            activity.progressDialog.setProgress(progressMax);
            activity.progressDialog.setMax(progressMax);
            activity.progressDialog
                  .setProgressStyle(ProgressDialog.STYLE_SPINNER);
            activity.progressDialog.setIndeterminate(true);
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.setCanceledOnTouchOutside(false);
            
            activity.progressDialog.show();
            
            break;
            
            
         case R.string.download_md5_success:
         case R.string.download_verify_flash_image:
         case R.string.progress_invalid:
            // Only the title and flags change here; on a reused dialog the style, message and
            // maximum stay as before.
            title = activity.getString(R.string.progress_invalid);
            
            if (activity.progressDialog == null)
            {
               activity.dismissProgress();
               activity.progressDialog = new ProgressDialog(
                     activity.ownerActivity);
            }

            activity.progressDialog.setTitle(title);
            activity.progressDialog.setIndeterminate(true);
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.setCanceledOnTouchOutside(false);
            
            activity.progressDialog.show();
            
            break;
            
            
         // This ends the run on a missing connection: any progress dialog is closed before the
         // message appears and the wake lock is released.
         case R.string.app_no_connection_message:
            if (activity.progressDialog != null)
               activity.dismissProgress();
            
            activity.showMessage(
                  activity.getString(R.string.app_no_connection_message));
            
            AppHelper.releaseWakeLock();
            
            break;
            
            
         // Unlike the other spinner cases this sets indeterminate to false and sets no progress or
         // maximum.
         case R.string.progress_requested:
            title = activity.getString(R.string.progress_requested);
            
            if (activity.progressDialog == null)
            {
               activity.dismissProgress();
               activity.progressDialog = new ProgressDialog(
                     activity.ownerActivity);
            }
            
            activity.progressDialog.setTitle(title);
            activity.progressDialog
                  .setProgressStyle(ProgressDialog.STYLE_SPINNER);
            activity.progressDialog.setIndeterminate(false);
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.setCanceledOnTouchOutside(false);
            
            activity.progressDialog.show();
            
            break;
            
            
         // Shared by the fetch-image, util-check and getting codes; it is configured just like the
         // requested case, with a different title.
         case R.string.download_fetch_flash_image:
         case R.string.recovery_progress_util_check:
         case R.string.progress_getting:
            title = activity.getString(R.string.progress_getting);
            
            if (activity.progressDialog == null)
            {
               activity.dismissProgress();
               activity.progressDialog = new ProgressDialog(
                     activity.ownerActivity);
            }
            
            activity.progressDialog.setTitle(title);
            activity.progressDialog
                  .setProgressStyle(ProgressDialog.STYLE_SPINNER);
            activity.progressDialog.setIndeterminate(false);
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.setCanceledOnTouchOutside(false);
            
            activity.progressDialog.show();
            
            break;
            
            
         case R.string.progress_retry:
            // tryCount takes arg1. A value of 0 means waiting for a previous run; any other value
            // is the attempt number shown to the user.
            tryCount = msg.arg1;
            
            if (attemptCount != 0)
               attemptCount = 1;
            
            attemptCount++;
            
            title = activity.getString(R.string.progress_retry);
            
            // With tryCount 0 an existing dialog is replaced; otherwise an existing one is reused,
            // and one is created only when there is none.
            if (activity.progressDialog != null && tryCount == 0)
            {
               activity.dismissProgress();
               activity.progressDialog = new ProgressDialog(
                     activity.ownerActivity);
            }
            else if (activity.progressDialog == null)
               activity.progressDialog = new ProgressDialog(
                     activity.ownerActivity);
            
            activity.progressDialog.setTitle(title);
            
            // e.g. arg1 0 shows progress_wait_previous, while arg1 2 shows the
            // download_finished_text followed by " 2".
            if (tryCount == 0)
               activity.progressDialog.setMessage(activity.getString(R.string.progress_wait_previous));
            else
               activity.progressDialog.setMessage(activity.getString(R.string.download_finished_text) + " " +
                     String.valueOf(tryCount));
            activity.progressDialog.setIndeterminate(true);
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.setCanceledOnTouchOutside(false);
            
            activity.progressDialog.show();
            
            break;
            
            
         case R.string.download_flash_ok:
         case R.string.recovery_progress_deploy_done:
         case R.string.progress_download_process_completed:
            // download finished, apply the new settings
            if (activity.progressDialog != null)
               activity.dismissProgress();
            
            // The static version and build are read at this point, so they must already hold the
            // values of the run that just finished.
            activity.ownerActivity.applySettings(
                  RepoTABActivity.version, RepoTABActivity.build);
            
            // resetting download mode
            RepoTABActivity.downloadMode = 0;
            
            AppHelper.releaseWakeLock();
            
            // saveRecovery(true) and refreshContent run after the wake lock is released; the retry
            // path in RepoRetryTask calls saveRecovery(false) instead.
            activity.saveRecovery(true);
            activity.refreshContent();
            
            break;
            
         
         // The saved path is the last step of a download only (busy); a download to flash goes on
         // to the MD5 check, so it keeps its dialog.
         case R.string.download_send_path:
            if (RepoTABActivity.busy == true)
            {
               if (activity.progressDialog != null)
                  activity.dismissProgress();
               
               // When not busy this code is ignored, and the dialog stays open for the MD5 step
               // that follows.
               RepoTABActivity.busy = false;
               
               activity.showMessage(
                     activity.getString(R.string.download_send_path) + " " + msg.obj);
               
               AppHelper.releaseWakeLock();
            }
            
            break;
            
         
         case R.string.download_flash_not_ok:
         case R.string.recovery_progress_deploy_failed:
         case R.string.progress_download_can_resume:
            // show warning dialog with retry option
            if (activity.progressDialog != null)
               activity.dismissProgress();
            
            LayoutInflater inflater = activity.getLayoutInflater();
            
            View layout = inflater.inflate(R.layout.warning_dialog_recovery, null);
            
            // The layout's own message text is kept when isSystemExt is true; otherwise it is
            // replaced by dialog_could_not_write_sd.
            if (!SysInterface.isSystemExt())
            {
               final TextView dialogMessage = (TextView)layout.findViewById(R.id.message);
               dialogMessage.setText(R.string.dialog_could_not_write_sd);
            }
            
            final AlertDialog.Builder notifyBuilder = new AlertDialog.Builder(
                  activity.ownerActivity);
            notifyBuilder.setView(layout);
            // The alert cannot be cancelled, so Retry is the only way out; its listener runs
            // RepoRetryTask, which calls execute and then saveRecovery(false).
            notifyBuilder.setCancelable(false)
                         .setNeutralButton(activity.getString(R.string.app_retry),
                               new RecoveryRetryListener(this));
            
            RepoTABActivity.alertDialog = notifyBuilder.create();
            RepoTABActivity.alertDialog.show();
            
            AppHelper.releaseWakeLock();
            
            break;
            
            
         // The empty-feed and storage-limit cases end the run the same way: the progress dialog is
         // closed, the text is shown and the wake lock is released.
         case R.string.error_empty_feed:
            if (activity.progressDialog != null)
               activity.dismissProgress();
            
            activity.showMessage(
                  activity.getString(R.string.error_empty_feed));
            
            AppHelper.releaseWakeLock();
            
            break;
            
            
         case R.string.error_max_storage_exceeded:
            if (activity.progressDialog != null)
               activity.dismissProgress();
            
            activity.showMessage(
                  activity.getString(R.string.error_max_storage_exceeded));
            
            AppHelper.releaseWakeLock();
            
            break;
            
            
         // This follows the same retry loop as the MD5-mismatch case: up to four more attempts
         // counted in downloadMode, then a full reset to idle.
         case R.string.download_failed:
         case R.string.download_error:
         case R.string.progress_error_completed:
            activity.dismissProgress();
            
            if (msg.obj != null && msg.obj instanceof String)
            {
               final String name = (String)msg.obj;
               
               activity.showToast(name);
            }
            
            if (RepoTABActivity.downloadMode < 4)
            {
               if (activity.progressDialog != null)
                  activity.dismissProgress();
               
               activity.progressDialog = new ProgressDialog(
                     activity.ownerActivity);
               activity.progressDialog
                     .setTitle(activity.ownerActivity
                           .getString(R.string.download_finished_title));
               activity.progressDialog.setMessage(activity.ownerActivity
                     .getString(R.string.download_finished_text) +
                     " " + String.valueOf(RepoTABActivity.downloadMode + 1));
               activity.progressDialog
                     .setProgressStyle(ProgressDialog.STYLE_SPINNER);
               activity.progressDialog.setIndeterminate(true);
               
               cancelMessage = obtainMessage(
                     R.string.progress_cancelled);
               activity.progressDialog.setCancelMessage(cancelMessage);
               activity.progressDialog.setCanceledOnTouchOutside(false);
               
               activity.progressDialog.show();
               
               RepoTABActivity.downloadMode++;
               
               if (RepoTABActivity.busy == true)
               {
                  activity.startDownload();
               }
               else
               {
                  activity.retryDownload(RepoTABActivity.downloadMode);
               }
            }
            else
            {
               // reset download mode
               RepoTABActivity.downloadMode = 0;
               
               RepoTABActivity.stopDownload();
               
               RepoTABActivity.busy = false;
               
               RepoTABActivity.checkedUpdate = false;
               
               AppHelper.releaseWakeLock();
            }
            
            break;
            
            
         // Codes without a case, including any other resource ID, are ignored.
         default:
            break;
         
      }
   }
   
   /**
    * Each of these fields holds the last value set by a case; title and message are rebuilt by
    * each case that uses them.
    */
   private int progressMax;
   private String title;
   private String message;
   private String itemName;
   private int progressValue;
   /**
    * Obtained from this handler, so a dialog cancel returns here as progress_cancelled; it is
    * replaced each time a cancelable dialog is built.
    */
   private Message cancelMessage = null;
   /**
    * This holds arg1 of the last progress_retry message.
    */
   private int tryCount = 0;
   private int attemptCount = 0;
}
