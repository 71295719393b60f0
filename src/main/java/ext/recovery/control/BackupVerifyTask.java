/*
 * Worker thread that checks one backup file against the hash listed for it in nandroid.md5 in the
 * same folder. It posts progress to the handler, then an ok or corrupt result. Each message is
 * stored in pendingMessage, with a copy in savedMessage, before sendPending is called.
 * isInterrupted is checked between steps, so a stopped scan posts nothing more. While the
 * cancelled flag is set, the result waits in 500 ms sleeps before it is posted.
 */
package ext.recovery.control;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Handler;
import android.os.Message;

import java.util.Locale;

final class BackupVerifyTask extends WorkerThread {

	private BackupChooser chooser;
	private String backupPath;
	private int index;

	public BackupVerifyTask(BackupChooser chooser, Handler handler, ListActivity listActivity, String path, int pendingIndex) {
		super(handler, listActivity);
		this.chooser = chooser;
		backupPath = path;
		index = pendingIndex;
	}

	@Override
	public final void attach(Handler handler, Activity activity) {
		super.attach(handler, activity);
	}

	@Override
	protected final void sendPending() {
		super.sendPending();
	}

	public final void run() {
		String backupFilename = null;
		String backupDir = null;
		int slashpos = backupPath.lastIndexOf('/');
		if (isInterrupted()) {
			return;
		}

		// The slash must be past index 1 or both parts stay null; "/sdcard/b/system.img" has its
		// last slash at 9, giving "system.img" and "/sdcard/b".
		if (slashpos > 1) {
			backupFilename = backupPath.substring(slashpos + 1);
			backupDir = backupPath.substring(0, slashpos);
		}

		// fileCount 4 with index 4 gives 1 and with index 1 gives 4; the value is raised by one
		// again after hashing.
		int displayedProgress = BackupChooser.fileCount - index + 1;
		pendingMessage = Message.obtain(handler, R.string.backupverify_progressdialog_title,
				BackupChooser.fileCount, displayedProgress, chooser.getString(
						R.string.ext_backupverify_progressdialog_message_prefix)
						+ " " + backupFilename);
		savedMessage = Message.obtain(pendingMessage);
		super.sendPending();

		if (isInterrupted()) {
			return;
		}

		Md5Verifier verifier = new Md5Verifier();
		String actualHash = verifier.md5OfFile(backupPath);

		// Takes the run of hex digits at the start of a line that also contains the file name.
		String expectedHash = FileHelper.readMatchingGroup(backupDir + "/nandroid.md5",
				"([a-fA-F0-9]+).*" + backupFilename);

		if (isInterrupted()) {
			return;
		}

		// The lowercase hash is stored under the file name in the shared fileInfoMap, whatever the
		// outcome.
		BackupChooser.fileInfoMap.put(backupFilename, actualHash.toLowerCase(Locale.US));

		if (isInterrupted()) {
			return;
		}
		displayedProgress++;

		pendingMessage = Message.obtain(handler, R.string.backupverify_progressdialog_title,
				BackupChooser.fileCount, displayedProgress, "Currently: "
						+ backupFilename);
		savedMessage = Message.obtain(pendingMessage);
		super.sendPending();

		// A listed hash is compared; with no listed hash, a name containing "android_secure"
		// passes and any other file is reported corrupt.
		if (expectedHash != null || backupFilename.contains("android_secure")) {
			if (isInterrupted()) {
				return;
			}
			if (expectedHash == null) {
				pendingMessage = Message.obtain(handler, R.id.backupScanFileOkMessage, backupPath);
				savedMessage = Message.obtain(pendingMessage);
				super.sendPending();
			} else {
				// Polls every 500 ms until the cancelled flag is cleared, holding back the result.
				if (cancelled) {
					while (cancelled) {
						try {
						sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				if (isInterrupted()) {
					return;
				}
				verifier.setExpectedHash(actualHash);
				verifier.setActualHash(expectedHash);
				// A match posts the ok message; a mismatch posts the corrupt message, each after
				// the same wait.
				if (verifier.matches()) {
					if (cancelled) {
						while (cancelled) {
							try {
							sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

					pendingMessage = Message.obtain(handler, R.id.backupScanFileOkMessage, backupPath);
					savedMessage = Message.obtain(pendingMessage);
					super.sendPending();
				} else {

					if (cancelled) {
						while (cancelled) {
							try {
							sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

					pendingMessage = Message.obtain(handler, R.string.ext_backupscan_file_corrupt_title, backupPath);
					savedMessage = Message.obtain(pendingMessage);
					super.sendPending();
				}
			}
		} else {
			pendingMessage = Message.obtain(handler, R.string.ext_backupscan_file_corrupt_title, backupPath);
			savedMessage = Message.obtain(pendingMessage);
			super.sendPending();
		}
	}
}
