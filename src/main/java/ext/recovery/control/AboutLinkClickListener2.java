package ext.recovery.control;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class AboutLinkClickListener2 implements View.OnClickListener {
	private About about;
	AboutLinkClickListener2(final About paramAbout) {
	    this.about = paramAbout;
	}

	@Override
	public final void onClick(final View paramView) {
	  // The intent sets only data, the help_tip_url string parsed as a Uri, and no action.
	  final Intent localIntent = new Intent();
	  localIntent.setData(Uri.parse(this.about.getString(R.string.help_tip_url)));
	  this.about.startActivity(localIntent);
	}
  }
