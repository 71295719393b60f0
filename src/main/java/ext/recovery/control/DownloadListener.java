package ext.recovery.control;

/**
 * Receives the progress and the outcome of ListingClient.download.
 */
interface DownloadListener {
	/**
	 * Progress in percent, reported while ListingClient.download runs.
	 */
	void onProgress(int percent);

	void onFinished(boolean success);
}
