package ext.recovery.control;

import android.content.DialogInterface;

/**
 * showAdvanced picks the task: true cancels and false restarts.
 */
final class RestoreChoiceListener implements
		DialogInterface.OnClickListener {

	Recovery recovery;
	private final boolean showAdvanced;
	
	RestoreChoiceListener(Recovery paramRecovery, boolean paramBoolean) {
		this.recovery = paramRecovery;
		this.showAdvanced = paramBoolean;
	}

	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		// The button index is ignored, so every button acts the same.
		if (showAdvanced) {
			new RecoveryCancelTask(this).run();
		} else {
			new RecoveryRestartTask(this).run();
		}

	}

}
