/*
 * Opens the help link on click: the URL comes from the help_tip_url string of the About screen,
 * and that screen also starts the intent.
 */
package ext.recovery.control;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class AboutLinkListener
  implements View.OnClickListener
{
  private About about;

  AboutLinkListener(About about)
  {
    this.about = about;
  }

  @Override
  public final void onClick(View view)
  {
    Intent intent = new Intent();
    intent.setData(Uri.parse(this.about.getString(R.string.help_tip_url)));
    this.about.startActivity(intent);
  }
}
