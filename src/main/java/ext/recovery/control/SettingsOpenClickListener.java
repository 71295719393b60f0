/*
 * View click listener that starts the Settings activity from Recovery, with the boolean extra
 * "recovery" set to true.
 */
package ext.recovery.control;

import android.content.Intent;
import android.view.View;

final class SettingsOpenClickListener implements View.OnClickListener {
	private Recovery recovery;

	SettingsOpenClickListener(final Recovery parent) {
		this.recovery = parent;
	}

	@Override
	public final void onClick(final View view) {
		final Intent intent = new Intent(this.recovery, Settings.class);
		intent.putExtra("recovery", true);
		this.recovery.startActivity(intent);
	}
}
