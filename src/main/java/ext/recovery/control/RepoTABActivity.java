package ext.recovery.control;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

//Base list activity for repository builds: shows the changelog dialog and handles recovery downloads
public abstract class RepoTABActivity extends ListActivity implements ActionCallback, TagSelectionListener {

	protected ExtManager settings;
	protected ProgressDialog progressDialog;
	protected RepoTABActivity ownerActivity;
	private RepoProgressHandler progressListener;
	
	protected SharedPreferences preferences = null;
	
	//Set while a download is running
	protected static boolean busy = false;
	/**
	 * Static so the chosen build survives activity recreation; set by list clicks and by
	 * startRecoveryDownload.
	 */
	protected static String version;
	protected static String build;
	
	//Static data objects
	protected static ItemListController dialogHelper;
	protected static BuildListFiller controller = null;
	protected static WorkerThread downloadThread = null;
	
	//Download mode
	protected static int downloadMode = 0;
	//Currently shown alert dialog
	protected static AlertDialog alertDialog = null;
	//Currently shown changelog dialog
	private static BuildChangelogDialog downloadDialog;
	
	protected static boolean checkedUpdate;
	//Set when the recovery image download was started here
	private static boolean downloadStarted;
	
	//Application data pool
	protected static DataPool dataPool = null;
	
	//Run when a message dialog is dismissed
	protected static Runnable dismissAction = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//Restored from a saved state?
		boolean busyState = true;
		// A non-null bundle means a restore, which skips the pending-flash prompt below.
		if (savedInstanceState == null) {
			busyState = false;
		}
		
		super.onCreate(savedInstanceState);

		//Set language
		AppHelper.applyLanguage(this);

		dialogHelper = new ItemListController(this, R.layout.list_item);
		controller = new BuildListFiller();
		progressDialog = null;

		dataPool = (DataPool) getApplication();
		settings = dataPool.getExtManager();
		
		this.ownerActivity = this;
		
		//Any running operations
		if (downloadThread == null) {
			downloadMode = 0;
		}
		else if (!downloadThread.isAlive()) {
			downloadMode = 0;
		}
		
		//Reconnect to a running thread on full restart
		if (downloadThread != null && downloadThread.isAlive()) {
			//Check cancel
			if (downloadThread.isCancelled()) {
				//Reattach a progress handler
				progressListener = new RepoProgressHandler(this);
				downloadThread.attach(progressListener, ownerActivity);
			}
		}
		
		preferences = dataPool.getPreferences();
		
		settings.saveLatestSeen();
		
		//Remove the notification
		try {
			NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(2);
		}
		catch (Exception e) {
			
		}
		
		onSetup();
		
		//Re-launch any message dialog that is present (one of a destroyed instance was cleared)
		if (alertDialog != null) {
			alertDialog.setOwnerActivity(ownerActivity);
			alertDialog.show();
		}
		
		//Reshow the dialog
		if (downloadDialog != null) {
			downloadDialog.setOwnerActivity(ownerActivity);
			downloadDialog.show();
		}
		
