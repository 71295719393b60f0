/*
 * Background thread that checks the connection once a minute until RecoveryControl.isConnected
 * reports true. It then posts init_finish to its handler.
 */
package ext.recovery.control;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

final class PeriodicCheckThread extends WorkerThread {
	private boolean finished;
	private RecoveryControl control;

	@Override
	public final void attach(Handler handler, Activity activity) {
		super.attach(handler, activity);
	}

	@Override
	public final void sendDelayed(final int limit) {
		// The message is always queued 45000 ms ahead, whatever limit is passed in.
		if (!this.cancelled && handler != null && pendingMessage != null) {
			handler.sendMessageDelayed(pendingMessage, 45000);
		}
	}

	@Override
	public final void run() {
		while (!finished) {
			try {
				sleep(60000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// While the thread is cancelled, each pass only sleeps and finished stays unchanged,
			// so the loop keeps going.
			if (!isCancelled())
				finished = RecoveryControl.isConnected(control);
		}
		// The connection is checked again after the loop, so init_finish is posted only if it is
		// still up.
		if (RecoveryControl.isConnected(control)) {
			// Start init workflow
			pendingMessage = Message.obtain(handler, R.id.init_finish);
			savedMessage = Message.obtain(pendingMessage);
			sendPending();
		}
	}

	/**
	 * Created with no handler or activity; attach supplies both later.
	 */
	protected PeriodicCheckThread() {
		super((Handler) null, null);
	}
}
