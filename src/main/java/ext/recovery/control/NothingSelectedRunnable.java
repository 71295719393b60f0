/*
 * Tells the user through a toast that no restore option was selected, then runs the chooser's
 * execute and clears the shared dialog reference.
 */
package ext.recovery.control;

final class NothingSelectedRunnable implements Runnable {

	@Override
	public void run() {
		ControlHelper
				.showToast(listener.activity.listActivity,
						"You didn't select anything to restore..");

        listener.activity.execute();
		BackupChooser.dialog = null;
	}

    NothingSelectedRunnable(RestoreClickListener listener) {
        this.listener = listener;
    }

    private RestoreClickListener listener;
}
