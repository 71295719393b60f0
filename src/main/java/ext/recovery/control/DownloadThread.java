/*
 * Downloads one file on a worker thread, streams it to disk while computing its MD5, and checks
 * that MD5 against hashes requested from ExtManager.getCommUrl(). Each stage is posted to the UI
 * handler as a Message whose what is a string resource ID. setDownload must be called before the
 * thread starts, because it supplies the url, destination and md5Url and creates md5Checker. run
 * calls open(true) for the main download, then, for jobs that are not download-only, repeats the
 * hash check against md5Url. Depending on ExtManager settings it then fetches a flash_image tool
 * through open(false) and flashes recovery.img to the recovery partition. Progress goes through
 * the pendingMessage and savedMessage fields inherited from WorkerThread.
 */
package ext.recovery.control;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DownloadThread extends WorkerThread {
	/**
	 * Source address; open tests it by substring ("?apk", "apk", "toolbox", "flash_image",
	 * "busybox") to choose the hash request, and run overwrites it when fetching flash_image.
	 */
	private String url;
	private String destDir;
	private String fileName;
	private String md5Url;
	/**
	 * Any nonzero value makes open pause for a fixed one second before connecting; the number
	 * itself is never used as a duration.
	 */
	private int delaySeconds;
	/**
	 * Only its length is read: more than 7 characters enables the theme cleanup step in run.
	 */
	private String flashTarget = null;
	private boolean downloadOnly = false; 
	private BufferedInputStream input;
	private BufferedOutputStream output;
	/**
	 * Content-Length reported by the server in bytes, or -1 when none is sent; integer division
	 * then reports -1 / 1024 = 0 KiB.
	 */
	private int contentLength;
	/**
	 * MD5 of exactly the bytes read through the DigestInputStream; it is assigned only when the
	 * copy loop ends without interruption.
	 */
	private byte[] digest;
	/**
	 * Created in setDownload, so that call must come before run, which dereferences it in open and
	 * in the md5Url check.
	 */
	private Md5Verifier md5Checker;
	private ExtManager settings;
	private File file;
	private FileOutputStream fileStream;
	private URL urlObj;
	private URLConnection connection;

	/**
	 * downloadOnly starts false, and url, destDir, fileName and md5Url stay null until setDownload
	 * supplies them.
	 */
	public DownloadThread(final Handler hand, final Activity act, final ExtManager config, final String flashCommand, final int delaySeconds) {
		super(hand, act);
		this.flashTarget = flashCommand;
		this.settings = config;
		this.downloadOnly = false;
		this.delaySeconds = delaySeconds;
	}

	@Override
	public final void attach(final Handler hand, final Activity act) {
		super.attach(hand, act);
	}

	/**
	 * Posts pendingMessage only when progressCheck is true, the job is not cancelled, and both
	 * handler and message exist; open(false) therefore stays silent except in branches that pass
	 * true explicitly.
	 */
	private void sendProgress(boolean progressCheck) {
		if (!this.cancelled) {
			if (progressCheck && this.handler != null && this.pendingMessage != null) {
					this.handler.sendMessage(this.pendingMessage);
			}
		}
	}

	@Override
	public final void setDownload(final String url, final String filename, final String destDir, final String md5Url, final boolean downloadOnly) {
		this.url = url;
		this.destDir = destDir;
		this.fileName = filename;
		this.md5Checker = new Md5Verifier();
		this.md5Url = md5Url;
		this.downloadOnly = downloadOnly;
	}

	protected final void reset() {
	}
	
	/**
	 * Returns true when the copy finished uninterrupted and every hash check that applies to this
	 * URL passed. It returns false after an interrupt or a mismatch, deleting the file on most
	 * mismatch paths. Failing all four connection attempts surfaces as MalformedURLException, and
	 * other I/O errors propagate as IOException.
	 */
	private boolean open(boolean progressCheck) throws IOException {
		int readCounter = 0;
		
		if (this.delaySeconds != 0) {
			try {
                this.sleep(1000);
            } catch (final InterruptedException e) {
            	e.printStackTrace();
            }
        }
		
		this.pendingMessage = Message.obtain(this.handler, R.string.download_progress_status, 0, 0, this.url);
		if (progressCheck) {
			// Message.obtain(Message) makes a separate copy, so savedMessage keeps this state
			// after pendingMessage has been handed to the handler's queue.
			this.savedMessage = Message.obtain(this.pendingMessage);
		}
		sendProgress(progressCheck);

		InputStream inputStream = null;
		MessageDigest messageDigest = null;
		// Makes up to four attempts and stops once getInputStream succeeds. A failure leaves
		// inputStream null so the loop retries, and the failure at retryCount 3 becomes
		// MalformedURLException, which run reports as a server connection error.
		for (int retryCount = 0; inputStream == null && retryCount < 4; retryCount++) {
	        this.urlObj = new URL(this.url);
	        this.connection = this.urlObj.openConnection();
	        this.connection.setUseCaches(false);
	        this.contentLength = this.connection.getContentLength();
	        try {
	        	inputStream = this.connection.getInputStream();
				messageDigest = MessageDigest.getInstance("MD5");
				// Wrapping before buffering makes every byte the buffer pulls pass through the
				// digest, so the MD5 covers the whole body without a second read.
				inputStream = new DigestInputStream(inputStream, messageDigest);
				this.input = new BufferedInputStream(inputStream);
			} catch (Exception e) {
				// Give up after the last attempt
				if (retryCount >= 3) {
					throw new MalformedURLException();
				}
			}
	        // No pause follows the first attempt; each later attempt is followed by one second of
	        // sleep before the loop condition is checked.
	        if (retryCount != 0) {
	        	try {
	        		this.sleep(1000);
	        	} catch (InterruptedException e) {}
	        }
		}
			
		// arg1 is the size in KiB: 5,242,880 bytes gives 5120.
		this.pendingMessage = Message.obtain(this.handler, R.string.download_started, this.contentLength / 1024, 0, "");
		if (progressCheck) {
			this.savedMessage = Message.obtain(this.pendingMessage);
		}
		sendProgress(progressCheck);
		this.file = new File(this.destDir + "/" + this.fileName);
		try {
			// A stale copy is removed first; failures here are ignored because FileOutputStream
			// truncates an existing file anyway.
			if (this.file.exists()) this.file.delete();
		} catch (Exception e) {}
		this.fileStream = new FileOutputStream(this.file);
		this.output = new BufferedOutputStream(this.fileStream, 4096);
		final byte data[] = new byte[4096];
		// Copies 4096-byte chunks until end of stream or interrupt, and each chunk posts the
		// running total in KiB; for example, three full reads give 12288 bytes, reported as 12.
		while (!this.isInterrupted()) {
			int value = this.input.read(data, 0, data.length);
			if (value < 0) {
				break;
			}
			this.output.write(data, 0, value);
			readCounter += value;
			value = readCounter / 1024;
			if (!this.cancelled) {
				this.pendingMessage = Message.obtain(this.handler, R.string.download_progress, value, 0);
				sendProgress(progressCheck);
			}
		}
		// An interrupted copy skips all verification and returns false.
		if (!this.isInterrupted()) {
			this.digest = messageDigest.digest();
			this.output.close();
			this.fileStream.close();
			this.input.close();
			String hashUrl = null;
			boolean matches;
			// "?apk" downloads are first checked against the fixed getmd5apk request; a mismatch
			// deletes the file and returns false before any later branch runs.
			if (this.url.contains("?apk")) {
				final String apkHashUrl = ExtManager.getCommUrl() + "?request=getmd5apk";
				this.md5Checker.fetchRemoteHash(apkHashUrl);
				this.md5Checker.setExpectedDigest(this.digest);
				matches = this.md5Checker.matches();
				if (!matches) {
					this.file.delete();
					if (!this.isInterrupted()) {
						this.waitIfCancelled();
						this.pendingMessage = Message.obtain(this.handler, R.string.download_md5_mismatch);
			        	this.savedMessage = Message.obtain(this.pendingMessage);
						sendProgress(true);
					}
					return false;
				}
			}
			// URLs naming none of the three tools take this branch; the else branch below picks a
			// tool-specific hash request.
			if (!this.url.contains("toolbox") && !this.url.contains("flash_image") && !this.url.contains("busybox")) {
				// When downloadOnly is false, open performs no hash check for these URLs and run
				// checks against md5Url instead.
				if (this.downloadOnly) {
					// A URL containing "apk" is accepted here without the zip-name hash lookup
					// that follows.
					if (this.url.contains("apk")) {
						this.pendingMessage = Message.obtain(this.handler, R.string.download_md5_success);
			        	this.savedMessage = Message.obtain(this.pendingMessage);
			        	sendProgress(true);
			        	try {
			        		this.sleep(600);
			        	} catch (InterruptedException e) {
			                e.printStackTrace();
			            }
			        	this.waitIfCancelled();
			        	return true;
					}
					this.pendingMessage = Message.obtain(this.handler, R.string.download_send_md5, this.contentLength, 0);
		        	this.savedMessage = Message.obtain(this.pendingMessage);
		        	sendProgress(true);
					try {
                        this.sleep(1000);
                    }
                    catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
					Matcher matcher = null;
	                String mdValue = null;
					// Captures the name after "f=" up to the last ".zip"; for example
					// "...&f=update.zip&device=x" yields "update.zip", which becomes the f
					// parameter of the getmd5 request.
					final Pattern pattern = Pattern.compile(".*f=(.*\\" + ".zip).*");
					matcher = pattern.matcher(this.url);
		            if(matcher.find()) mdValue = matcher.group(1);
					hashUrl = ExtManager.getCommUrl() + "?request=getmd5&f=" + mdValue + "&device=" + ExtManager.getDeviceCodename();
					this.md5Checker.fetchRemoteHash(hashUrl);
					this.md5Checker.setExpectedDigest(this.digest);
					matches = this.md5Checker.matches();
					if (!matches) {
						this.file.delete();
						this.pendingMessage = Message.obtain(this.handler, R.string.download_md5_mismatch);
			        	this.savedMessage = Message.obtain(this.pendingMessage);
			        	sendProgress(true);
			        	this.waitIfCancelled();
			        	return false;
					}
                    // Second check: re-hashes the file as stored on disk and compares it with
                    // md5Checker.getActualHash(), so bytes that differ from what passed through
                    // the stream digest are caught. If md5OfFile returns null, this check is
                    // skipped and open falls through to return true.
                    final Md5Verifier myChecker = new Md5Verifier();
                    final String localHash = myChecker.md5OfFile(this.file.getAbsolutePath());
                    if (localHash != null) {
                        myChecker.setExpectedHash(localHash);
                        myChecker.setActualHash(this.md5Checker.getActualHash());
                        matches = myChecker.matches();
                        if (!matches) {
                            this.pendingMessage = Message.obtain(this.handler, R.string.download_md5_mismatch);
                        	this.savedMessage = Message.obtain(this.pendingMessage);
                        	sendProgress(true);
                        	this.waitIfCancelled();
                            return false;
                        }
                        this.pendingMessage = Message.obtain(this.handler, R.string.download_md5_success);
                    	this.savedMessage = Message.obtain(this.pendingMessage);
                    	sendProgress(true);
                    	try {
                    		this.sleep(600);
                    	} catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    	this.waitIfCancelled();
                    	return true;
                    }
				}
			} else {
				// Keywords are tested in order, so a URL containing both "toolbox" and "busybox"
				// uses the toolbox request.
				if (this.url.contains("toolbox")) {
					hashUrl = ExtManager.getCommUrl() + "?request=getmd5toolbox";
				}
				else if (this.url.contains("flash_image")) {
					hashUrl = ExtManager.getCommUrl() + "?request=getmd5&f=" + "flash_image" + "&device=" + ExtManager.getDeviceCodename();
				}
				else if (this.url.contains("busybox")) {
					hashUrl = ExtManager.getCommUrl() + "?request=getmd5busybox";
				}
				this.md5Checker.fetchRemoteHash(hashUrl);
				this.md5Checker.setExpectedDigest(this.digest);
				matches = this.md5Checker.matches();
				if (!matches) {
					this.file.delete();
					if (this.url.contains("toolbox") || this.url.contains("flash_image")) {
						this.pendingMessage = Message.obtain(this.handler, R.string.download_md5_mismatch);
			        	this.savedMessage = Message.obtain(this.pendingMessage);
			        	sendProgress(true);
			        	this.waitIfCancelled();
			        	return false;
					}
					else if (this.url.contains("busybox")) {
						this.pendingMessage = Message.obtain(this.handler, R.string.download_md5_mismatch);
			        	this.savedMessage = Message.obtain(this.pendingMessage);
			        	sendProgress(true);
			        	this.waitIfCancelled();
			        	return false;
					}
				}
				// Same on-disk re-check as in the branch above; here too a null local hash falls
				// through to success.
				final Md5Verifier myChecker = new Md5Verifier();
                final String localHash = myChecker.md5OfFile(this.file.getAbsolutePath());
                if (localHash != null) {
                    myChecker.setExpectedHash(localHash);
                    myChecker.setActualHash(this.md5Checker.getActualHash());
                    matches = myChecker.matches();
                    if (!matches) {
                        this.pendingMessage = Message.obtain(this.handler, R.string.download_md5_mismatch);
                    	this.savedMessage = Message.obtain(this.pendingMessage);
                    	sendProgress(true);
                    	this.waitIfCancelled();
                        return false;
                    }
                }
			}
		}
		else {
			return false;
		}
		this.waitIfCancelled();
		return true;
	}

	/**
	 * Deletes any previous file, then runs open(true). On success it posts a fixed series of
	 * status messages separated by pauses, optionally cleans theme directories, and, unless
	 * downloadOnly is set, re-checks the digest against md5Url before the flash steps. An
	 * exception from any open call ends in a single error message.
	 */
	@Override
	public final void run() {
		AppHelper.setDataPool(ExtManager.getDataPool());
		boolean downloaded = true;
		final File delLocal = new File(this.destDir + "/" + this.fileName);
		if (delLocal.exists()) {
			delLocal.delete();
		}
		String temp = ExtManager.getDeviceCodename();
		try {
		    downloaded = this.open(true);
			if (!this.isInterrupted() && downloaded) {
					this.pendingMessage = Message.obtain(this.handler, R.string.download_unpacking);
		        	this.savedMessage = Message.obtain(this.pendingMessage);
		        	sendProgress(true);
		        	sleep(500);
		        	PropSync.exportTheme();
		        	final File export = new File(ExtManager.getExtDir() + "/theme.prop");
		        	if (export.exists()) {
		        		export.delete();
		        	}
		        	this.pendingMessage = Message.obtain(this.handler, R.string.download_zipping);
		        	this.savedMessage = Message.obtain(this.pendingMessage);
		        	sendProgress(true);
		        	sleep(500);
		        	this.pendingMessage = Message.obtain(this.handler, R.string.download_send_file);
		        	this.savedMessage = Message.obtain(this.pendingMessage);
		        	sendProgress(true);
		        	sleep(1000);
		        	// Theme cleanup runs only when flashTarget is longer than 7 characters and
		        	// ThemeStore reports theme properties; any exception in this step is swallowed
		        	// so the job continues.
		        	try {
		        		if (this.flashTarget.length() > 7) {
		        			final ThemeStore tm = new ThemeStore(ExtManager.getDataPool());
		        			if (tm.hasThemeProps()) {
		        				this.pendingMessage = Message.obtain(this.handler, R.string.download_option_theme);
		        				this.savedMessage = Message.obtain(this.pendingMessage);
		        				sendProgress(true);
		        				ThemeStore.cleanSystemThemeDirs();
		        				sleep(1000);
		        			}
		        		}
		        	} catch (Exception e) {}
		        	String filePath = this.fileName;
		        	// The reported path is relative: destDir "/sdcard/download" with fileName
		        	// "a.zip" gives "download/a.zip", while any other destDir gives just "a.zip".
		        	if (this.destDir.contains("download")) {
		        		filePath = "download/" + this.fileName;
		        	}
		        	this.pendingMessage = Message.obtain(this.handler, R.string.download_send_path, filePath);
		        	this.savedMessage = Message.obtain(this.pendingMessage);
		        	sendProgress(true);
		        	sleep(1000);
		        	// Download-only jobs end after the path message; all others verify digest
		        	// against md5Url, the hash source passed to setDownload.
		        	if (!this.downloadOnly) {
		        		this.pendingMessage = Message.obtain(this.handler, R.string.download_send_md5, this.contentLength, 0);
						this.savedMessage = Message.obtain(this.pendingMessage);
						sendProgress(true);
						this.md5Checker.fetchRemoteHash(this.md5Url);
						this.md5Checker.setExpectedDigest(this.digest);
						try {
		                    this.sleep(1000);
		                } catch (InterruptedException e) {
		                    e.printStackTrace();
		                }
						final boolean matches = this.md5Checker.matches();
						if (matches) {
							this.pendingMessage = Message.obtain(this.handler, R.string.download_md5_success);
				        	this.savedMessage = Message.obtain(this.pendingMessage);
				        	sendProgress(true);
				        	try {
	                            this.sleep(700);
	                        } catch (InterruptedException e2) {
	                            e2.printStackTrace();
	                        }
				        	this.pendingMessage = Message.obtain(this.handler, R.string.download_flash_action);
				        	this.savedMessage = Message.obtain(this.pendingMessage);
				        	sendProgress(true);
				        	// extractDownload and verifyDownload act as gates; when either returns
				        	// false, its message is posted and no flashing happens.
				        	if (this.settings.extractDownload()) {
				        		this.pendingMessage = Message.obtain(this.handler, R.string.download_verify_flash_image);
					        	this.savedMessage = Message.obtain(this.pendingMessage);
					        	sendProgress(true);
								try {
		                            this.sleep(700);
		                        }
		                        catch (InterruptedException e2) {
		                            e2.printStackTrace();
		                        }
								if (this.settings.verifyDownload()) {
									this.pendingMessage = Message.obtain(this.handler, R.string.download_fetch_flash_image);
									this.savedMessage = Message.obtain(this.pendingMessage);
									sendProgress(true);
									int i = 0;
									// Fetches the flash_image tool up to 8 times while it is
									// missing. Each try overwrites url, destDir, fileName, file
									// and digest, so after this loop those fields describe
									// flash_image rather than the original download.
									while (!ExtManager.isFlashImagePresent() && i < 8) {
										this.url = ExtManager.getCommUrl() + "?request=flash_image&device=" + ExtManager.getDeviceCodename();
										this.destDir = ExtManager.getToolsDirectory() + "/tools";
										this.fileName = "flash_image";
										this.open(false);
										i++;
									}
									ExtManager.resetFailCount();
									if (!SysInterface.isSystemExt()) {
										ExtManager.flashPartition("recovery", ExtManager.getDownloadDir() + "/recovery.img");
									}
									boolean flashCheck = false;
									flashCheck = ExtManager.flashPartition("recovery", ExtManager.getDownloadDir() + "/recovery.img");
		            				// Repeats until flashPartition returns true or getFailCount()
		            				// reaches 6; the outcome message below is chosen from
		            				// getFailCount() alone.
		            				while ((flashCheck == false) && ExtManager.getFailCount() < 6) {
		            					this.pendingMessage = Message.obtain(this.handler, R.string.download_fetch_flash_image, ExtManager.getFailCount(), 0);
		            					this.savedMessage = Message.obtain(this.pendingMessage);
		            					sendProgress(true);
		            					flashCheck = ExtManager.flashPartition("recovery", ExtManager.getDownloadDir() + "/recovery.img");
		            				}
		            				this.waitIfCancelled();
		            				if (ExtManager.getFailCount() < 6) {
		            					this.pendingMessage = Message.obtain(this.handler, R.string.download_flash_ok);
					        			this.savedMessage = Message.obtain(this.pendingMessage);
					        			sendProgress(true);
		            				}
		            				else {
		            					this.pendingMessage = Message.obtain(this.handler, R.string.download_flash_not_ok);
					        			this.savedMessage = Message.obtain(this.pendingMessage);
					        			sendProgress(true);
		            				}
								}
								else {
									this.pendingMessage = Message.obtain(this.handler, R.string.download_no_image);
						        	this.savedMessage = Message.obtain(this.pendingMessage);
						        	sendProgress(true);
								}
				        	}
				        	else {
				        		this.pendingMessage = Message.obtain(this.handler, R.string.download_invalid);
					        	this.savedMessage = Message.obtain(this.pendingMessage);
					        	sendProgress(true);
				        	}
						}
						else {
							this.pendingMessage = Message.obtain(this.handler, R.string.download_md5_mismatch);
				        	this.savedMessage = Message.obtain(this.pendingMessage);
				        	sendProgress(true);
						}
		        	}
			} else {
				// Reached when open returned false or the thread was interrupted; the file at
				// this.file is removed.
				this.file.delete();
			}
		} catch (MalformedURLException e) {
	        // Raised when all four connection attempts in open fail or the URL cannot be parsed.
	        this.pendingMessage = Message.obtain(this.handler, R.string.download_failed, 0, 0, "Unknown error connecting to server");
	    	this.savedMessage = Message.obtain(this.pendingMessage);
	    	this.waitIfCancelled();
	    	sendProgress(true);
		} catch (FileNotFoundException e) {
			// open converts getInputStream failures to MalformedURLException, so a
			// FileNotFoundException from open can come from FileOutputStream when the destination
			// cannot be created.
			this.pendingMessage = Message.obtain(this.handler, R.string.download_error, 0, 0, "Requested file couldn't be downloaded");
	        this.savedMessage = Message.obtain(this.pendingMessage);
	        this.waitIfCancelled();
	        sendProgress(true);
		} catch (Exception e) {
			// Any other failure ends here, including an IOException during the copy or in a later
			// open(false) call.
			this.pendingMessage = Message.obtain(this.handler, R.string.download_error, 0, 0, "Error downloading");
	        this.savedMessage = Message.obtain(this.pendingMessage);
	        this.waitIfCancelled();
	        sendProgress(true);
		}
	}    
}
