/*
 * Runs on its own thread to flash the image targetName onto the partition targetPath through
 * ExtManager, reporting each stage to the handler as messages keyed by string resource ids. For
 * targets other than recovery it first downloads a flash_image tool, at most twice, while none is
 * present; for recovery targets it posts a theme-cleanup step. It then repeats the flash until one
 * succeeds or the fail count reaches 6, posts done or failed, and ends with the failed message on
 * any exception.
 */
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
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public final class RecoveryImageThread extends WorkerThread{
	
	public RecoveryImageThread(Handler handler, Activity activityRef, ExtManager env, String partition, String imageSource)
		{
		super(handler, activityRef);
		recoveryEnv = env;
		targetPath = partition;
		targetName = imageSource;
		verifier = new Md5Verifier();
		}

	@Override
	public final void attach(Handler handler, Activity context)
		{
		super.attach(handler, context);
		}
		
	/**
	 * Only a forced call sends, so postStatus(false) posts nothing and the download progress
	 * messages are built but not delivered; nothing is sent after cancellation or without a
	 * handler.
	 */
	private void postStatus(boolean forced)
		{
		if (!cancelled && forced && handler != null && pendingMessage != null)
		handler.sendMessage(pendingMessage);
		}
	
	/**
	 * Opens sourceUrl up to three times, pausing 2 s after every attempt including a successful
	 * one, and throws MalformedURLException when the third fails. Reading through a
	 * DigestInputStream computes the MD5 while saving to saveDir/fileName; progress is in KB, e.g.
	 * 10240 bytes gives 10. Interruption stops the copy early and keeps the partial file.
	 */
	private boolean downloadFile(boolean forceDl)throws IOException
		{
		boolean downloadedOk = false;
		this.pendingMessage = Message.obtain(handler, R.string.recovery_progress_deploy_init, 0,0,sourceUrl);
		postStatus(false);
		MessageDigest digester = null;
		InputStream is = null;
		int count = 0;
		while ((is == null) && (count < 3))
			{
		    count++;
		    urlObject = new URL(sourceUrl);
		    connection = urlObject.openConnection();
		    connection.setUseCaches(false);
		    connection.getContentLength();
			try {
				is = connection.getInputStream();
				digester = MessageDigest.getInstance("MD5");
				is = new DigestInputStream(is, digester);
				input = new BufferedInputStream(is);				
			   }
			catch (Exception ex) 
				{
				if (count >= 3) throw new MalformedURLException();
			    }
		    try{sleep(2000);} catch (InterruptedException e){}
				}
	
		local = new File(new StringBuilder().append(saveDir).append("/").append(fileName).toString());
		fout = new FileOutputStream(local);
	    output = new BufferedOutputStream(fout, 4096);

	    byte data[] = new byte[4096];
	    int total = 0;

		while (!isInterrupted())
			{
			int read = input.read(data, 0, data.length);
			if (read < 0)
			break;
			output.write(data, 0, read);
			total += read;
			int taken = total / 1024;
				if (!cancelled)
					{
					pendingMessage = Message.obtain(handler, R.string.recovery_progress_deploy_down, taken, 0);
					postStatus(false);
				    }
			}

	       
		digest = digester.digest();

		output.close();
	    fout.close();
		input.close();

		// Only toolbox, flash_image and busybox downloads are verified, and other files return
		// true unchecked; a remote hash URL is built only for flash_image, with null passed for
		// the other two.
		if (sourceUrl.contains("toolbox") || sourceUrl.contains("flash_image") || sourceUrl.contains("busybox"))
			{
		    String assetHash = sourceUrl.contains("flash_image")
		    	? new StringBuilder().append(
		    		ExtManager.getCommUrl()).append("?request=getmd5&f=").append("flash_image").append("&device=").append(
						ExtManager.getDeviceCodename()).toString()
		    	: null;

		    verifier.fetchRemoteHash(assetHash);
		    verifier.setExpectedDigest(digest);
		    if (!verifier.matches()) 
				{
				local.delete();
				return downloadedOk;
				}

		    // Also hashes the file as saved on disk and compares it with the verifier's actual
		    // hash; a mismatch or unreadable file deletes the download and returns false.
		    Md5Verifier tempVerifier = new Md5Verifier();
		    String localHash = tempVerifier.md5OfFile(local.getAbsolutePath());
		    downloadedOk = false;
		    if (localHash != null)
		    	{
				tempVerifier.setExpectedHash(localHash);
				tempVerifier.setActualHash(verifier.getActualHash());
				if (!tempVerifier.matches())
					{
					local.delete();
					return downloadedOk;
					}
		    	}
		    else
		    	{
		    	local.delete();
		    	return downloadedOk;
		    	}
			}
		downloadedOk = true;
		return downloadedOk;
		}	
	
	@Override
	public final void run ()
		{
		try
			{
			int downCount = 0;
			
			if (!isInterrupted())
				{

				if (!targetPath.contains("recovery"))
					{
					if (!ExtManager.isFlashImagePresent())
						{
						pendingMessage = Message.obtain(handler,R.string.recovery_progress_util_check);
						// Message.obtain(Message) makes a copy; it is kept because a message given
						// to the handler belongs to its queue once sent.
						savedMessage = Message.obtain(pendingMessage);
						sendPending();
						}

					// downloadFile's result is ignored; the loop rechecks isFlashImagePresent, so
					// at most two downloads run.
					while (!ExtManager.isFlashImagePresent() && downCount < 2)
						{
					    sourceUrl = new StringBuilder().append(
					    		ExtManager.getCommUrl()).append("?request=flash_image&device=").append(
					    				ExtManager.getDeviceCodename()).toString();
							saveDir = new StringBuilder().append(ExtManager.getToolsDirectory()).append("/tools").toString();
							fileName = "flash_image";
					    downloadFile(false);
							downCount++;
						}
					}

					if (targetPath.contains("recovery"))
						{
						pendingMessage = Message.obtain(handler,R.string.recovery_progress_util_themeclean);
						savedMessage = Message.obtain(pendingMessage);
						postStatus(true);
						sleep(1000);
						try
							{
							// no Android version is resolved here, so the length check throws and the cleanup is skipped
							String androidVer = null;
							if(androidVer.length() > 7)
								{
								ThemeStore themeManager = new ThemeStore(recoveryEnv.getDataPool());
								boolean systemThemePresent = themeManager.hasThemeProps();
								if (systemThemePresent)
									{
									pendingMessage = Message.obtain(handler,R.string.recovery_progress_util_invalidctheme);
									savedMessage = Message.obtain(pendingMessage);
									postStatus(true);
									ThemeStore.cleanSystemThemeDirs();
									sleep(1000);
									}
								}
							}
						catch (Exception ex) 
							{
							}
						}

					pendingMessage = Message.obtain(handler,R.string.recovery_progress_deploy_msg);
					savedMessage = Message.obtain(pendingMessage);
					sendPending();
					sleep(1000);

					// When isSystemExt() is false, one flash runs with its result ignored; the
					// loop then flashes again, posting the fail count as arg1, until a flash
					// returns true or getFailCount() is 6 or more.
					ExtManager.resetFailCount();			
					if(!SysInterface.isSystemExt())
						{
						ExtManager.flashPartition(targetPath, targetName);
						}
					
					while (ExtManager.flashPartition(targetPath, targetName)==false && ExtManager.getFailCount()<6)
						{
						pendingMessage = Message.obtain(handler,R.string.recovery_progress_deploy_msg, ExtManager.getFailCount(), 0);
						savedMessage = Message.obtain(pendingMessage);
						postStatus(true);
						}		
				
				// A count below 6 here means the loop ended because a flash returned true.
				if(ExtManager.getFailCount()<6)
					{
					pendingMessage = Message.obtain(handler,R.string.recovery_progress_deploy_done);
					savedMessage = Message.obtain(pendingMessage);
					postStatus(true);
					}
				else
					{
					pendingMessage = Message.obtain(handler,R.string.recovery_progress_deploy_failed);
					savedMessage = Message.obtain(pendingMessage);
					postStatus(true);
					}
				}
			
			}
		catch (Exception e)
			{
			pendingMessage = Message.obtain(handler,R.string.recovery_progress_deploy_failed);
			savedMessage = Message.obtain(pendingMessage);
			postStatus(true);
			}
		}
	private ExtManager recoveryEnv;
	private Md5Verifier verifier;
	/**
	 * Static, so all instances share these; constructing another RecoveryImageThread replaces them
	 * for one already running.
	 */
	private static String targetPath;
	private static String targetName;
	private String sourceUrl;
	private String saveDir, fileName;
	private String status = null;
	private BufferedInputStream input;
	private BufferedOutputStream output;
	private File local;
	private byte[] digest;
	private URL urlObject; 
	private URLConnection connection;
	private FileOutputStream fout;
	}
