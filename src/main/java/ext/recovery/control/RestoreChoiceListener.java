/*
 * On click it runs RecoveryCancelTask when showAdvanced is set and RecoveryRestartTask otherwise,
 * passing itself to the chosen task.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class RestoreChoiceListener implements
		DialogInterface.OnClickListener {

	Recovery recovery;
	private final boolean showAdvanced;
	
	RestoreChoiceListener(Recovery recovery, boolean showAdvanced) {
		this.recovery = recovery;
		this.showAdvanced = showAdvanced;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (showAdvanced) {
			new RecoveryCancelTask(this).run();
		} else {
			new RecoveryRestartTask(this).run();
		}

	}

}
