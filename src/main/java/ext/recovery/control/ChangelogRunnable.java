/*
 * Clears pending work and opens the About activity with the changelog flag set, without waiting
 * for a result.
 */
package ext.recovery.control;

import android.content.Intent;

final class ChangelogRunnable implements Runnable {
	private RecoveryControl control;

	ChangelogRunnable(RecoveryControl control) {
		this.control = control;
	}

	@Override
	public final void run() {
		control.clearPending();
		Intent i = new Intent(control, About.class);
		i.putExtra("changelog", true);
		control.startActivity(i);
	}
}
