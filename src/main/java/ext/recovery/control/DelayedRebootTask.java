/*
 * Sleeps one second, calls SysInterface.reboot with the first mode, then on the UI thread stops
 * RebootSrv when that returned true, else passes the service to RebootSrv.handleFailure.
 */
package ext.recovery.control;

import android.os.AsyncTask;

/**
 * Runs the reboot command in the background after a short delay.
 */
final class DelayedRebootTask extends AsyncTask<Integer, Void, Boolean> {

	// ===========================================================
	// Fields
	// ===========================================================

	private RebootSrv rebootSrv;

	// ===========================================================
	// Constructors
	// ===========================================================

	DelayedRebootTask(final RebootSrv rebootSrv) {
		super();
		this.rebootSrv = rebootSrv;
	}

	/**
	 * The byte argument is ignored.
	 */
	DelayedRebootTask(final RebootSrv rebootSrv, final byte marker) {
		this(rebootSrv);
	}

	// ===========================================================
	// Methods from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected final void onPreExecute() {
		// Do nothing ...
	}

	@Override
	protected final Boolean doInBackground(final Integer... modes) {
		Boolean result = false;
		try {
			// An interrupted sleep is only logged; the reboot is still attempted.
			Thread.sleep(1000);
		} catch (final InterruptedException e) {
			e.printStackTrace();
		}
		try {
			// With no modes, modes[0] throws, and the catch below turns that into false.
			result = SysInterface.reboot(modes[0]);
		}
		catch (final Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	@Override
	protected final void onPostExecute(final Boolean result) {
		final RebootSrv srv = this.rebootSrv;

		try {
		if (result) {
			srv.stopSelf();
		}
		else {
			// reboot command failed
			RebootSrv.handleFailure(srv);
		}
		} catch (final Exception e) {
			// Any exception while handling the result still ends with the service stopped.
			e.printStackTrace();
			try {
				srv.stopSelf();
			} catch (final Exception e2) {
				srv.stopSelf();
			}
		}
	}
}
