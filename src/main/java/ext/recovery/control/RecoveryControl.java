package ext.recovery.control;

import android.app.Activity;

/**
 * The app's launcher and main screen.
 */
public class RecoveryControl extends Activity implements MessageListener, Stoppable, ActionCallback {

    /** Set when the app's files dir lies in a multi-user path. */
    static boolean multiUser = false;
    static boolean sectorEnabled = false;

    public void showMessage(String message) {
    }

    public void stop() {
    }

    public void execute() {
    }
}
