/*
 * Close-button listener of ChangelogDialog that calls closeAbout() on the dialog's callback. The
 * byte argument is ignored and only selects the package-visible constructor.
 */
package ext.recovery.control;

import android.view.View;

final class DismissClickListener
  implements View.OnClickListener
{
  private ChangelogDialog dialog;

  private DismissClickListener(ChangelogDialog dialog)
  {
    this.dialog = dialog;
  }

  DismissClickListener(ChangelogDialog dialog, byte marker)
  {
    this(dialog);
  }

  @Override
  public final void onClick(View view)
  {
    this.dialog.callback.closeAbout();
  }
}
