/*
 * Flashes a partition on a background thread while a progress dialog with the boot title is shown.
 * It then finishes the Recovery activity with a result code chosen by the manual-reboot
 * preference, or shows a boot error when flashing fails.
 */
package ext.recovery.control;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

final class BootTask extends AsyncTask {

	private Recovery recovery;
	private ProgressDialog progressDialog;

	protected final Object doInBackground(Object... params) {
		// Expects params to be a String array whose first two elements are passed to
		// flashPartition.
		String[] args = (String[]) params;
		publishProgress(new Integer[] { 99 });
		return ExtManager.flashPartition(args[0], args[1]);
	}

	protected final void onPostExecute(Object result) {
		Boolean flashed = (Boolean) result;
		this.progressDialog.dismiss();
		if (flashed.booleanValue()) {
			if (this.recovery.prefs.getBoolean("app_recovery_reboot_manually",
					false)) {
				this.recovery.closeMenu();
				Recovery.markBootDone(this.recovery);
				Intent intent = this.recovery.getIntent();
				// The two branches differ only in the resource id passed as the result code.
				this.recovery.setResult(R.integer.aro_ext_wipe_done,
						intent);
				this.recovery.finish();
			} else {
				this.recovery.closeMenu();
				Recovery.markBootDone(this.recovery);
				Intent intent = this.recovery.getIntent();
				this.recovery.setResult(R.integer.aro_ext_boot_done,
						intent);
				this.recovery.finish();
			}
		} else {
			this.recovery.showError("Boot: "
					+ this.recovery.getString(R.string.boot_error));
		}
	}

	/**
	 * Ignores values and always sets progress to 99, matching the single update published in
	 * doInBackground.
	 */
	protected final void onProgressUpdate(Object... values) {
		this.recovery.setProgress(99);
	}

	private BootTask(Recovery recovery) {
		this.recovery = recovery;
	}

	BootTask(Recovery recovery, byte unused) {
		this(recovery);
	}

	protected final void onPreExecute() {
		this.progressDialog = new ProgressDialog(this.recovery);
		this.progressDialog.setTitle(R.string.aro_ext_recovery_boot);
		this.progressDialog.show();
	}

}
