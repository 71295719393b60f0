package ext.recovery.control;

import android.content.Intent;

final class ZipChooserRunnable implements Runnable {
	private ZipChooserClickListener l;
	
	ZipChooserRunnable(ZipChooserClickListener listener) {
		this.l = listener;
	}
	
	@Override
	public final void run() {
		if (Recovery.actionDialog != null) {
			Recovery.actionDialog.dismiss();
			Recovery.setDialog(null);
		}
		
		final Intent ci = new Intent(l.recovery, ZipChooser.class);
		ci.putExtra("title", l.recovery.getString(R.string.title_choose_zip));
		ci.putExtra("file_mask", ".zip");
		l.recovery.startActivityForResult(ci, 1);
	}
}
