/*
 * Shows the bundled "thanks" asset text as a titled message dialog over the About screen when the
 * bound view is tapped.
 */
package ext.recovery.control;

import android.view.View;

final class AboutThanksClickListener implements View.OnClickListener {
	private About about;

	AboutThanksClickListener(About about_) {
		about = about_;
	}

	@Override
	public final void onClick(View v) {
		About.aboutDialog = ControlHelper.showMessageDialog(about, AppHelper.readAssetFile("thanks").toString());
		About.aboutDialog.setTitle("THANKS and CREDITS");
		About.aboutDialog.show();
	}
}
