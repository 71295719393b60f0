/*
 * Carries out dialog actions for the repository screen after closing its download dialog.
 */
package ext.recovery.control;

public class ActionHandler {

  final RepoTABActivity activity;

  protected ActionHandler(RepoTABActivity repoTABActivity) {
    activity = repoTABActivity;
  }

  /**
   * Unrecognized actions only close the download dialog. Download-only is matched against its
   * localized label, while install and disabled are matched against fixed words.
   */
  public void handleAction(String action) {
    RepoTABActivity.dismissDownloadDialog();
    if (action.equalsIgnoreCase("install")) {
      final int DOWNLOAD_AND_INSTALL = 0;
      activity.retryDownload(DOWNLOAD_AND_INSTALL);
    } else if (action.equalsIgnoreCase(activity.getString(R.string.changelog_download_only))) {
      activity.startDownload();
    } else if (action.equalsIgnoreCase("disabled")) {
      RepoTABActivity.alertDialog = ControlHelper.showMessageDialog(
        activity.ownerActivity, activity.getString(R.string.install_disabled)); 
      RepoTABActivity.alertDialog.show();
    }
  }
}
