package ext.recovery.control;

import android.app.Activity;

/**
 * About: the app's version, credits, help links and changelog.
 */
public class About extends Activity {

    void closeDialog() {
    }
}
