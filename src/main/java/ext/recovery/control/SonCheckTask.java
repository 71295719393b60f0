/*
 * First step of the settings check chain. It releases the wake lock and dismisses the dialog, then
 * either asks whether to enable son or goes straight to the TimezoneCheckTask fallback. The enable
 * and disable tasks also run that fallback after saving the answer.
 */
package ext.recovery.control;

final class SonCheckTask implements Runnable {
  
  final Settings settings;
  final Runnable fallback;
  
  SonCheckTask(final Settings parent) {
    this.settings = parent;
    // The fallback is built once here and shared by the skip path and both answers of the prompt.
    this.fallback = new TimezoneCheckTask(this);
  }
  
  public final void run() {
    AppHelper.releaseWakeLock();
    this.settings.dismissDialog();
    final Runnable enableSon = new EnableSonTask(this);
    final Runnable disableSon = new DisableSonTask(this);

    // The prompt shows if the son property contains true, or contains maybe with a versioned ext
    // newer than 1005.0.1; every other case skips it.
    if (!ExtManager.getDeviceProperty("son").contains("true")
        && (!ExtManager.getDeviceProperty("son").contains("maybe") || !ExtManager.isNewer("1005.0.1") || !ExtManager.hasVersion())) {
      this.fallback.run();
    } else {
      Settings.dialog = ControlHelper.createConfirmDialog(this.settings, this.settings.getString(R.string.app_settings_dev_son_choose), enableSon, disableSon);
      Settings.dialog.show();
    }
  }
}
