/*
 * Dismisses any open action dialog and starts the ZipChooser activity for a result, passing a
 * localized title and a .zip file mask as extras.
 */
package ext.recovery.control;

import android.content.Intent;

final class ZipChooserRunnable implements Runnable {
	private ZipChooserClickListener listener;
	
	ZipChooserRunnable(ZipChooserClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		if (Recovery.actionDialog != null) {
			Recovery.actionDialog.dismiss();
			Recovery.setDialog(null);
		}
		
		final Intent ci = new Intent(listener.recovery, ZipChooser.class);
		ci.putExtra("title", listener.recovery.getString(R.string.title_choose_zip));
		ci.putExtra("file_mask", ".zip");
		// The result returns to the Recovery with request code 1.
		listener.recovery.startActivityForResult(ci, 1);
	}
}
