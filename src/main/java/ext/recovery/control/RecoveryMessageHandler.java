/*
 * Drives the single progress dialog held by the recovery screen from messages sent by worker
 * threads. Each what value does one of three things: builds a fresh ProgressDialog after
 * dismissing the old one, updates the progress bar, or closes the dialog and hands over to
 * showResult, showError or showDefault. The handler keeps the last title, message, file name and
 * progress values between messages, and cancelable dialogs post msg_cancelled back to this same
 * handler.
 */
package ext.recovery.control;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

final class RecoveryMessageHandler extends Handler {
	private Recovery recovery;
	private String message = "";
	private String title = "";
	/**
	 * Set by download start, the progress fallback and verifying; only download start and
	 * verifying apply it as a bar maximum.
	 */
	private int progressMax = 0;
	private String fileName = "";
	private int progressValue = 0;
	private Message cancelMessage = null;

	public RecoveryMessageHandler(final Recovery recovery) {
		this.recovery = recovery;
		this.progressMax = 0;
		this.message = "";
		this.title = "";
		this.fileName = "";
		this.progressValue = 0;
	}

	@Override
	public final void handleMessage(final Message msg) {
		// Runs on every message, before any string resource is read below.
		AppHelper.applyLanguage(recovery);
		switch (msg.what) {
		case R.string.msg_download_start:
			// A message without a string obj is ignored and no dialog appears.
			if (msg.obj != null && msg.obj instanceof String) {
				// Here arg1 carries the total used as the bar maximum; arg1 = 2048 gives a bar
				// from 0 to 2048.
				this.progressMax = msg.arg1;
				this.progressMax = msg.arg1;
				this.fileName = (String) msg.obj;
				this.title = this.recovery.activity
						.getString(R.string.title_download);
				this.message = this.recovery.activity
						.getString(R.string.message_download);
				this.message += " " + fileName;
				// Dismissed before the field is overwritten, because the old dialog is no longer
				// referenced here afterwards.
				this.recovery.dismissProgress();
				this.recovery.progressDialog = new ProgressDialog(
						this.recovery.activity);
				this.recovery.progressDialog.setTitle(title);
				this.recovery.progressDialog.setMessage(message);
				this.recovery.progressDialog
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				this.recovery.progressDialog.setProgress(0);
				this.recovery.progressDialog.setMax(this.progressMax);
				// Canceling posts this message back to this handler, where it reaches the default
				// branch.
				this.cancelMessage = Message
						.obtain(this, R.string.msg_cancelled);
				this.recovery.progressDialog.setCancelMessage(cancelMessage);
				this.recovery.progressDialog.setCancelable(true);
				this.recovery.progressDialog
						.setCanceledOnTouchOutside(false);
				this.recovery.progressDialog.show();
			}
			break;

		case R.string.msg_restore_confirm:
			if (msg.obj != null && msg.obj instanceof String) {
				String name = (String) msg.obj;
				// shorten long names for the dialog
				if (name.length() > 16) {
					name = name.substring(0, 15) + "...";
				}
				this.title = this.recovery
						.getString(R.string.title_recover_confirm);
				this.message = this.recovery
						.getString(R.string.message_recover_confirm);
				this.message += " " + name;

				if (this.recovery.progressDialog != null) {
					this.recovery.dismissProgress();
				}

				this.recovery.progressDialog = new ProgressDialog(
						this.recovery.activity);
				this.recovery.progressDialog.setTitle(title);
				this.recovery.progressDialog.setMessage(message);
				this.recovery.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				this.recovery.progressDialog.setIndeterminate(true);
				this.cancelMessage = Message
						.obtain(this, R.string.msg_cancelled);
				// There is no setCancelable call here, so the dialog keeps the default cancelable
				// setting and back still posts msg_cancelled.
				this.recovery.progressDialog.setCancelMessage(cancelMessage);
				this.recovery.progressDialog.setCanceledOnTouchOutside(false);
				this.recovery.progressDialog.show();
			}
			break;

		case R.string.msg_download_progress:
			// In this case arg1 is the current progress value, not a maximum.
			this.progressValue = msg.arg1;
			// A fallback dialog is built only when none exists, for example if progress arrives
			// before any start message; progressMax then takes the same arg1 value, and the dialog
			// gets no style or maximum of its own.
			if ((this.recovery.progressDialog == null) && (msg.obj != null) && (msg.obj instanceof String)) {
				this.progressMax = msg.arg1;
				this.fileName = (String) msg.obj;
				this.title = "Download..";
				this.message = this.recovery
						.getString(R.string.msg_download_progress);

				this.recovery.progressDialog = new ProgressDialog(
						this.recovery.activity);
				this.recovery.progressDialog.setTitle(title);
				this.recovery.progressDialog.setMessage(message);
				this.cancelMessage = Message
						.obtain(this, R.string.msg_cancelled);
				this.recovery.progressDialog.setCancelMessage(cancelMessage);
				this.recovery.progressDialog.setCanceledOnTouchOutside(false);
				this.recovery.progressDialog.setCancelable(true);
				this.recovery.progressDialog
						.setCanceledOnTouchOutside(false);
				this.recovery.progressDialog.show();
			}
			// Also runs right after a fallback dialog is built, so the first progress value is
			// applied at once.
			if (this.recovery.progressDialog != null) {
				this.recovery.progressDialog.setProgress(progressValue);
			}
			break;

		// arg1 is applied as both progress and maximum, so 500 fills 500 of 500; the dialog is
		// indeterminate and not cancelable.
		case R.string.msg_verifying: {
			final String dialogTitle = this.recovery.getString(R.string.msg_verifying);
			this.progressMax = msg.arg1;
			if (this.recovery.progressDialog != null) {
				this.recovery.dismissProgress();
			}
			this.recovery.progressDialog = new ProgressDialog(
					this.recovery.activity);
			this.recovery.progressDialog.setTitle(dialogTitle);
			this.recovery.progressDialog.setProgress(this.progressMax);
			this.recovery.progressDialog.setMax(this.progressMax);
			this.recovery.progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.recovery.progressDialog.setIndeterminate(true);
			this.recovery.progressDialog.setCancelable(false);
			this.recovery.progressDialog.show();
			break;
		}

		// The what code doubles as the string resource for the title, a pattern repeated for
		// writing_script and rebooting.
		case R.string.msg_preparing: {
			final String dialogTitle = this.recovery.getString(R.string.msg_preparing);
			if (this.recovery.progressDialog != null) {
				this.recovery.dismissProgress();
			}
			this.recovery.progressDialog = new ProgressDialog(
					this.recovery.activity);
			this.recovery.progressDialog.setTitle(dialogTitle);
			this.recovery.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.recovery.progressDialog.setIndeterminate(false);
			this.recovery.progressDialog.setCancelable(false);
			this.recovery.progressDialog.show();
			break;
		}

		case R.string.msg_writing_script: {
			final String dialogTitle = this.recovery.getString(R.string.msg_writing_script);
			if (this.recovery.progressDialog != null) {
				this.recovery.dismissProgress();
			}
			this.recovery.progressDialog = new ProgressDialog(
					this.recovery.activity);
			this.recovery.progressDialog.setTitle(dialogTitle);
			this.recovery.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.recovery.progressDialog.setIndeterminate(false);
			this.recovery.progressDialog.setCancelable(false);
			this.recovery.progressDialog.setCanceledOnTouchOutside(false);
			this.recovery.progressDialog.show();
			break;
		}

		case R.string.msg_rebooting: {
			final String dialogTitle = this.recovery.getString(R.string.msg_rebooting);
			if (this.recovery.progressDialog != null) {
				this.recovery.dismissProgress();
			}
			this.recovery.progressDialog = new ProgressDialog(
					this.recovery.activity);
			this.recovery.progressDialog.setTitle(dialogTitle);
			this.recovery.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.recovery.progressDialog.setIndeterminate(false);
			this.recovery.progressDialog.setCancelable(false);
			this.recovery.progressDialog.setCanceledOnTouchOutside(false);
			this.recovery.progressDialog.show();
			break;
		}

		// Only this case takes its title and message from resources other than its own code.
		case R.string.msg_working: {
			final String dialogTitle = this.recovery.getString(R.string.title_working);
			if (this.recovery.progressDialog != null) {
				this.recovery.dismissProgress();
			}
			this.recovery.progressDialog = new ProgressDialog(
					this.recovery.activity);
			this.recovery.progressDialog.setTitle(dialogTitle);
			this.recovery.progressDialog.setMessage(this.recovery
					.getString(R.string.message_done));

			this.recovery.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.recovery.progressDialog.setIndeterminate(false);
			this.recovery.progressDialog.setCancelable(false);
			this.recovery.progressDialog.setCanceledOnTouchOutside(false);
			this.recovery.progressDialog.show();
			break;
		}

		// Success and failure both close the dialog and differ only in the flag passed to
		// showResult.
		case R.string.msg_success:
			if (this.recovery.progressDialog != null) {
				this.recovery.dismissProgress();
			}
			this.recovery.showResult(true);
			break;

		case R.string.msg_failure:
			if (this.recovery.progressDialog != null) {
				this.recovery.dismissProgress();
			}
			this.recovery.showResult(false);
			break;

		// Shows the string whose id is also the message code.
		case R.string.msg_error_script:
			if (this.recovery.progressDialog != null) {
				this.recovery.dismissProgress();
			}
			this.recovery.showError(this.recovery.getString(R.string.msg_error_script));
			break;

		case R.string.msg_error_space:
			if (this.recovery.progressDialog != null) {
				this.recovery.dismissProgress();
			}
			this.recovery.showError(this.recovery.getString(R.string.msg_error_space));
			break;

		// Any other code, including the msg_cancelled posted by a canceled dialog, closes the
		// dialog and calls showDefault.
		default:
			if (this.recovery.progressDialog != null) {
				this.recovery.dismissProgress();
			}
			this.recovery.showDefault();
			break;
		}
	}
}
