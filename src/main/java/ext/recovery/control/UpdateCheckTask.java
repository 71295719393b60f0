package ext.recovery.control;

import android.os.AsyncTask;

/**
 * Fetches the server data in the background, then shows the news and update notifications; when
 * the fetch fails the service just shuts down.
 */
final class UpdateCheckTask extends AsyncTask<Void, Void, Boolean> {

	private final UpdateNotifService service;

	/**
	 * The marker byte is ignored.
	 */
	UpdateCheckTask(final UpdateNotifService service, final byte marker) {
		super();
		this.service = service;
	}

	@Override
	protected final Boolean doInBackground(final Void... params) {
		// Runs off the UI thread. Boolean.valueOf never returns null, so onPostExecute can unbox
		// without a check.
		return Boolean.valueOf(service.fetchUpdateData());
	}

	@Override
	protected final void onPostExecute(final Boolean fetched) {
		// Runs on the UI thread after the fetch.
		if (fetched.booleanValue()) {
			UpdateNotifService.showNotifications(service);
		} else {
			service.shutdown();
		}
	}
}
