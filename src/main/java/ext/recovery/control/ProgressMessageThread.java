/*
 * Worker thread that reports a check of one file: it sends msg_check_file with the file name, then
 * msg_file_checked with "name:result", where the result comes from Md5Verifier.md5OfFile. Before
 * each send, and again at the end, it waits in 500 ms steps while the inherited cancelled flag is
 * true.
 */
package ext.recovery.control;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Handler;
import android.os.Message;

final class ProgressMessageThread extends WorkerThread {
	private String fileName;

	public ProgressMessageThread(final Recovery recovery, final Handler handler,
			final ListActivity activity, final String fileName) {
		super(handler, activity);

		this.fileName = fileName;
	}

	@Override
	public final void attach(final Handler handler, final Activity activity) {
		super.attach(handler, activity);
	}

	@Override
	public final void run() {
		final Md5Verifier md5verifier = new Md5Verifier();

		while (cancelled == true) {
			try {
				sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		pendingMessage = Message.obtain(handler, R.string.msg_check_file,
				fileName);
		savedMessage = Message.obtain(pendingMessage);
		sendPending();

		while (cancelled == true) {
			try {
				sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		// The colon joins name and result so ErrorMessageHandler can split them at the last colon.
		pendingMessage = Message.obtain(handler, R.string.msg_file_checked, fileName
				+ ":" + md5verifier.md5OfFile(fileName));
		savedMessage = Message.obtain(pendingMessage);
		sendPending();

		while (cancelled == true) {
			try {
				sleep(500);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
