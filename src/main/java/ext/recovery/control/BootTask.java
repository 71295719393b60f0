package ext.recovery.control;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * Flashes a partition on a worker thread while a progress dialog is shown.
 */
final class BootTask extends AsyncTask {

	private Recovery recovery;
	private ProgressDialog progressDialog;

	protected final Object doInBackground(Object... paramVarArgs) {
		// The arguments must be two strings, in order: the first and second arguments of
		// flashPartition. Fewer than two throws.
		String[] arrayOfString = (String[]) paramVarArgs;
		// No step-by-step progress is reported; the bar is set straight to 99.
		publishProgress(new Integer[] { 99 });
		return ExtManager.flashPartition(arrayOfString[0], arrayOfString[1]);
	}

	protected final void onPostExecute(Object paramObject) {
		// A null result would throw on unboxing; the dialog is dismissed before that point.
		Boolean localBoolean = (Boolean) paramObject;
		this.progressDialog.dismiss();
		if (localBoolean.booleanValue()) {
			// Both branches finish the same way. Only the result code differs, wipe_done or
			// boot_done.
			if (this.recovery.prefs.getBoolean("app_recovery_reboot_manually",
					false)) {
				this.recovery.closeMenu();
				Recovery.markBootDone(this.recovery);
				Intent localIntent1 = this.recovery.getIntent();
				this.recovery.setResult(R.integer.aro_ext_wipe_done,
						localIntent1);
				this.recovery.finish();
			} else {
				this.recovery.closeMenu();
				Recovery.markBootDone(this.recovery);
				Intent localIntent2 = this.recovery.getIntent();
				this.recovery.setResult(R.integer.aro_ext_boot_done,
						localIntent2);
				this.recovery.finish();
			}
		} else {
			this.recovery.showError("Boot: "
					+ this.recovery.getString(R.string.boot_error));
		}
	}

	protected final void onProgressUpdate(Object... paramVarArgs) {
		this.recovery.setProgress(99);
	}

	private BootTask(Recovery paramRecovery) {
		this.recovery = paramRecovery;
	}

	/**
	 * The byte parameter is ignored and only tells this constructor apart from the private one.
	 */
	BootTask(Recovery paramRecovery, byte paramByte) {
		this(paramRecovery);
	}

	protected final void onPreExecute() {
		this.progressDialog = new ProgressDialog(this.recovery);
		this.progressDialog.setTitle(R.string.aro_ext_recovery_boot);
		this.progressDialog.show();
	}

}
