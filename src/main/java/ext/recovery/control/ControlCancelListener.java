package ext.recovery.control;

import android.content.DialogInterface;

// Hand the control back to ControlHelper when the dialog is cancelled
final class ControlCancelListener implements DialogInterface.OnCancelListener {
    private final RecoveryControl control;

    ControlCancelListener(final RecoveryControl control) {
        this.control = control;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // Cancelling the dialog, e.g. with the back key, is handled as declining through
        // ControlHelper.
        ControlHelper.declineEula(this.control);
    }
}
