package ext.recovery.control;

import android.view.View;

final class DismissClickListener
  implements View.OnClickListener
{
  private ChangelogDialog dialog;

  private DismissClickListener(ChangelogDialog paramChangelogDialog)
  {
    this.dialog = paramChangelogDialog;
  }

  /**
   * The byte argument only picks this overload.
   */
  DismissClickListener(ChangelogDialog paramChangelogDialog, byte paramByte)
  {
    this(paramChangelogDialog);
  }

  @Override
  public final void onClick(View paramView)
  {
    // The button closes through the callback instead of calling dismiss() on the dialog itself.
    this.dialog.callback.closeAbout();
  }
}
