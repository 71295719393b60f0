package ext.recovery.control;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

/**
 * The action string is matched against localized button labels, so these labels must stay distinct
 * from install and ref.
 */
final class ActionClickListener implements View.OnClickListener {
  
  private ChangelogDialog2 dialog = null;
  private String action;
  
  @Override
  public void onClick(View v) {
    // Toggles between known issues and changelog, swapping the issues button's action and label
    // each time.
    if (action.equalsIgnoreCase(dialog.self.context.getString(2131230855))) {
      final String url = 
        ExtManager.getCommUrl() + "?request=known_issues&version=" + dialog.version;
      dialog.loadUrl(url);
      dialog.self.setTitle(dialog.self.context.getString(2131231002));
      Button btn = (Button) dialog.self.findViewById(R.id.wvDownload); 
      btn.setOnClickListener(new ActionClickListener(dialog.self, "install")); 
      btn.setText(2131230853);
      Button btn1 = (Button) dialog.self.findViewById(R.id.wvIssues); 
      btn1.setOnClickListener(
        new ActionClickListener(dialog.self, dialog.self.context.getString(2131231001)));
      btn1.setText(2131231001);
    } else if (action.equalsIgnoreCase(dialog.self.context.getString(2131231001))) {
      final String url = 
        ExtManager.getCommUrl() + "?request=changelog&version=" + dialog.self.version;
      dialog.loadUrl(url);
      dialog.self.setTitle(dialog.self.context.getString(2131231003));
      Button btn = (Button) dialog.self.findViewById(R.id.wvDownload); 
      btn.setOnClickListener(new ActionClickListener(dialog.self, "install")); 
      btn.setText(2131230853);
      Button btn1 = (Button) dialog.self.findViewById(R.id.wvIssues); 
      btn1.setOnClickListener(
        new ActionClickListener(dialog.self, dialog.self.context.getString(2131230855)));
      btn1.setText(2131230855);
    } else {
      // Any other action requires mounted storage, or a message is shown instead.
      if (!ExtManager.isStorageMounted()) {
        ControlHelper.showMessageDialog(
          (Activity) dialog.context, dialog.self.context.getString(2131230929)).show();
      } else {
        dialog.handler.handleAction(action);
      }
    }
  }

  public ActionClickListener(ChangelogDialog2 dialog, String action) {
    this.dialog = dialog;
    this.action = action;
  } 

}
