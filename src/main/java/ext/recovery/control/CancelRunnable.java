/*
 * Dismisses the shared static action dialog, clears it through Recovery.setDialog and then tells
 * the listener's Recovery that the dialog was cancelled.
 */
package ext.recovery.control;

final class CancelRunnable implements Runnable {
	    private CancelClickListener listener;

	    CancelRunnable(CancelClickListener listener)
	    {
	        this.listener = listener;
	    }

        	    @Override
        	    public final void run() {
			// With no action dialog open, nothing happens, not even the cancel notification.
			if (Recovery.actionDialog != null){
				Recovery.actionDialog.dismiss();
				Recovery.setDialog(null);
				listener.recovery.onDialogCancelled();
			}
           	}
}
