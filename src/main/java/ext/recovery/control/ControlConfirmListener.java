package ext.recovery.control;

import android.content.DialogInterface;

// Hand the control back to ControlHelper when the dialog button is clicked
final class ControlConfirmListener implements DialogInterface.OnClickListener {
    private final RecoveryControl control;

    ControlConfirmListener(final RecoveryControl control) {
        this.control = control;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Whichever button is clicked, this hands the control to ControlHelper.declineEula; the
        // dialog is ignored.
        ControlHelper.declineEula(this.control);
    }
}
