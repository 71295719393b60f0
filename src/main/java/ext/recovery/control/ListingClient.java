package ext.recovery.control;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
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
	 * The no-argument constructor takes the application's pool.
	 */
	public ListingClient() {
		this.pool = DataPool.getInstance();
		init();
	}

	public ListingClient(DataPool pool) {
		this.pool = pool;
		init();
	}

	private void init() {
		new HttpUtils();
		pool.getExtManager();
		ExtManager.getBaseUrl();
		pool.getExtManager();
		ExtManager.getCommUrl();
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

	public final void startDownload(DownloadThread thread, String fileToDownload, String deviceCodename) {
		String md5QueryUrl = baseUrl + "?request=getmd5&f=" + fileToDownload + "&device=" + deviceCodename;
		String urlv = downloadBaseUrl + "?f=" + fileToDownload + "&device=" + deviceCodename + "&mobile=true";
		// The MD5 query URL travels with the download URL so the thread can check the file once it
		// is fetched; the zip is saved under the name ExtManager.extractDownload opens.
		thread.setDownload(urlv, pool.getString(R.string.download_zip_file), ExtManager.getDownloadDir(), md5QueryUrl, false);
		// start() must follow setDownload, because the thread needs its parameters before it
		// runs.
		thread.start();
	}

	/**
	 * Fetches the file for the device into the download directory on the calling thread, reporting
	 * the percentage while it runs (when the size is known) and then the outcome.
	 */
	public final void download(DownloadListener listener, String fileToDownload, String deviceCodename) {
		String urlv = downloadBaseUrl + "?f=" + fileToDownload + "&device=" + deviceCodename + "&mobile=true";
		File outFile = new File(ExtManager.getDownloadDir() + "/" + fileToDownload);
		boolean success = false;
		try {
			URLConnection connection = new URL(urlv).openConnection();
			connection.setUseCaches(false);
			int contentLength = connection.getContentLength();
			InputStream input = new BufferedInputStream(connection.getInputStream());
			FileOutputStream output = new FileOutputStream(outFile);
			byte[] data = new byte[1024];
			long total = 0;
			int read;
			while ((read = input.read(data)) != -1) {
				output.write(data, 0, read);
				total += read;
				if (contentLength > 0) {
					listener.onProgress((int) (total * 100 / contentLength));
				}
			}
			output.close();
			input.close();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			outFile.delete();
		}
		listener.onFinished(success);
	}
}
