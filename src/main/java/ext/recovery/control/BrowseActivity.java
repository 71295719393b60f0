/*
 * Shows a screen with a version line above two tabs, and each tab hosts its own activity. onCreate
 * stores the version view and the application in static fields. updateVersionText reads those
 * fields, so it must not run before onCreate has set them.
 */
package ext.recovery.control;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

public class BrowseActivity extends TabActivity {
    static TextView versionText;
    static DataPool dataPool;

    /**
     * Picks one of three texts. A null, empty or "0000.0.0" version (compared ignoring case) shows
     * the "undetected" string. A testing build shows "v<number>  |  testing build: <build>". Any
     * other version shows EnvInfo's label for it.
     */
    public static void updateVersionText() {
        String version = EnvInfo.getVersion();

        if (version == null || version.equals("") || version.equalsIgnoreCase("0000.0.0")) {
            versionText.setText(dataPool.getString(R.string.browseactivity_version_undetected));
        } else if (EnvInfo.isTestingBuild()) {
            versionText.setText("v" + EnvInfo.versionNumber(version) + "  |  testing build: " + EnvInfo.getTestingBuild());
        } else {
            versionText.setText(EnvInfo.versionLabel(version));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.prepare(this);
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The application must be a DataPool or this cast throws.
        dataPool = ((DataPool) this.getApplication());
        setContentView(R.layout.browse);
        // The view is bound before updateVersionText reads it.
        versionText = (TextView) this.findViewById(R.id.currVersionTxt);
        updateVersionText();
        TabHost tabHost = this.getTabHost();
        Intent intent;

        // The "ng" tab is added first, so it is the one a new TabHost shows.
        intent = new Intent().setClass(this, TabNGActivity.class);
        tabHost.addTab(tabHost.newTabSpec("ng").setIndicator(this.getString(R.string.browseactivity_ng))
                .setContent(intent));

        intent = new Intent().setClass(this, TabClassicActivity.class);
        TabSpec tabClass = tabHost.newTabSpec("classic")
                .setIndicator(this.getString(R.string.browseactivity_classic));
        tabClass.setContent(intent);
        tabHost.addTab(tabClass);
    }
}
