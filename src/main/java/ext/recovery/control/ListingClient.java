package ext.recovery.control;

import java.util.ArrayList;

/**
 * Builds request URLs against the communication and download endpoints held by ExtManager, and
 * hands download work to a DownloadThread.
 */
public final class ListingClient {

	private DataPool pool;
	private String baseUrl;
	private String downloadBaseUrl;
	private String agent;

	/**
	 * The no-argument constructor leaves pool null, so init() will throw a NullPointerException on
	 * pool.getExtManager().
	 */
	public ListingClient() {
		init();
	}

	public ListingClient(DataPool pool) {
		this.pool = pool;
		init();
	}

	private void init() {
		new HttpUtils();
		pool.getExtManager();
		ExtManager.getServerUrl();
		pool.getExtManager();
		ExtManager.getListingUrl();
		pool.getExtManager();
		baseUrl = ExtManager.getCommUrl();
		pool.getExtManager();
		downloadBaseUrl = ExtManager.getGetUrl();
		new Md5Verifier();
		agent = pool.getString(R.string.custom_agent);
	}

	/**
	 * @param rev Current revision of resources.
	 * @param deviceCodename codename of current device
	 * @return Listing array with server resources to download
	 */
	public final ArrayList getListing(final String rev, final String deviceCodename) {
		// rev and deviceCodename are concatenated without URL encoding, so they must already be
		// query-safe.
		final String webdownloadurl = baseUrl + "?request=get_listing&rev=" + rev + "&device=" + deviceCodename + "&ext=" + ExtManager.getExtVersion();
		return HttpUtils.fetchVersionList(webdownloadurl);
	}

	public final void requestMd5(DownloadThread thread, String fileToDownload, String deviceCodename) {
		String md5QueryUrl = baseUrl + "?request=getmd5&f=" + fileToDownload + "&device=" + deviceCodename;
		String urlv = downloadBaseUrl + "?f=" + fileToDownload + "&device=" + deviceCodename + "&mobile=true";
		// The MD5 query URL travels with the download URL so the thread can check the file once it
		// is fetched.
		thread.reportResult(urlv, agent, ExtManager.getDownloadDir(), md5QueryUrl, false);
		// start() must follow reportResult, because the thread needs its parameters before it
		// runs.
		thread.start();
	}
}
