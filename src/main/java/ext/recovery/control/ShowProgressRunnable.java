/*
 * Runs execute on the listener's chooser, then builds the "works" message dialog, stores it in the
 * shared BackupChooser.dialog field and shows it.
 */
package ext.recovery.control;

final class ShowProgressRunnable implements Runnable {

	@Override
	public void run() {
		listener.activity.execute();
		BackupChooser.dialog = 
				ControlHelper.showMessageDialog(listener.activity.listActivity, 
						listener.activity.getString(R.string.works));
		BackupChooser.dialog.show();
	}
	
	ShowProgressRunnable(BackupFormatClickListener listener) {
		this.listener = listener;
	}
	
	private BackupFormatClickListener listener;
}
