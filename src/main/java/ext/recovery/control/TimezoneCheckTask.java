/*
 * Second step after SonCheckTask. It dismisses the dialog and pushes preferences to props through
 * PropSync. It then either rebuilds the settings tabs or, on a versioned ext newer than 1003.4.0
 * with no stored timezone, prompts and hands off to SaveTimezoneTask or TimezoneSkipTask.
 */
package ext.recovery.control;

import java.util.TimeZone;

final class TimezoneCheckTask implements Runnable {

  final SonCheckTask parent;

  TimezoneCheckTask(SonCheckTask parent) {
    this.parent = parent;
  }

  public final void run() {
    this.parent.settings.dismissDialog();
    try {
      // Uses the ext manager's PropSync, or a new one over the data pool if it has none; a failure
      // is printed and the check goes on.
      PropSync prefs = ExtManager.getPrefs();
      if (prefs == null) {
        prefs = new PropSync(Settings.dataPool);
      }
      prefs.savePrefsToProp();
    } catch (Exception e) {
      e.printStackTrace();
    }
    final Runnable confirmed = new SaveTimezoneTask(this);
    final Runnable canceled = new TimezoneSkipTask(this);

    // Without a version newer than 1003.4.0, the timezone step is skipped and the tabs are rebuilt
    // at once.
    if (!ExtManager.isNewer("1003.4.0") || !ExtManager.hasVersion()) {
      this.parent.settings.getTabHost().clearAllTabs();
      this.parent.settings.setupTabs();
    } else {
      // Prompts when no id is stored (2 characters or fewer) or no timezone was ever set.
      if (Settings.preferences.getString("ext_system_timezone", " ").length() <= 2
          || !Settings.preferences.getBoolean("ext_system_timezone_set", false)) {
        TimeZone.getDefault();
        Settings.dialog = ControlHelper.createConfirmDialog(this.parent.settings, this.parent.settings.getString(R.string.app_settings_rec_set_timezone), confirmed, canceled);
        Settings.dialog.show();
      } else {
        this.parent.settings.getTabHost().clearAllTabs();
        this.parent.settings.setupTabs();
      }
    }
    // Released on every path, whether the prompt is shown or the tabs are rebuilt.
    AppHelper.releaseWakeLock();
  }
}
