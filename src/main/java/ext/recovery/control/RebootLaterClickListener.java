/*
 * Later on the finish menu: empties Recovery's status line, then runs RebootLaterTask with this
 * listener, which exposes recovery.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class RebootLaterClickListener implements DialogInterface.OnClickListener {
	
	Recovery recovery;
	
	RebootLaterClickListener(Recovery recovery) {
		this.recovery = recovery;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Recovery.clearStatus(recovery);
		new RebootLaterTask(this).run();
	}

}
