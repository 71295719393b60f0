/*
 * Builds the root screen: applies the language setting, hides the title bar, shows the installed
 * extension version in a header label, and hosts an ng tab followed by a classic tab, each backed
 * by its own activity. The label view and the application object are held in static fields so that
 * refreshVersionLabel can be called without an instance, but only after onCreate has set them.
 */
package ext.recovery.control;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

public class UpdateRecoveryRoot extends TabActivity {

    private static TextView versionView;
    private static DataPool dataPool;
    
    
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppHelper.applyLanguage(this);
		
		// hide the default title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dataPool = (DataPool) getApplication();
		
		setContentView(R.layout.main);
	    versionView = (TextView) findViewById(R.id.ext_version);
		refreshVersionLabel();

		TabHost tabHost = getTabHost();
		TabHost.TabSpec tab;
		Intent extIntent;

		// Tab for NG Releases (default)
		extIntent = new Intent().setClass(this, TabNGActivity.class);
		tab = tabHost
				.newTabSpec("ng")
				.setIndicator(getString(R.string.tab_label_ng))
				.setContent(extIntent);

		// Adding the NG tab
		tabHost.addTab(tab);
		
		// Tab for Classic Releases
		extIntent = new Intent().setClass(this, TabClassicActivity.class);
		tab = tabHost
				.newTabSpec("classic")
				.setIndicator(getString(R.string.tab_label_classic))
				.setContent(extIntent);

		// Adding the Classic tab
		tabHost.addTab(tab);

	}
	
    
    public static void refreshVersionLabel() {
        
        String version = ExtManager.getExtVersion();
        // A null, empty or placeholder 0000.0.0 version shows the not-found text.
        if (version == null || version.equals("") || version.equalsIgnoreCase("0000.0.0"))
            versionView.setText(dataPool.getString(R.string.hm_extension_version_not_found));
        else {
            // With a testing build the label shows "v", the version label and the build number;
            // otherwise it shows the version name.
            if (ExtManager.hasExtBuild())
                versionView.setText("v"+ExtManager.getVersionLabel(version) + "  |  testing build: " + ExtManager.getExtBuild());
            else
                versionView.setText(ExtManager.getVersionName(version));
        }
    }
}
