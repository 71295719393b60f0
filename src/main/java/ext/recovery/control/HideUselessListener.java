/*
 * Handles the hide-useless checkbox. The flag is set on the chooser and committed as
 * app_hide_useless. The cached listings in dirStack are then dropped and a busy dialog is shown
 * before startScan(), so the rescan builds every listing with the new setting.
 */
package ext.recovery.control;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import java.util.ArrayList;

final class HideUselessListener
  implements CompoundButton.OnCheckedChangeListener
{
  private FileChooser chooser;

  HideUselessListener(FileChooser chooser)
  {
    this.chooser = chooser;
  }

  @Override
  public final void onCheckedChanged(CompoundButton button, boolean isChecked)
  {
    this.chooser.hideUseless = isChecked;
    SharedPreferences.Editor editor = this.chooser.prefs.edit();
    editor.putBoolean("app_hide_useless", isChecked);
    editor.commit();
    FileChooser.busyDialog = ControlHelper.createProgressDialog(this.chooser, this.chooser.getString(R.string.filemgr_title), this.chooser.getString(R.string.filemgr_scan_message));
    FileChooser.dirStack = new ArrayList();
    FileChooser.busyDialog.show();
    this.chooser.startScan();
  }
}
