/*
 * Dialog button listener that, for any button, runs a ZipChooserRunnable at once, handing it the
 * Recovery that starts the chooser.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class ZipChooserClickListener implements DialogInterface.OnClickListener {
	Recovery recovery = null;
	
	ZipChooserClickListener(Recovery recovery) {
		this.recovery = recovery;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
			final int whichButton) {
		new ZipChooserRunnable(this).run();
	}
}
