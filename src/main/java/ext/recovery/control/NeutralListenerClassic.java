package ext.recovery.control;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * OK on the "theme installed" message: the editor closes and tells the file chooser that the theme
 * is done.
 */
class NeutralListenerClassic implements DialogInterface.OnClickListener {

	private Themer themer;

	NeutralListenerClassic(Themer themer) {
		this.themer = themer;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The result is set before finish so that it is delivered when the activity ends.
		this.themer.setResult(Activity.RESULT_OK);
		this.themer.finish();
	}
}
