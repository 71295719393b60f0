/*
 * Forwards any click to the dialog's handler as the "disabled" action, which shows the
 * install-disabled message.
 */
package ext.recovery.control;

import android.view.View;

final class DisabledClickListener implements View.OnClickListener {

  private BuildChangelogDialog dialog = null;

  DisabledClickListener(BuildChangelogDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    dialog.handler.handleAction("disabled");
  }
}
