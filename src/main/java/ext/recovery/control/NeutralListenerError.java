package ext.recovery.control;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * OK on the "theme could not be installed" message: the editor closes (its theme copy is gone)
 * and the file chooser stays open for another try.
 */
final class NeutralListenerError implements DialogInterface.OnClickListener {

	private Themer themer;

	NeutralListenerError(Themer themer) {
		this.themer = themer;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The dialog is dismissed before finish, so it does not outlive the editor; the caller
		// gets RESULT_CANCELED.
		dialog.dismiss();
		this.themer.setResult(Activity.RESULT_CANCELED);
		this.themer.finish();
	}
}
