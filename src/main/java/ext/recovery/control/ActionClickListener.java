/*
 * Reacts to a button in the changelog dialog according to the action string it was built with. The
 * two page actions load the known-issues or changelog page for the version from the community URL
 * and retitle the dialog. They also rebind both buttons with fresh listeners, so the second button
 * toggles between the two pages while the first always installs. Any other action goes to the
 * dialog's handler, but only while storage is mounted.
 */
package ext.recovery.control;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

final class ActionClickListener implements View.OnClickListener {
  
  private BuildChangelogDialog dialog = null;
  private String action;
  
  @Override
  public void onClick(View v) {
    // Matched case-insensitively against localized texts, so the action must be built from the
    // same string resources.
    if (action.equalsIgnoreCase(dialog.self.context.getString(R.string.changelog_show_issues))) {
      final String url = 
        ExtManager.getCommUrl() + "?request=known_issues&version=" + dialog.version;
      dialog.loadUrl(url);
      dialog.self.setTitle(dialog.self.context.getString(R.string.changelog_title_issues));
      Button btn = (Button) dialog.self.findViewById(R.id.wvDownload); 
      btn.setOnClickListener(new ActionClickListener(dialog.self, "install")); 
      btn.setText(R.string.changelog_install);
      Button btn1 = (Button) dialog.self.findViewById(R.id.wvIssues); 
      btn1.setOnClickListener(
        new ActionClickListener(dialog.self, dialog.self.context.getString(R.string.changelog_show_changelog)));
      btn1.setText(R.string.changelog_show_changelog);
    } else if (action.equalsIgnoreCase(dialog.self.context.getString(R.string.changelog_show_changelog))) {
      final String url = 
        ExtManager.getCommUrl() + "?request=changelog&version=" + dialog.self.version;
      dialog.loadUrl(url);
      dialog.self.setTitle(dialog.self.context.getString(R.string.changelog_title_changelog));
      Button btn = (Button) dialog.self.findViewById(R.id.wvDownload); 
      btn.setOnClickListener(new ActionClickListener(dialog.self, "install")); 
      btn.setText(R.string.changelog_install);
      Button btn1 = (Button) dialog.self.findViewById(R.id.wvIssues); 
      btn1.setOnClickListener(
        new ActionClickListener(dialog.self, dialog.self.context.getString(R.string.changelog_show_issues)));
      btn1.setText(R.string.changelog_show_issues);
    } else {
      // Install and download actions need storage; without it only a message is shown.
      if (!ExtManager.isStorageMounted()) {
        ControlHelper.showMessageDialog(
          (Activity) dialog.context, dialog.self.context.getString(R.string.storage_not_mounted)).show();
      } else {
        dialog.handler.handleAction(action);
      }
    }
  }

  /**
   * A null action makes onClick throw on its first comparison.
   */
  public ActionClickListener(BuildChangelogDialog dialog, String action) {
    this.dialog = dialog;
    this.action = action;
  } 

}
