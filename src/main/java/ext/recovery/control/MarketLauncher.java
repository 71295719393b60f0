/*
 * Clears the firstStart and running flags, dismisses the control dialog, then opens this app's
 * market details page through a data-only market URI intent.
 */
package ext.recovery.control;

import android.content.Intent;
import android.net.Uri;

final class MarketLauncher implements Runnable {

	private RecoveryControl control;

	MarketLauncher(RecoveryControl control) {
		this.control = control;
	}

	public final void run() {
		RecoveryControl.firstStart = false;
		RecoveryControl.running = false;
		control.dismissDialog();
		Intent intent = new Intent();
		intent.setData(Uri.parse("market://details?id=ext.recovery.control"));
		control.startActivity(intent);
	}
}
