/*
 * Builds and shows a non-cancelable multi-choice dialog whose checked array is shared with its
 * three listeners, so ticks made by the user reach the download handler.
 */
package ext.recovery.control;

import android.app.AlertDialog;

final class DeviceSelectionDialogTask implements Runnable {
	RecoveryControl control;
    private final boolean[] checked;
    private final CharSequence[] sequences;

	DeviceSelectionDialogTask(final RecoveryControl control, 
								final CharSequence[] sequences, final boolean[] checked) {
		this.control = control;
		this.sequences = sequences;
		this.checked = checked;
	}

	public final void run() {
		control.hideDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(control.activity);
		builder.setTitle(control.getString(R.string.selectMultipleModels));
		builder.setCancelable(false);
		builder.setMultiChoiceItems(sequences, checked, new DeviceSelectionMultiChoiceListener(this, checked));
		builder.setPositiveButton(control.getString(R.string.download), new DeviceSelectionPositiveListener(this, checked));
		builder.setNegativeButton(control.getString(R.string.cancel), new DeviceSelectionNegativeListener(this));
		// builder.show() both creates and displays the dialog; the result is kept in the static
		// RecoveryControl.dialog field.
		RecoveryControl.dialog = builder.show();
	}
}
