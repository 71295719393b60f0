package ext.recovery.control;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.DigestInputStream;
import java.security.MessageDigest;

/**
 * Downloads the recovery build for the device from the update server, checks the zip against
 * the server's MD5, takes recovery.img out of it, checks the image and flashes it. It reports to
 * a ProgressHandler: download_start_total / download_progress while downloading, copy_start_total
 * while flashing, connect_error / download_retry / copy_retry on failures (the handler retries),
 * and download_done at the end, with RecoveryControl.done set when the recovery was flashed and
 * RecoveryControl.confirmRequired set when the checksum did not match.
 */
final class RecoveryDownloadThread extends WorkerThread {
	private RecoveryControl control;

	RecoveryDownloadThread(RecoveryControl control, Handler handler, Activity activity) {
		super(handler, activity);
		this.control = control;
	}

	/**
	 * Each message is stored as pending and a copy is kept in savedMessage before sending, so the
	 * handler can send it again on a retry.
	 */
	private void send(int what, int arg1, Object obj) {
		pendingMessage = Message.obtain(handler, what, arg1, 0, obj);
		savedMessage = Message.obtain(pendingMessage);
		sendPending();
	}

	@Override
	public final void run() {
		// Both flags are reset before any work, so the download_done reader never sees the result
		// of an earlier run.
		RecoveryControl.done = false;
		RecoveryControl.confirmRequired = false;
		RecoveryControl.setBusy(true);
		AppHelper.setDataPool(RecoveryControl.dataPool);
		AppHelper.acquireWakeLock();
		try {
			if (RecoveryControl.retryCount > 0) {
				// a retry: the handler shows its wait message for a moment
				sleep(3000);
			}
			downloadAndFlash();
		} catch (InterruptedException e) {
			// cancelled by the user
		} finally {
			AppHelper.releaseWakeLock();
		}
	}

	private void downloadAndFlash() {
		String version = control.downloadVersion;
		if (version == null) {
			version = ExtManager.getLatestBuild("ng");
		}
		String device = ExtManager.getDeviceCodename();
		String fileName = version + ".zip";
		File zip = new File(ExtManager.getDownloadDir() + "/" + control.getString(R.string.download_zip_file));
		ExtManager.cleanDownloads();

		byte[] digest;
		// Tells a failure before the first byte (connect_error) from one during the transfer
		// (download_retry).
		boolean started = false;
		try {
			URLConnection connection = new URL(ExtManager.getGetUrl() + "?f=" + fileName + "&device=" + device
					+ "&mobile=true").openConnection();
			connection.setUseCaches(false);
			// -1 when the server sends no length; it is passed on as the total unchanged.
			int total = connection.getContentLength();
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The digest is updated as bytes are read through it, so after the loop it covers
			// exactly the bytes written to the zip.
			InputStream input = new BufferedInputStream(new DigestInputStream(connection.getInputStream(), md));
			started = true;
			send(R.id.download_start_total, total, fileName);
			BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(zip), 4096);
			byte[] data = new byte[4096];
			int count = 0;
			int read;
			while ((read = input.read(data, 0, data.length)) != -1) {
				// On cancel the partial zip is deleted and nothing is sent to the handler.
				if (isInterrupted()) {
					output.close();
					input.close();
					zip.delete();
					return;
				}
				output.write(data, 0, read);
				count += read;
				send(R.id.download_progress, count, fileName);
			}
			output.close();
			input.close();
			digest = md.digest();
		} catch (Exception e) {
			e.printStackTrace();
			zip.delete();
			if (!started) {
				send(R.string.connect_error, 0, control.getString(R.string.connect_error));
			} else {
				send(R.id.download_retry, 0, control.getString(R.string.download_failed));
			}
			return;
		}

		// the zip against the MD5 the server gives for it
		Md5Verifier checker = new Md5Verifier();
		// No remote hash is treated as a connection error, and the zip is not kept.
		if (checker.fetchRemoteHash(ExtManager.getCommUrl() + "?request=getmd5&f=" + fileName + "&device=" + device) == null) {
			zip.delete();
			send(R.string.connect_error, 0, control.getString(R.string.connect_error));
			return;
		}
		checker.setExpectedDigest(digest);
		// On a mismatch nothing is flashed: download_done goes out with confirmRequired set and
		// done still false.
		if (!checker.matches()) {
			zip.delete();
			RecoveryControl.confirmRequired = true;
			send(R.id.download_done, 0, null);
			return;
		}

		// recovery.img and its recovery.md5 out of the zip, and the image against that MD5
		if (!control.extManager.extractDownload()) {
			send(R.id.copy_retry, 0, control.getString(R.string.download_no_image));
			return;
		}
		String downloadedVersion = ExtManager.getDownloadedVersion();
		String downloadedBuild = ExtManager.getDownloadedBuild();
		if (!control.extManager.verifyDownload()) {
			ExtManager.cleanDownloads();
			send(R.id.copy_retry, 0, control.getString(R.string.download_invalid));
			return;
		}

		send(R.id.copy_start_total, 0, "recovery.img");
		String image = ExtManager.getDownloadDir() + "/recovery.img";
		// The loop ends only when a flash succeeds or getFailCount reaches 6, so each failed
		// flashPartition must raise the count.
		ExtManager.resetFailCount();
		boolean flashed = ExtManager.flashPartition("recovery", image);
		// flashImage moves to its fallback tools as the fail count grows
		while (!flashed && ExtManager.getFailCount() < 6) {
			flashed = ExtManager.flashPartition("recovery", image);
		}
		if (flashed) {
			// Falls back to the requested version and build "0" when the zip named none.
			control.extManager.saveVersion(downloadedVersion != null ? downloadedVersion : version,
					downloadedBuild != null ? downloadedBuild : "0");
			ExtManager.cleanDownloads();
			RecoveryControl.done = true;
		}
		// Sent on success and on flash failure alike; done tells the two apart.
		send(R.id.download_done, 0, null);
	}
}
