package ext.recovery.control;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import java.io.File;

final class FileChooserHandler extends Handler
{
  FileChooser chooser;
  private String title;

  public FileChooserHandler(FileChooser paramFileChooser)
  {
    this.title = "";
    this.chooser = paramFileChooser;
    this.title = "";
  }

  @Override
  public final void handleMessage(Message paramMessage)
  {
    // The language is applied again on each message because the handler can outlive configuration
    // changes.
    AppHelper.applyLanguage(this.chooser);
    switch (paramMessage.what)
    {
    case 2131230971:
      // Without ngTheme this message shows a retry prompt; with ngTheme it only closes the
      // dialogs.
      FileChooser.dismissDialogs();
      if (!FileChooser.ngTheme)
      {
        FileChooser.alertDialog = ControlHelper.createPositiveDialog(this.chooser, this.chooser.getString(2131230984), new RetryListener(this));
        FileChooser.alertDialog.show();
      }
      break;
    case 2131230972:
    case 2131230973:
      FileChooser.dismissDialogs();
      // This case shows the text of another message ID, 2131230972.
      FileChooser.alertDialog = ControlHelper.showMessageDialog(this.chooser.self, this.chooser.getString(2131230972));
      FileChooser.alertDialog.show();
      try
      {
        // Temp files are removed here too, so the worker's earlier cleanup may already have run.
        ControlHelper.deleteRecursive(new File(new StringBuilder(String.valueOf(ExtManager.getToolsDirectory())).append("/.tmp/currentTheme").toString()));
      }
      catch (Exception localException)
      {
      }
      break;
    case 2131230974:
      this.title = this.chooser.getString(2131230974);
      // The progress dialog is reused and only retitled, so progress steps do not stack dialogs.
      if (FileChooser.progressDialog == null)
        FileChooser.progressDialog = new ProgressDialog(this.chooser.self);
      FileChooser.progressDialog.setTitle(this.title);
      FileChooser.progressDialog.setCancelable(false);
      FileChooser.progressDialog.setCanceledOnTouchOutside(false);
      FileChooser.progressDialog.show();
      break;
    case 2131230975:
      this.title = this.chooser.getString(2131230975);
      if (FileChooser.progressDialog == null)
        FileChooser.progressDialog = new ProgressDialog(this.chooser.self);
      FileChooser.progressDialog.setTitle(this.title);
      FileChooser.progressDialog.setCancelable(false);
      FileChooser.progressDialog.setCanceledOnTouchOutside(false);
      FileChooser.progressDialog.show();
      break;
    case 2131230976:
      FileChooser.dismissDialogs();
      FileChooser.alertDialog = ControlHelper.showMessageDialog(this.chooser.self, this.chooser.getString(2131230976));
      FileChooser.alertDialog.show();
      break;
    case 2131230977:
      FileChooser.dismissDialogs();
      FileChooser.alertDialog = ControlHelper.showMessageDialog(this.chooser.self, this.chooser.getString(2131230977));
      FileChooser.alertDialog.show();
      break;
    case 2131230979:
      FileChooser.dismissDialogs();
      FileChooser.alertDialog = ControlHelper.showMessageDialog(this.chooser.self, this.chooser.getString(2131230979));
      FileChooser.alertDialog.show();
      break;
    case 2131230980:
      FileChooser.dismissDialogs();
      // The success dialog leads to ReinstallListener so that the copied theme is applied.
      FileChooser.alertDialog = ControlHelper.createPositiveDialog(this.chooser.self, this.chooser.getString(2131230980), new ReinstallListener(this));
      FileChooser.alertDialog.show();
      break;
    case 2131230983:
      this.title = this.chooser.getString(2131230983);
      // The first step always starts a new progress dialog and first closes any old one.
      if (FileChooser.progressDialog != null)
        FileChooser.dismissDialogs();
      FileChooser.progressDialog = new ProgressDialog(this.chooser.self);
      FileChooser.progressDialog.setTitle(this.title);
      FileChooser.progressDialog.setCancelable(false);
      FileChooser.progressDialog.setCanceledOnTouchOutside(false);
      FileChooser.progressDialog.show();
      break;
    default:
      break;
    }
  }
}
