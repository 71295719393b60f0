/*
 * Main-thread handler that drives RecoveryControl's shared progress dialog during downloads and
 * copies. Downloads get a horizontal bar and copies get a spinner. It updates download progress,
 * and on completion, cancellation or error it chooses among showing done, re-checking, retrying
 * and cancelling the work. Each dialog's cancel message is a thread_canceled message aimed at this
 * handler, so backing out interrupts the worker through that case. The three error cases share the
 * static RecoveryControl.retryCount, which allows four retries before the work is cancelled and
 * the count reset.
 */
package ext.recovery.control;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.crittercism.app.Crittercism;

final class ProgressHandler extends Handler {
	RecoveryControl control;
	private String title = "";
	private String text = "";
	/**
	 * Maximum for the horizontal bar, taken from arg1 of the start message.
	 */
	private int maxProgress = 0;
	private String name = "";
	private int progress = 0;

	@SuppressWarnings("deprecation")
	public ProgressHandler(RecoveryControl recoveryControl) {
		super();

		control = recoveryControl;
		maxProgress = 0;
		title = "";
		text = "";
		name = "";
		progress = 0;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (!RecoveryControl.debugBuild)
			Crittercism.leaveBreadcrumb("DownloadHandler");

		Message cancelMessage = null;
		switch (msg.what) {
		// Needs a String name in obj and the total in arg1. Any other payload is ignored and the
		// dialog is left alone.
		case R.id.download_start_total:
			if (msg.obj != null && msg.obj instanceof String) {
				maxProgress = msg.arg1;
				maxProgress = msg.arg1;
				name = (String) msg.obj;
				title = control.context
						.getString(R.string.download_progress_title);
				text = control.context.getString(R.string.download_progress_text);
				text += " " + name;
				// The previous dialog is dismissed before the new one replaces the shared field.
				control.dismissProgress();
				control.progressDialog = new ProgressDialog(
						control.context);
				control.progressDialog.setTitle(title);
				control.progressDialog.setMessage(text);
				control.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				control.progressDialog.setProgress(0);
				control.progressDialog.setMax(maxProgress);
				// obtainMessage targets this handler, so cancelling the dialog sends
				// thread_canceled back here.
				cancelMessage = obtainMessage(R.string.thread_canceled);
				control.progressDialog.setCancelMessage(cancelMessage);
				control.progressDialog.setCancelable(true);
				control.progressDialog.setCanceledOnTouchOutside(false);
				control.progressDialog.show();
			}
			break;
		case R.id.copy_start_total:
			if (msg.obj != null && msg.obj instanceof String) {
				String fileName = (String) msg.obj;
				// Names longer than 16 characters are cut to their first 15 plus an ellipsis; a
				// 20-character name becomes 18 characters, and a 16-character name is kept whole.
				if (fileName.length() > 16) {
					fileName = fileName.substring(0, 15);
					fileName += "...";
				}
				title = control.getString(R.string.copy_progress_title);
				text = control.getString(R.string.copy_progress_text);
				text += " " + fileName;
				if (control.progressDialog != null) {
					control.dismissProgress();
				}
				control.progressDialog = new ProgressDialog(
						control.context);
				control.progressDialog.setTitle(title);
				control.progressDialog.setMessage(text);
				// A copy has no known size, so an indeterminate spinner is used. setCancelable is
				// not called here, so the dialog's default applies.
				control.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				control.progressDialog.setIndeterminate(true);
				cancelMessage = obtainMessage(R.string.thread_canceled);
				control.progressDialog.setCancelMessage(cancelMessage);
				control.progressDialog.setCanceledOnTouchOutside(false);
				control.progressDialog.show();
			}
			break;
		case R.id.download_progress:
			progress = msg.arg1;
			// A progress message that arrives with no dialog but carries a String name builds one
			// first, using arg1 for both the maximum and the progress value.
			if (control.progressDialog == null && msg.obj != null
					&& msg.obj instanceof String) {

				maxProgress = msg.arg1;
				name = (String) msg.obj;
				title = control.context
						.getString(R.string.download_progress_title);
				text = control.context.getString(R.string.download_progress_text);
				text += " " + name;
				control.progressDialog = new ProgressDialog(
						control.context);
				control.progressDialog.setTitle(title);
				control.progressDialog.setMessage(text);
				control.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				control.progressDialog.setProgress(0);
				control.progressDialog.setMax(maxProgress);
				cancelMessage = obtainMessage(R.string.thread_canceled);
				control.progressDialog.setCancelMessage(cancelMessage);
				control.progressDialog.setCancelable(true);
				control.progressDialog.setCanceledOnTouchOutside(false);
				control.progressDialog.show();
			}
			// With no dialog and no name, the progress value is only kept in the field.
			if (control.progressDialog != null)
				control.progressDialog.setProgress(progress);
			break;
		case R.id.download_done:
			control.dismissProgress();
			// When done is set, the success screen is shown. Otherwise the work is cancelled and
			// the next step is chosen: a checksum re-check if confirmation is required, a
			// reconnect if the busybox file check fails, else the registered finish action, or a
			// copy-failed error if no action is set.
			if (RecoveryControl.done) {
				control.dismissProgress();
				control.showDone();
			} else {
				RecoveryControl.cancelWork(control);

				if (RecoveryControl.confirmRequired) {
					Runnable checker = new RecheckRunnable(this);
					RecoveryControl.showConfirm(control, control
							.getString(R.string.recheck_md5), checker);
				} else {
					if (!ExtManager.checkBusyboxFile()) {
						//啟動重試流程
						control.retryConnect();
					} else {
						if (RecoveryControl.getFinishAction() != null) {
							RecoveryControl.getFinishAction().run();
						} else {
							control.showError(control.getString(R.string.copy_failed));
						}
					}
				}
			}
			break;
		case R.string.thread_canceled:
			// Interrupts the current worker, if there is one, before tearing down the dialog and
			// cancelling the work.
			if (RecoveryControl.getWorker() != null) {
				RecoveryControl.getWorker().interrupt();
			}

			control.dismissProgress();
			control.showWarning(control.getString(R.string.thread_canceled));
			RecoveryControl.cancelWork(control);
			break;
		case R.id.copy_retry:
			control.dismissProgress();
			if (msg.obj != null && msg.obj instanceof String) {
				String errText = (String) msg.obj;
				control.showWarning(errText);
			}
			// 重試次數小於4則繼續重試
			if (RecoveryControl.retryCount < 4) {
				if (control.progressDialog != null) {
					control.dismissProgress();
				}
				control.progressDialog = new ProgressDialog(
						control.context);
				control.progressDialog.setTitle(control.context
						.getString(R.string.title_connect_error));
				// The attempt number shown is retryCount + 1, so the first retry reads 1 and the
				// fourth reads 4.
				control.progressDialog.setMessage(control.context
						.getString(R.string.retry_wait_error_)
						+ String.valueOf(RecoveryControl.retryCount + 1));
				control.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				control.progressDialog.setIndeterminate(true);
				cancelMessage = obtainMessage(R.string.thread_canceled);
				control.progressDialog.setCancelMessage(cancelMessage);
				control.progressDialog.setCanceledOnTouchOutside(false);
				control.progressDialog.show();

				// The count goes up before reconnecting, so after four retries the next error
				// falls into the else branch.
				RecoveryControl.retryCount++;
				control.retryConnect();
			} else {
				control.dismissProgress();
				// Reset to 0 so a later operation starts with all four retries.
				RecoveryControl.retryCount = 0;
				RecoveryControl.cancelWork(control);
			}
			break;
		// Follows the same flow as copy_retry and shares its counter, so copy and download
		// failures together use up the four retries.
		case R.id.download_retry:
			control.dismissProgress();
			if (msg.obj != null && msg.obj instanceof String) {
				String errText = (String) msg.obj;
				control.showWarning(errText);
			}
			// 重試次數小於4則繼續重試
			if (RecoveryControl.retryCount < 4) {
				if (control.progressDialog != null) {
					control.dismissProgress();
				}
				control.progressDialog = new ProgressDialog(
						control.context);
				control.progressDialog.setTitle(control.context
						.getString(R.string.title_connect_error));
				control.progressDialog.setMessage(control.context
						.getString(R.string.retry_wait_error_)
						+ String.valueOf(RecoveryControl.retryCount + 1));
				control.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				control.progressDialog.setIndeterminate(true);
				cancelMessage = obtainMessage(R.string.thread_canceled);
				control.progressDialog.setCancelMessage(cancelMessage);
				control.progressDialog.setCanceledOnTouchOutside(false);
				control.progressDialog.show();

				RecoveryControl.retryCount++;
				control.retryConnect();
			} else {
				control.dismissProgress();
				RecoveryControl.retryCount = 0;
				RecoveryControl.cancelWork(control);
			}
			break;
		case R.string.connect_error:
			control.dismissProgress();
			// Like the retry cases, but outside debug builds the error is also reported to
			// Crittercism when it carries a text. Unlike them, this dialog does not turn off
			// cancelling on an outside touch.
			if (msg.obj != null && msg.obj instanceof String) {
				String errText = (String) msg.obj;
				if (!RecoveryControl.debugBuild)
					Crittercism.logHandledException(new Exception("Error connecting"));
				control.showWarning(errText);
			}
			// 重試次數小於4則繼續重試
			if (RecoveryControl.retryCount < 4) {
				if (control.progressDialog != null) {
					control.dismissProgress();
				}
				control.progressDialog = new ProgressDialog(
						control.context);
				control.progressDialog.setTitle(control.context
						.getString(R.string.title_connect_error));
				control.progressDialog.setMessage(control.context
						.getString(R.string.retry_wait_error_)
						+ String.valueOf(RecoveryControl.retryCount + 1));
				control.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				control.progressDialog.setIndeterminate(true);
				cancelMessage = obtainMessage(R.string.thread_canceled);
				control.progressDialog.setCancelMessage(cancelMessage);
				control.progressDialog.show();

				RecoveryControl.retryCount++;
				control.retryConnect();
			} else {
				control.dismissProgress();
				RecoveryControl.retryCount = 0;
				RecoveryControl.cancelWork(control);
			}
			break;
		}
	}
}
