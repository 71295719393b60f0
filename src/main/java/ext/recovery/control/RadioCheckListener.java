/*
 * Check listener for the option tied to external storage space. Once checked, it clears a paired
 * radio button and, if SysInterface.getExtFree() is below the required space, shows the
 * not-enough-space dialog from ControlHelper.createPositiveDialog with the supplied runnable.
 */
package ext.recovery.control;

import android.widget.CompoundButton;
import android.widget.RadioButton;

final class RadioCheckListener implements CompoundButton.OnCheckedChangeListener {

	// ===========================================================
	// Fields
	// ===========================================================

	private final RadioButton button;
	private final Runnable runnable;
	private Recovery recovery;

	// ===========================================================
	// Constructors
	// ===========================================================

	RadioCheckListener(final Recovery parent, final RadioButton button,
		final Runnable runnable) {
		this.recovery = parent;
		this.button = button;
		this.runnable = runnable;
	}

	// ===========================================================
	// Implemented Methods
	// ===========================================================

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView,
		final boolean isChecked) {
		// An uncheck event does nothing, so when the paired listener clears this button the chain
		// stops there.
		if (isChecked) {
			this.button.setChecked(false);
			// Strictly less triggers the warning: 80 free against 100 required warns, while 100
			// against 100 does not.
			if (SysInterface.getExtFree() < SysInterface.getRequiredSpace()) {
				ControlHelper.createPositiveDialog(recovery, recovery.getString(R.string.error_not_enough_space), this.runnable).show();
			}
		}
	}
}
