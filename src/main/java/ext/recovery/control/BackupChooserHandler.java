/*
 * Runs on the thread that owns it and turns the messages posted by backup verification workers
 * into the next step of a scan, a progress display or a dialog. Three message kinds are handled: a
 * file-ok result, a progress update and a corrupt-file result. The handler and the workers
 * coordinate through static state in BackupChooser, mainly pendingFiles, selectedBackup, autoMode,
 * fileCount, scanThread and dialog.
 */
package ext.recovery.control;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

final class BackupChooserHandler extends Handler {

	/**
	 * The chooser whose dialogs, scan control and listActivity every branch uses; the listeners
	 * created here are also given this handler.
	 */
	BackupChooser chooser;

	private BackupChooserHandler(BackupChooser c) {
		chooser = c;
	}

	BackupChooserHandler(BackupChooser c, byte unused) {
		this(c);
	}

	public final void handleMessage(Message msg) {

		int count;
		int processed;

		switch (msg.what) {

		case R.id.backupScanFileOkMessage:

			// A missing or non-String payload counts as a failed check: counters, selection and
			// scan thread are reset, an "Error!" dialog with a retry listener is shown, and the
			// backup list is reloaded.
			if (msg.obj == null || !(msg.obj instanceof String)) {

				chooser.hideProgress();
				BackupChooser.fileCount = 0;
				BackupChooser.clearSelection();
				BackupChooser.scanThread = null;
				chooser.stopScanThread();
				
				DelayedRetryTask retryListener = new DelayedRetryTask(this);

				BackupChooser.dialog = ControlHelper.createPositiveDialog(
						chooser.listActivity, "Error!",
						retryListener);
				BackupChooser.dialog.show();
				chooser.loadBackups();
				break;

			} else {

				String currStatusText = (String) msg.obj;

				// With no pending list, or in auto mode with one file left, the scan ends here and
				// the path goes to showErrorDialog.
				if (BackupChooser.pendingFiles == null
						|| (BackupChooser.autoMode && BackupChooser.pendingFiles.size() == 1)) {

					chooser.hideProgress();

					chooser.showErrorDialog((String) msg.obj);

					break;

				}
				chooser.stopScanThread();

				// On the last pending file, restore options open only when a backup is selected;
				// otherwise (a check only, with no corrupt file) the user is told every file matched.
				if (BackupChooser.pendingFiles.size() == 1) {
					if (BackupChooser.selectedBackup != null) {
						AppHelper.releaseWakeLock();

						BackupChooser.fileCount = 0;
						chooser.hideProgress();
						BackupChooser.scanThread = null;

						chooser.showRestoreOptions();
						break;

					} else {
						DelayedCheckTask checkListener = new DelayedCheckTask(this);
						BackupChooser.dialog = ControlHelper.createPositiveDialog(
								chooser.listActivity, chooser
										.getString(R.string.backupverify_noselection),
								checkListener);
						BackupChooser.dialog.show();
						BackupChooser.fileCount = 0;
						BackupChooser.clearSelection();

						chooser.hideProgress();
						BackupChooser.scanThread = null;

						break;
					}
				} else {
					// With more files pending, for example three, the scan continues by handing
					// the path just checked to scanFiles.
					chooser.scanFiles(currStatusText);
					break;
				}
			}
		// Progress update: arg1 is the total file count and arg2 the number to show as done.
		case R.string.backupverify_progressdialog_title:

			count = msg.arg1;
			processed = msg.arg2;

			// The dialog is built once and reused, so later messages only change its text and
			// progress.
			if (chooser.progressDialog == null) {
				chooser.progressDialog = new ProgressDialog(chooser.listActivity);

				chooser.progressDialog.setTitle(chooser
						.getString(R.string.backupverify_progressdialog_title));

				// Back can cancel it, which reaches BackupCancelListener, but a touch outside
				// cannot.
				chooser.progressDialog.setCancelable(true);
				chooser.progressDialog.setCanceledOnTouchOutside(false);

				chooser.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

				chooser.progressDialog.setProgress(processed);
				chooser.progressDialog.setMax(count);

				BackupCancelListener dialogCancelListener = new BackupCancelListener(this);
				chooser.progressDialog.setOnCancelListener(dialogCancelListener);
			}

			if (msg.obj != null && msg.obj instanceof String) {
				String text = (String) msg.obj;

				if (text != null) {
					chooser.progressDialog.setMessage(text);
				}
			} else {
				// A message without text clears the line, so the previous file name does not
				// remain.
				chooser.progressDialog.setMessage("");
			}
			chooser.progressDialog.show();

			if (chooser.progressDialog != null) {
				chooser.progressDialog.setProgress(processed);
			}

			break;

		case R.string.ext_backupscan_file_corrupt_title:
			// Set before the payload check, so even an empty corrupt message switches to auto
			// mode.
			BackupChooser.autoMode = true;

			if (msg.obj == null || !(msg.obj instanceof String)) {
				break;
			}

			final String currStatusText = (String) msg.obj;
			// With a backup already selected, the corrupt file does not stop the run and scanning
			// continues.
			if (BackupChooser.selectedBackup != null) {

				chooser.stopScanThread();

				chooser.scanFiles(currStatusText);
				break;
			}

			chooser.hideProgress();

			// Otherwise a dialog that cannot be dismissed asks the user: OK passes the path to
			// BackupConfirmListener and Cancel goes to BackupScanCancelClickListener.
			BackupChooser.dialog =
					new AlertDialog.Builder(chooser.listActivity)
							.setTitle(
									chooser.getString(R.string.ext_backupscan_file_corrupt_title))
							.setCancelable(false)
							.setMessage(BackupChooser.buildConfirmMessage(chooser, currStatusText))
							.setPositiveButton(
									chooser.getString(R.string.ext_common_okbutton_text),
									new BackupConfirmListener(this, currStatusText))
							.setNegativeButton(
									chooser.getString(R.string.ext_common_cancelbutton_text),
									new BackupScanCancelClickListener(this))
							.show();
			break;

		}

	}
}
