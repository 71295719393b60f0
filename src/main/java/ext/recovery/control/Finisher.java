/*
 * Activity whose creation shuts down the SysInterface shell, requests garbage collection and exits
 * the process.
 */
package ext.recovery.control;

import android.app.Activity;
import android.os.Bundle;

public class Finisher extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SysInterface.shutdownShell();

        System.gc();
        System.exit(0);
    }

}
