/*
 * Same steps as the recovery return path: close the dialog, prepare the result, then finish with
 * the launch intent and the aro_ext_return code.
 */
package ext.recovery.control;

import android.content.Intent;

final class ReturnRunnable implements Runnable {
	private Recovery recovery;
	ReturnRunnable(final Recovery recovery) {
	    this.recovery = recovery;
	}

	@Override
	public final void run() {
	    this.recovery.dismissDialog();
	    Recovery.prepareResult(this.recovery);
	    final Intent intent = this.recovery.getIntent();
	    this.recovery.setResult(R.integer.aro_ext_return, intent);
	    this.recovery.finish();
	  }
	}
