/*
 * Dialog button listener that keeps its Recovery for CancelRunnable and, on any button, runs that
 * runnable at once on the calling thread.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
		Recovery recovery = null;
		
		CancelClickListener(Recovery recovery) {
			this.recovery = recovery;
		}

	        @Override
	        public final void onClick(final DialogInterface dialog, final int whichButton) {
	   	    new CancelRunnable(this).run();
		    return; 
	        }
}
