/*
 * Closes the current Recovery dialog and opens the Themer activity, without asking for a result.
 */
package ext.recovery.control;

import android.content.Intent;

final class ThemerOpenRunnable implements Runnable {
	private Recovery recovery;
	ThemerOpenRunnable(final Recovery recovery) {
	    this.recovery = recovery;
	}

	@Override
	public final void run() {
	    this.recovery.dismissDialog();
	    final Intent intent = new Intent(this.recovery, Themer.class);
	    this.recovery.startActivity(intent);
	  }
	}
