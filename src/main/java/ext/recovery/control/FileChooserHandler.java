/*
 * Turns theme-check progress messages into dialogs on the FileChooser screen. Each message's what
 * is a string resource id sent by ThemeCheckThread, and most cases show that same string. The
 * dialogs live in FileChooser's static fields. The start, images and removing codes put up a
 * non-cancelable progress dialog titled with that string. The result codes first dismiss open
 * dialogs and then show a message or a positive-button dialog.
 */
package ext.recovery.control;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import java.io.File;

final class FileChooserHandler extends Handler
{
  FileChooser chooser;
  /**
   * Title of the progress dialog shown most recently.
   */
  private String title;

  public FileChooserHandler(FileChooser chooser)
  {
    this.title = "";
    this.chooser = chooser;
    this.title = "";
  }

  @Override
  public final void handleMessage(Message msg)
  {
    // Applied on every message so that the getString calls below return text in the app's chosen
    // language.
    AppHelper.applyLanguage(this.chooser);
    switch (msg.what)
    {
    case R.string.theme_check_classic:
      // Without ngTheme this message offers to open the theme in the editor; with ngTheme it only closes the
      // dialogs.
      FileChooser.dismissDialogs();
      if (!FileChooser.ngTheme)
      {
        FileChooser.alertDialog = ControlHelper.createPositiveDialog(this.chooser, this.chooser.getString(R.string.theme_open_in_editor), new OpenThemeEditorTask(this));
        FileChooser.alertDialog.show();
      }
      break;
    case R.string.theme_check_invalid:
    case R.string.theme_check_not_found:
      // The invalid code comes from ThemeCheckThread's catch block, which leaves the staging
      // directory in place, so it is removed here; a failed delete is ignored.
      FileChooser.dismissDialogs();
      // Both cases show the text of theme_check_invalid.
      FileChooser.alertDialog = ControlHelper.showMessageDialog(this.chooser.self, this.chooser.getString(R.string.theme_check_invalid));
      FileChooser.alertDialog.show();
      try
      {
        // The same staging folder that ThemeCheckThread extracts into.
        ControlHelper.deleteRecursive(new File(ExtManager.getToolsDirectory() + "/.tmp/currentTheme"));
      }
      catch (Exception e)
      {
      }
      break;
    case R.string.theme_check_images:
      this.title = this.chooser.getString(R.string.theme_check_images);
      // The images and removing codes reuse an open progress dialog and only change its title, so
      // the dialog from the start stage stays up.
      if (FileChooser.progressDialog == null)
        FileChooser.progressDialog = new ProgressDialog(this.chooser.self);
      FileChooser.progressDialog.setTitle(this.title);
      FileChooser.progressDialog.setCancelable(false);
      FileChooser.progressDialog.setCanceledOnTouchOutside(false);
      FileChooser.progressDialog.show();
      break;
    case R.string.theme_check_removing:
      this.title = this.chooser.getString(R.string.theme_check_removing);
      if (FileChooser.progressDialog == null)
        FileChooser.progressDialog = new ProgressDialog(this.chooser.self);
      FileChooser.progressDialog.setTitle(this.title);
      FileChooser.progressDialog.setCancelable(false);
      FileChooser.progressDialog.setCanceledOnTouchOutside(false);
      FileChooser.progressDialog.show();
      break;
    case R.string.theme_check_wrong_size:
      FileChooser.dismissDialogs();
      FileChooser.alertDialog = ControlHelper.showMessageDialog(this.chooser.self, this.chooser.getString(R.string.theme_check_wrong_size));
      FileChooser.alertDialog.show();
      break;
    case R.string.theme_check_unreadable:
      FileChooser.dismissDialogs();
      FileChooser.alertDialog = ControlHelper.showMessageDialog(this.chooser.self, this.chooser.getString(R.string.theme_check_unreadable));
      FileChooser.alertDialog.show();
      break;
    case R.string.theme_check_copy_failed:
      FileChooser.dismissDialogs();
      FileChooser.alertDialog = ControlHelper.showMessageDialog(this.chooser.self, this.chooser.getString(R.string.theme_check_copy_failed));
      FileChooser.alertDialog.show();
      break;
    case R.string.theme_check_installed:
      FileChooser.dismissDialogs();
      // ReinstallListener handles the positive button of the installed dialog.
      FileChooser.alertDialog = ControlHelper.createPositiveDialog(this.chooser.self, this.chooser.getString(R.string.theme_check_installed), new ReinstallListener(this));
      FileChooser.alertDialog.show();
      break;
    case R.string.theme_check_start:
      this.title = this.chooser.getString(R.string.theme_check_start);
      // Unlike the later stages, start always builds a fresh progress dialog after dismissing any
      // open one.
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