		//Do we have a pending version that needs to be checked
		if (!busyState) {
			try {
				// Only prompt when a recovery is present and the queued build or version differs
				// from the installed one; a match means the flash already happened.
				if (ExtManager.isRecoveryPresent()) {
					//Check pending state, notify
					String queuedBuildId = ExtManager.getDownloadBuild();
					String queuedVersionId = ExtManager.getDownloadVersion();
					//Compare flash status
					if (queuedBuildId.equals(ExtManager.getExtBuild()) && queuedVersionId.equals(ExtManager.getExtVersion())) {
						ExtManager.cleanDownloads();
					}
					else {
						StartupTask task = new StartupTask(this);
						StartupScheduleTask scheduleTask = new StartupScheduleTask(this);
						
						//Ask the user what to do
						if (queuedBuildId.equals("0")) {
							//No testing build
							alertDialog = ControlHelper.createConfirmDialog(this, getString(R.string.pending_flash_found)+"\n"+ExtManager.getVersionName(queuedVersionId)+"\n\n"+getString(R.string.pending_flash_question), task, scheduleTask);
						} else {
							alertDialog = ControlHelper.createConfirmDialog(this, getString(R.string.pending_flash_found)+"\n"+ExtManager.getVersionName(queuedVersionId)+"\nTesting build: "+queuedBuildId+"\n\n" + getString(R.string.pending_flash_question), task, scheduleTask);
						}
						alertDialog.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		//Standard dismiss action
		dismissAction = new DeviceSonCheck(this);
		
		//Show the MTD info once
		if (!SysInterface.isSystemExt()) {
			SharedPreferences prefs = dataPool.getPreferences();
			// Stored flag keeps this message to a single showing per install.
			if (!prefs.getBoolean("mtd_info_shown", false)) {
				alertDialog = ControlHelper.showMessageDialog(this, getString(R.string.mtd_info));
				alertDialog.show();
				
				//Set flag value
				Editor editor = prefs.edit();
				editor.putBoolean("mtd_info_shown", true);
				editor.commit();
			}
		}
	}
	
	protected void onSetup() {
		
	}
	
	/**
	 * Marks the image as downloaded here, which makes saveRecovery take its cleanup branch instead
	 * of keeping the zip.
	 */
	protected final void startRecoveryDownload() {
		downloadStarted = true;
		
		build = ExtManager.getDownloadBuild();
		version = ExtManager.getDownloadVersion();
		
		progressListener = new RepoProgressHandler(this);
		downloadThread = new RecoveryImageThread(progressListener, this, settings, "recovery", ExtManager.getDownloadDir()+"/recovery.img");
		downloadThread.start();
	}
	
	//Handle re-orders properly		
	@Override
	protected void onSaveInstanceState(Bundle icicle) { 
		try {
			dismissProgress();	
			// The thread is cancelled rather than stopped, so onCreate and onResume can reattach a
			// new handler.
			if (downloadThread != null && downloadThread.isAlive()) {
				downloadThread.cancel();
			}
			
			//Handle open dialogs
			if (alertDialog != null) {
				alertDialog.dismiss();
			}

			if (downloadDialog != null) {
				downloadDialog.dismiss();
			}

			progressListener = null;
		}
		catch (Exception e) {
			//Dialog absent or already shut down
		}
		super.onSaveInstanceState(icicle);
	} 
		
	@Override
	public void onDestroy() {
		if (downloadThread != null && downloadThread.isAlive()) {
			downloadThread.cancel();
		}
		
		// The dialogs belong to this instance's window: a recreated activity must not show them.
		execute();
		dismissDownloadDialog();
		
		progressListener = null;
		dismissProgress();
		super.onDestroy();
	}
	
	
	@Override
	protected void onResume() {
		AppHelper.applyLanguage(this);
		
		super.onResume();
		
		
		//Reshow the dialog
		if (alertDialog != null && !alertDialog.isShowing()) {
			alertDialog.setOwnerActivity(ownerActivity);
			alertDialog.show();
		}
		
		//Reshow the dialog
		if (downloadDialog != null && !downloadDialog.isShowing()) {
			downloadDialog.setOwnerActivity(ownerActivity);
			downloadDialog.show();
		}

		if (downloadThread != null && downloadThread.isAlive()) {
			//Check cancel
			if (downloadThread.isCancelled()) {
				//Reattach a progress handler
				progressListener = new RepoProgressHandler(this);
				downloadThread.attach(progressListener, ownerActivity);
			}
		}
		
		try {
			//No point in doing the check before a load
			if (settings.isLoaded()) {
				this.refreshContent();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected abstract void refreshContent();
	
	@Override
	public final void onTagSelected(String tag) {
		LayoutInflater factory = getLayoutInflater();
		// Inflated before the tag is known, so an unknown tag inflates the view and then returns
		// without a dialog.
		final View textEntryView = factory.inflate(R.layout.tag_help_dialog, null);
		
		String help = null;
		String title = null;
		
		if (tag.equals("ref")) {
			help = AppHelper.readRawResource(this.getParent(), R.raw.help_ref);
			((ImageView)textEntryView.findViewById(R.id.tag_icon)).setImageResource(R.drawable.ref_icon);
			title = "\"REFERENCE\"";
		}
		if (tag.equals("test")) {
			help = AppHelper.readRawResource(this.getParent(), R.raw.help_test);
			((ImageView)textEntryView.findViewById(R.id.tag_icon)).setImageResource(R.drawable.test_icon);
			title = "\"TESTING\"";
		}
		if (tag.equals("beta")) {
			help = AppHelper.readRawResource(this.getParent(), R.raw.help_beta);
			((ImageView)textEntryView.findViewById(R.id.tag_icon)).setImageResource(R.drawable.beta_icon);
			title = "\"BETA\"";
		}
		if (tag.equals("rc")) {
			help = AppHelper.readRawResource(this.getParent(), R.raw.help_rc);
			((ImageView)textEntryView.findViewById(R.id.tag_icon)).setImageResource(R.drawable.rc_icon);
			title = "\"RC\"";
		}
		if (tag.equals("final")) {
			help = AppHelper.readRawResource(this.getParent(), R.raw.help_final);
			((ImageView)textEntryView.findViewById(R.id.tag_icon)).setImageResource(R.drawable.ok_icon);
			title = "\"FINAL\"";
		}
		
		//Size the image
		((ImageView)textEntryView.findViewById(R.id.tag_icon)).setAdjustViewBounds(true);
		((ImageView)textEntryView.findViewById(R.id.tag_icon)).setMaxHeight(100);
		((ImageView)textEntryView.findViewById(R.id.tag_icon)).setMaxWidth(100);
		((ImageView)textEntryView.findViewById(R.id.tag_icon)).setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		((ImageView)textEntryView.findViewById(R.id.tag_icon)).setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		if (help == null || title == null) {
			return;
		}

		((TextView)textEntryView.findViewById(R.id.tag_text)).setText(help);
		((TextView)textEntryView.findViewById(R.id.tag_title)).setText(getString(R.string.tag_help_title) + "\n" + title);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(ownerActivity);
		alert.setView(textEntryView)
		.setCancelable(true)
		.setPositiveButton(ownerActivity.getString(R.string.tag_help_ok),
				new DialogDismissListener(this));
		
		alert.setOnCancelListener(new DialogCancelListener(this));
		
		alertDialog = alert.create();
		alertDialog.show();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// A click clears the busy flag before any dialog opens.
		busy = false;
		
		UpdateInfo repoItem = (UpdateInfo)this.getListAdapter().getItem(position);
		ArrayList<HashMap<String,String>> sections = ExtManager.getSections();
		
		//Find the matching section
		for (int j = 0; j < sections.size(); ++j) {
			// Version match ignores case, build match does not; only the first matching section is
			// used.
			if (sections.get(j).get("version").equalsIgnoreCase(repoItem.getVersionId()) && sections.get(j).get("build").equals(repoItem.getPriorityText())){
				AppHelper.getVersionCode(dataPool);
				
				//Minimum supported version
				if (sections.get(j).containsKey("min_apk_version") && Integer.parseInt(sections.get(j).get("min_apk_version")) > Integer.parseInt(AppHelper.getVersionCode(dataPool))) {
					showMessage(getString(R.string.needs_newer_app));
				}
				else {					
					version = sections.get(j).get("version");
					build = sections.get(j).get("build");
					
					//Supported
					boolean supported = repoItem.isEnabled();
					
					//Create the dialog and push it
					downloadDialog = new BuildChangelogDialog(this, repoItem, supported, new ActionHandler(this));
					downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					downloadDialog.show();
					downloadDialog.setOnCancelListener(new ExitOnCancelListener(this));
					
					//Explain each build type once
					if (!supported && !preferences.getBoolean("explained_ref", false)) {
						Editor editor = preferences.edit();
						editor.putBoolean("explained_ref", true);
						editor.commit();
						onTagSelected("ref");
					}
					else if (repoItem.getPriority() != 0 && !preferences.getBoolean("explained_test", false)) {
						Editor editor = preferences.edit();
						editor.putBoolean("explained_test", true);
						editor.commit();
						onTagSelected("test");
					}
					
					else if (repoItem.getVersionId().matches("[0-9]+\\.[1-9]+\\.0.*") && !preferences.getBoolean("explained_rc", false) && repoItem.getPriority() == 0) {
						Editor editor = preferences.edit();
						editor.putBoolean("explained_rc", true);
						editor.commit();
						onTagSelected("rc");
					}
					else if (repoItem.getVersionId().matches("[0-9]+\\.0\\.[1-9]+.*") && !preferences.getBoolean("explained_beta", false) && repoItem.getPriority() == 0) {
						Editor editor = preferences.edit();
						editor.putBoolean("explained_beta", true);
						editor.commit();
						onTagSelected("beta");
					}
					else if (repoItem.getVersionId().matches("[0-9]+\\.0\\.0.*") && !preferences.getBoolean("explained_final", false) && repoItem.getPriority() == 0) {
						Editor editor = preferences.edit();
						editor.putBoolean("explained_final", true);
						editor.commit();
						onTagSelected("final");
					}
				}
				
				break;
			}
		}
	}
	
	protected final void startDownload() {
		// Waits on any earlier thread before its reference is replaced.
		waitForThread();
		// The thread is built before the mode check, so mode 4 leaves an unstarted thread in
		// downloadThread.
		downloadThread = new DownloadThread(new RepoProgressHandler(this), ownerActivity, settings, version, downloadMode);
		
		busy = true;
		
		// Mode 4 only shows a message and resets mode and busy; no download starts.
		if (downloadMode == 4) {
			busy = false;
			downloadMode = 0;
			dismissProgress();
			showMessage(getString(R.string.download_retries_exhausted));
			return;
		}
		
		AppHelper.acquireWakeLock();
		
		String downloadPath = ExtManager.getExternalStorage()+"/download";

		//Get the download destination if we can
		File downloadTarget = new File(downloadPath);
		
		try {
			if (!downloadTarget.exists()) {
				downloadTarget.mkdirs();
			}
		}
		catch (Exception e) {
			//Fall back to the storage root on failure
			downloadPath = ExtManager.getExternalStorage();
		}
		
		String localIndexVersion = version+".zip";
		// Local file name is the display name with spaces changed to underscores, e.g. "Ext 2.1"
		// becomes "Ext_2.1.zip".
		String localVersion = (ExtManager.getVersionName(version) + ".zip").replaceAll(" ", "_");
		
		//Download
		downloadThread.setDownload(ExtManager.getGetUrl() + "?" + "f="+localIndexVersion+"&device="+ExtManager.getDeviceCodename()+"&mobile=true", localVersion, downloadPath, "", true);
		downloadThread.start();
	}
	
	//Try again for a download
	protected final void retryDownload(int mode) {		
		AppHelper.acquireWakeLock();
		
		//Update the progress handler to handle a fresh download
		progressListener = new RepoProgressHandler(this);
		
		downloadThread = new DownloadThread(progressListener, ownerActivity, settings, version, mode);
		
		// This thread is handed to settings instead of being started here.
		settings.submitZip((DownloadThread)downloadThread, version);
	}
	
	//Waits for a running download thread to finish
	protected static void waitForThread() {
		if (downloadThread == null || !downloadThread.isAlive()) {
			return;
		}
		
		AppHelper.releaseWakeLock();
		
		boolean retry = true;
		// join is retried only when interrupted, so the reference is dropped once the thread ended.
		while (retry) {
			try {
				downloadThread.join();
				retry = false;
				downloadThread = null;
			}
			catch (InterruptedException e) {}
		}
	}
	
	//Kill the dialog
	public final void dismissProgress() {
		if (progressDialog != null){
			progressDialog.hide();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	
	//Cleans up after a flash and keeps the downloaded zip if enabled
	protected final void saveRecovery(boolean started) {
		//Delete the config
		File config = new File(ExtManager.getExtDir() + "/config");
		if (config.exists()) {
			config.delete();
		}
		
		Runnable dismiss = dismissAction;
		
		//Keep the zip if enabled and the image was not downloaded here
		if (preferences.getBoolean("app_save_img", true) && !downloadStarted) {			
			//Grab the reference to recovery
			File recoveryImage = new File(ExtManager.getFlashImagePath());
			
			//Save off the file as needed
			try {
				Date now = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-HH.mm");
				dateFormat.setTimeZone(TimeZone.getDefault());
				
				recoveryImage.delete();
				
				//Check the download path
				String downloadPath = ExtManager.getExternalStorage() + "/download";
				
				// Falls back to a timestamp name such as "05-14-09.30_recovery.zip" when the
				// version has no display name.
				String currentRecoveryFile = dateFormat.format(now)+"_recovery.zip";
				if (ExtManager.getVersionName(version) != null) {
					currentRecoveryFile = ExtManager.getVersionName(version) + ".zip";
				}
				currentRecoveryFile = currentRecoveryFile.replaceAll(" ", "_");
				
				//Get the download destination if we can
				File downloadTarget = new File(downloadPath);
				
				try {
					if (!downloadTarget.exists()) {
						downloadTarget.mkdirs();
					}
				}
				catch (Exception e) {
					//Fall back to the storage root on failure
					downloadPath = ExtManager.getExternalStorage();
				}

				File currentBU = new File(downloadPath+"/"+currentRecoveryFile);
				
				File recoveryTemp = new File(ExtManager.getDownloadDir() + "/current.zip");
				
				//Check if we downloaded it locally
				if (recoveryTemp.exists()) {
					//Move the zip into the download folder
					recoveryTemp.renameTo(currentBU);
					
					// renameTo can fail, for example across file systems, so the temp zip is
					// deleted if it remains.
					if (recoveryTemp.exists()) {
						recoveryTemp.delete();
					}
					
					if (started) {
						alertDialog = ControlHelper.createPositiveDialog(this.getParent(), getString(R.string.flash_done_zip_saved) + "\ndownload/"+currentRecoveryFile, dismiss);
						alertDialog.show();
						
						//Clean up
						ExtManager.cleanDownloads();
					}
					else {
						alertDialog = ControlHelper.createPositiveDialog(this.getParent(), getString(R.string.zip_saved) + "\ndownload/"+currentRecoveryFile, dismiss);
						alertDialog.show();
					}
				}
			} catch (Exception e) { }
		}
		else {
			//Cleanup
			ExtManager.clearDownload();
			// downloadStarted is cleared here only, so the next flash falls back to the save
			// branch.
			if (downloadStarted) {
				if (started) {
					ExtManager.cleanDownloads();
				}
				downloadStarted = false;
			}
			
			if (started) {
				//Show a success message as needed
				alertDialog = ControlHelper.createPositiveDialog(this.getParent(), getString(R.string.flash_success), dismiss);
				alertDialog.show();

				//Clean up
				ExtManager.cleanDownloads();
			}
			
			//Grab the reference to recovery
			File recoveryImage = new File(ExtManager.getFlashImagePath());
			
			try {
				recoveryImage.delete();
				if (started) {
					File recoveryTemp = new File(ExtManager.getDownloadDir() + "/recovery.img");
					recoveryTemp.delete();
				}
			} catch (Exception e) { }
		}
	}
	
	//Apply settings and refresh
	public final void applySettings(String selectedVersion, String flashVersion) {
		//Save
		settings.saveVersion(selectedVersion, flashVersion);
		//Show it
		getParent();
		UpdateRecoveryRoot.refreshVersionLabel();
		//Reload
		this.refreshContent();
	}
	
	protected final void showMessage(String message) {
		ActivityRefreshTask reloadTask = new ActivityRefreshTask(this);
		alertDialog = ControlHelper.createPositiveDialog(ownerActivity, message, reloadTask);
		alertDialog.show();
	}
	
	//Stops the download thread and clears the busy state
	protected static void stopDownload() {
		if (downloadThread != null && downloadThread.isAlive()) {
			downloadThread.interrupt();
		}
		downloadThread = null;
		busy = false;
	}
	
	//A cancelled changelog dialog is dropped so it is not shown again on resume
	protected static void onDialogCancel() {
		dismissDownloadDialog();
	}
	
	//Closes the changelog dialog
	protected static void dismissDownloadDialog() {
		if (downloadDialog != null){
			downloadDialog.dismiss();
			downloadDialog = null;
		}
	}
	
	//Displays the given String as a Toast
	public final void showToast(String text){
		if ( text != null ) Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	

	@Override
	public final void execute() {
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
	}
}
