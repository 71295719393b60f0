/*
 * Turns file-check messages into dialogs on the recovery screen: msg_check_file shows a cancelable
 * progress dialog named after the file, and msg_file_checked replaces it with an error dialog that
 * offers retry, plus skip while the shared Recovery queue has entries.
 */
package ext.recovery.control;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

final class ErrorMessageHandler extends Handler {
	Recovery recovery;

	private ErrorMessageHandler(final Recovery r) {
		this.recovery = r;
	}

	/**
	 * The byte argument is ignored.
	 */
	ErrorMessageHandler(final Recovery r, final byte unused) {
		this(r);
	}

	public final void handleMessage(final Message msg) {
		switch (msg.what) {
		case R.string.msg_file_checked:
			this.recovery.dismissProgress();
			if (msg.obj != null && msg.obj instanceof String) {
				final String fileError = (String) msg.obj;
				// Splits at the last colon, so "/sdcard/a.zip:bad sum" gives the path
				// "/sdcard/a.zip"; the string must contain a colon.
				final String fileName = fileError.substring(0,
						fileError.lastIndexOf(':'));
				final String errorMsg;
				// At least two characters must follow the colon: "a:xy" yields "xy", while "a:x"
				// or "a:" fall back to "error".
				if (fileError.length() > (fileError.lastIndexOf(':') + 2)) {
					errorMsg = fileError.substring(fileError
							.lastIndexOf(':') + 1);
				} else {
					errorMsg = "error";
				}

				final String displayName = new String(fileName);
				// Only the name after the last slash goes in the title, so "/sdcard/a.zip" shows
				// as "a.zip".
				final int idx = displayName.lastIndexOf('/');
				String realFileName;
				if (idx != -1) {
					realFileName = displayName.substring(idx + 1);
				} else {
					realFileName = displayName;
				}

				// The queue is tested before the file is removed, so skip is still offered when
				// that file was the last entry.
				if (!Recovery.queue.isEmpty()) {
					if (Recovery.queue.contains(fileName)) {
						int queueIndex = Recovery.queue.indexOf(fileName);
						if (queueIndex >= 0) {
							Recovery.queue.remove(queueIndex);
						}
					}
					Recovery.dialog = new AlertDialog.Builder(this.recovery.activity)
					.setTitle(this.recovery.getString(R.string.checkError) + " " + realFileName)
					.setCancelable(false)
					.setMessage(errorMsg)
					.setPositiveButton(this.recovery.getString(R.string.retry),
							new CheckRetryClickListener(this))
					.setNegativeButton(this.recovery.getString(R.string.skip),
							new SkipClickListener(this)).show();
				} else {
					Recovery.dialog = new AlertDialog.Builder(this.recovery.activity)
					.setTitle(this.recovery.getString(R.string.checkError) + " " + realFileName)
					.setCancelable(false)
					.setMessage(errorMsg)
					.setPositiveButton(this.recovery.getString(R.string.retry),
							new ResetDialogListener(this)).show();
				}
			}
			// Runs even when obj is not a string and no dialog was shown.
			Recovery.updateView(this.recovery);
			break;

		case R.string.msg_check_file:
			this.recovery.dismissProgress();
			this.recovery.progressDialog = new ProgressDialog(this.recovery.activity);
			this.recovery.progressDialog.setTitle(this.recovery.getString(R.string.title_downloading));
			this.recovery.progressDialog.setCancelable(true);
			this.recovery.progressDialog.setCancelMessage(new Message());
			this.recovery.progressDialog.setCanceledOnTouchOutside(false);
			this.recovery.progressDialog.setOnCancelListener(new CancelListener(this));
			if (msg.obj != null && msg.obj instanceof String) {
				final String url = (String) msg.obj;
				final int idx = url.lastIndexOf('/');
				// A URL without a slash leaves the dialog message unset.
				if (idx != -1) {
					final String urlFileName = url.substring(idx + 1);
					this.recovery.progressDialog.setMessage("File: " + urlFileName);
				}
			} else {
				this.recovery.progressDialog.setMessage("");
			}
			this.recovery.progressDialog.show();
			break;

		default:
			break;
		}
	}
}
