/*
 * Click handler that starts the shared market intent from the control activity and shows a long
 * toast when no activity can handle it.
 */
package ext.recovery.control;

import android.content.ActivityNotFoundException;
import android.view.View;
import android.widget.Toast;

final class MarketLinkClick implements View.OnClickListener {

	private RecoveryControl control;

	MarketLinkClick(RecoveryControl control) {
		this.control = control;
	}

	public final void onClick(View view) {
		try {
			control.startActivity(RecoveryControl.marketIntent);
		} catch (ActivityNotFoundException noActivity) {
			Toast.makeText(control, "Couldn't launch the market", Toast.LENGTH_LONG).show();
		}
	}
}
