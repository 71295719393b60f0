package ext.recovery.control;

final class CancelRunnable implements Runnable {
	    private CancelClickListener l;

	    CancelRunnable(CancelClickListener listener)
	    {
	        this.l = listener;
	    }

        	    @Override
        	    public final void run() {
			if (Recovery.actionDialog != null){
				Recovery.actionDialog.dismiss();
				Recovery.setDialog(null);
				l.recovery.onDialogCancelled();
			}
           	}
}
