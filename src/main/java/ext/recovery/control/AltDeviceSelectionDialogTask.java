/*
 * Builds and shows a non-cancelable multi-choice dialog over the control's activity, giving all
 * three listeners the same checked array so the download button sees the ticks the user made.
 */
package ext.recovery.control;

import android.app.AlertDialog;

final class AltDeviceSelectionDialogTask implements Runnable {
	RecoveryControl control;
    private final boolean[] checked;
    private final CharSequence[] sequences;

	AltDeviceSelectionDialogTask(final RecoveryControl control, 
								final CharSequence[] sequences, final boolean[] checked) {
		this.control = control;
		this.sequences = sequences;
		this.checked = checked;
	}

	public final void run() {
		this.control.hideDialog();
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.control.activity);
		builder.setTitle(this.control.getString(R.string.selectMultipleModels));
		builder.setCancelable(false);
		builder.setMultiChoiceItems(this.sequences, this.checked, new AltDeviceSelectionMultiChoiceListener(this, this.checked));
		builder.setPositiveButton(this.control.getString(R.string.download), new AltDeviceSelectionPositiveListener(this, this.checked));
		builder.setNegativeButton(this.control.getString(R.string.cancel), new AltDeviceSelectionNegativeListener(this));
		// The dialog goes into the static RecoveryControl.dialog field rather than a local, so it
		// can be reached outside this task.
		RecoveryControl.dialog = builder.create();
		RecoveryControl.dialog.show();
	}
}
