/*
 * Opens the about_link1 string resource as a URI through a view intent when the attached view is
 * clicked.
 */
package ext.recovery.control;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class AboutLinkClickListener implements View.OnClickListener {
	private About activity;

	AboutLinkClickListener (final About activity) {
		this.activity = activity;
	}

	public final void onClick(final View v) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.about_link1)));
		// With no app able to handle the intent, the click silently does nothing.
		try {
			this.activity.startActivity(intent);
		} catch (final ActivityNotFoundException e) {
			  // browser not found
			  // nothing to do
		}
	}
}
