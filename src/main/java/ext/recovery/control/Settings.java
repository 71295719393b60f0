/*
 * Hosts three settings screens as tabs and can show a one-time dialog when a marker file is
 * present. onCreate puts the application object and its preferences into static fields. It then
 * sets the layout and language, builds the dialog callback and calls setupTabs. setupTabs adds the
 * tabs and selects the recovery tab if the launch intent asks for it. If a config file exists in
 * the ext directory, it deletes the file and shows a dialog. That dialog is kept in a static
 * field, so onCreate and onResume show it again until dismissDialog clears it; onDestroy calls
 * dismissDialog.
 */
package ext.recovery.control;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import java.io.File;

public class Settings extends TabActivity {
	
	/**
	 * Static fields outlive a single activity instance; the dialog is dropped when its instance is
	 * destroyed, so a recreated activity does not show it.
	 */
	static DataPool dataPool = null;
	static SharedPreferences preferences = null;
	static AlertDialog dialog = null;
      /**
       * Built in onCreate before setupTabs, which passes it to the dialog it may create.
       */
      private static Runnable callback = null;
      
	/*------------------------------------------------------------------------------------------------*/
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The cast needs the application class to be DataPool; any other application class throws
        // ClassCastException here.
        dataPool = (DataPool) getApplication();
		preferences = dataPool.getPreferences();
      
		setContentView(R.layout.tabs);
		AppHelper.applyLanguage(this);

	      // Must run before setupTabs, because setupTabs hands this callback to the dialog.
	      callback = new SonCheckTask(this);

		setupTabs();
		// Re-shows a dialog still set (one of a destroyed instance was cleared), reattaching it to
		// this activity first.
		if(dialog != null) {
			dialog.setOwnerActivity(this);
			dialog.show();
		}
	}

	/*------------------------------------------------------------------------------------------------*/
	void dismissDialog() {
		// Does nothing when no dialog is set. Nulling the field stops onCreate and onResume from
		// showing the dialog again.
		if(dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/*------------------------------------------------------------------------------------------------*/
	@Override
	protected void onResume() {
	    super.onResume();
	    
	    AppHelper.applyLanguage(this);

	  	// onResume also runs right after onCreate and on each return to the foreground, so a
	  	// dialog still set is reattached to this instance and shown again.
	  	if(dialog != null) {
	  		dialog.setOwnerActivity(this);
	  		dialog.show();
	  	}
	}

	/*------------------------------------------------------------------------------------------------*/
	@Override
	protected void onDestroy() {
		// The static reference is cleared here, so a recreated activity does not show a dialog of
		// this window.
		dismissDialog();
		super.onDestroy();
	}

	/*------------------------------------------------------------------------------------------------*/
	protected final void setupTabs() {
		final TabHost tabHost = getTabHost();  // The activity TabHost

		// Systemsettings
		Intent intent= null;
		
		// The tags "app", "recovery" and "schedule" are the keys that setCurrentTabByTag uses. The
		// first tab added is the one shown unless another is selected.
		intent = new Intent().setClass(this, MainSettings.class);
		tabHost.addTab(tabHost.newTabSpec("app").setIndicator(getString(R.string.set_tabMainSettings)).setContent(intent));

		// Recoverysettings
		intent = new Intent().setClass(this, ExtSettings.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		final TabHost.TabSpec recoveryTab = tabHost.newTabSpec("recovery").setIndicator(getString(R.string.set_tabExtSettings));
		recoveryTab.setContent(intent);
		tabHost.addTab(recoveryTab);

  		// Schedulesettings
		intent = new Intent().setClass(this, ScheduleSettings.class);
		final TabHost.TabSpec scheduleTab = tabHost.newTabSpec("schedule").setIndicator(getString(R.string.set_tabSchedule));
		scheduleTab.setContent(intent);
		tabHost.addTab(scheduleTab);

		try {
        		final Intent launchIntent = getIntent();
	        	if (launchIntent != null) {
		            // A caller opens the recovery tab directly by putting the boolean extra
		            // recovery=true. If the extra is absent it defaults to false and the first tab
		            // stays selected.
		            if (launchIntent.getBooleanExtra("recovery", false)) {
		               tabHost.setCurrentTabByTag("recovery");
	                }
		        }

			// The path is the ext directory plus "/config". Its presence triggers the dialog, and
			// deleting it first means one file yields one dialog.
			final File sonCheckFile = new File(ExtManager.getExtDir() + "/" + "config");
			if (sonCheckFile.exists()) {
				if (sonCheckFile.exists()) {
					sonCheckFile.delete();
				}

				// Stored in the static field, so onResume and a recreated activity can show it
				// again until dismissDialog clears it.
				dialog = ControlHelper.createPositiveDialog(this, getString(R.string.son_path), callback);
				dialog.show();
			}
		} catch (Exception e) {
			// A failure in tab selection, the file check or dialog creation is only printed. Tabs
			// already added stay in place.
			e.printStackTrace();
		}
	}
}
