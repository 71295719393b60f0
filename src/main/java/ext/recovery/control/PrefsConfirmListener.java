package ext.recovery.control;

import android.content.DialogInterface;
import android.content.SharedPreferences;

// On click, hand the preferences to ControlHelper and stop the control if it can be stopped
final class PrefsConfirmListener implements DialogInterface.OnClickListener {
    private final SharedPreferences prefs;
    private final RecoveryControl control;

    PrefsConfirmListener(final SharedPreferences prefs, final RecoveryControl control) {
        this.prefs = prefs;
        this.control = control;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Acceptance is recorded through the preferences first. stop() is called only when the
        // control also implements Stoppable; other controls keep running.
        ControlHelper.acceptEula(this.prefs);
        if (this.control instanceof Stoppable) {
            this.control.stop();
        }
    }
}
