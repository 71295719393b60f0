package ext.recovery.control;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import java.util.ArrayList;

final class HideUselessListener
  implements CompoundButton.OnCheckedChangeListener
{
  private FileChooser chooser;

  HideUselessListener(FileChooser paramFileChooser)
  {
    this.chooser = paramFileChooser;
  }

  @Override
  public final void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean)
  {
    // The flag is set before the scan so the new listing uses it.
    this.chooser.hideUseless = paramBoolean;
    SharedPreferences.Editor localEditor = this.chooser.prefs.edit();
    localEditor.putBoolean("app_hide_useless", paramBoolean);
    // commit() writes synchronously, so the setting is stored before the rescan starts.
    localEditor.commit();
    FileChooser.busyDialog = ControlHelper.createProgressDialog(this.chooser, this.chooser.getString(R.string.filemgr_title), this.chooser.getString(R.string.filemgr_scan_message));
    // Cached listings were built with the old filter, so the history is reset.
    FileChooser.dirStack = new ArrayList();
    FileChooser.busyDialog.show();
    this.chooser.startScan();
  }
}
