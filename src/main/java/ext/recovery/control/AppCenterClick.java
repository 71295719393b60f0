/*
 * Click handler that starts RecoveryControl's shared app center intent from the control activity,
 * or shows a long toast when it can't.
 */
package ext.recovery.control;

import android.content.ActivityNotFoundException;
import android.view.View;
import android.widget.Toast;

final class AppCenterClick implements View.OnClickListener {

	private RecoveryControl control;

	AppCenterClick(RecoveryControl control) {
		this.control = control;
	}

	public final void onClick(View v) {
		if (RecoveryControl.appCenterIntent != null) {
			try {
				control.startActivity(RecoveryControl.appCenterIntent);
				return;
			} catch (ActivityNotFoundException noActivity) {
			}
		}
		// Reached when the intent is null or no activity can handle it; a successful start returns
		// before this.
		Toast.makeText(control, "Couldn't launch the appcenter", Toast.LENGTH_LONG).show();
	}
}
