/*
 * Handles the About dialog's help button: the help URL from the string resources is set as the
 * intent's data, and the About activity starts that intent.
 */
package ext.recovery.control;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class AboutHelpClickListener implements View.OnClickListener {
	private About about;
	AboutHelpClickListener(final About about) {
	    this.about = about;
	}

	@Override
	public final void onClick(final View view) {
	  final Intent intent = new Intent();
	  intent.setData(Uri.parse(this.about.getString(R.string.help_tip_url)));
	  this.about.startActivity(intent);
	}
  }
