/*
 * Closes the dialog, lets Recovery prepare its result, then finishes with the activity's own
 * launch intent and the aro_ext_return_recovery result code.
 */
package ext.recovery.control;

import android.content.Intent;

final class ReturnRecoveryRunnable implements Runnable {
	private Recovery recovery;
	ReturnRecoveryRunnable(final Recovery recovery) {
	    this.recovery = recovery;
	}

	@Override
	public final void run() {
	    this.recovery.dismissDialog();
	    Recovery.prepareResult(this.recovery);
	    final Intent intent = this.recovery.getIntent();
	    this.recovery.setResult(R.integer.aro_ext_return_recovery, intent);
	    this.recovery.finish();
	  }
	}
