package ext.recovery.control;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.DigestInputStream;
import java.security.MessageDigest;

/**
 * As the name would suggest we download an arbitrary file from the given URL
 * after which we will do a MD5 on the downloaded file and retrieve the
 * expected MD5 from the used installer host server. Comparing both we can
 * assess if the file we downloaded is identical to the file at the server.
 */
public final class Md5FileDownloader {
	private String md5Url;
	private String url;
	private String destPath;
    private String device;
    private Md5Verifier md5Checker;
	private byte[] digest;

	/**
	* We need to make the full url where we will download the file from
	* based on given url, fileName and device
	* 
	* @param baseUrl
	*      Fixed baseUrl in raw format
	* @param urlMiddleData
	*      Middle part of url
	* @param fileName
	* 		The filename used when requesting the expected MD5
	* @param device
	* 		Device string used in building the url
	* @param destPath
	* 		The path where the downloaded file is written
	*/
	public Md5FileDownloader(String baseUrl, String urlMiddleData, String fileName,
    String device, String destPath) {
		this.device = device;
		// Example: base "B", middle "?f=a.zip" and device "d" give "B?f=a.zip&device=d".
		this.url = baseUrl + urlMiddleData + "&device=" + this.device;
		this.destPath = destPath;
		// The expected hash is requested by file name only; the device is not part of this
		// request.
		this.md5Url = ExtManager.getCommUrl() + "?request=getmd5&f=" + fileName;
	}

	/**
	* Download the file we were asked to download at constructor-time
	* and the verify the MD5 hash of the downloaded file
	* 
	* @return Boolean True if matching, false otherwise
	*/
    public final boolean downloadAndVerify() {
        int read;
        this.md5Checker = new Md5Verifier();
        try {
        	URL url = new URL(this.url);
        	URLConnection connection = url.openConnection();
        	connection.setUseCaches(false);
        	final int contentLength = connection.getContentLength();
        	final InputStream input = connection.getInputStream();
        	final MessageDigest md = MessageDigest.getInstance("MD5");
        	final DigestInputStream messageDigestInputStream = new DigestInputStream(input, md);
        	BufferedInputStream bis = new BufferedInputStream(messageDigestInputStream);
        	final File outFile = new File(this.destPath);
        	final FileOutputStream fos = new FileOutputStream(outFile);
        	final BufferedOutputStream bos = new BufferedOutputStream(fos, 1024);
        	final byte data[] = new byte[1024];
			// read() returns -1 at end of stream. A zero-length read just loops again, and each
			// byte passes through the digest on the way.
			while ((read = bis.read(data, 0, data.length)) >= 0) {
				bos.write(data, 0, read);
			}	
        	// Must run after the loop so every byte has been hashed; digest() also resets md.
        	this.digest = md.digest();
        	bos.close();
        	fos.close();
        	bis.close();
			this.md5Checker.fetchRemoteHash(this.md5Url);
			this.md5Checker.setExpectedDigest(this.digest);
			
			boolean match = this.md5Checker.matches();
			// A mismatch deletes the file, so no unverified copy stays at destPath.
			if (!match) {
			    outFile.delete();
			} else {
			    return true;
			}
        } catch (MalformedURLException e) {
        	e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
		return false;
    }	
}
