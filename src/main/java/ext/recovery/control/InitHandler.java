/*
 * Handles, on the handler's thread, the messages posted by InitTask and other workers, and turns
 * them into UI actions: progress dialogs, toasts, warnings and the choice of what to open once
 * initialization finishes. Messages that the inherited processMessage claims are skipped. The
 * update-available cases only set static flags on RecoveryControl, and the init_finish case reads
 * those flags. They therefore count only if they arrive before init_finish, which is the order
 * InitTask sends them in.
 */
package ext.recovery.control;

import android.app.ProgressDialog;
import android.os.Message;
import android.widget.Toast;

import com.crittercism.app.Crittercism;

final class InitHandler extends CancelableHandler {
	private RecoveryControl control;

	InitHandler(RecoveryControl recoveryControl) {
		super();
		control = recoveryControl;
	}

	@Override
	public final void handleMessage(Message message) {
		if (processMessage(message))
			return;
		// Breadcrumbs are left only in non-debug builds. A failure while leaving one is itself
		// reported as a handled exception.
		if (!RecoveryControl.debugBuild)
			try {
				Crittercism.leaveBreadcrumb("InitHandler");
			} catch (Exception e) { Crittercism.logHandledException(e); }
		switch (message.what) {
		case R.id.init_finish:
			sendFinishMessage();
			RecoveryControl.syncStatus(control);
			boolean hasDevice = control.checkDevice();

			// When no device was found, an available app or control update comes first. The
			// pending-action chain below runs only when neither flag is set.
			if (((!hasDevice && RecoveryControl.appUpdateAvailable) || (!hasDevice && RecoveryControl.controlUpdateAvailable))) {
				control.showUpdate();
			} else if (!hasDevice) {
				// autoRetry, pendingDownload and pendingInstall are checked in that order, and at
				// most one of them acts. Each acts only when both the manager and its data are
				// loaded; otherwise nothing happens.
				if (RecoveryControl.autoRetry) {
					if (RecoveryControl.dataPool.getExtManager().isLoaded()
							&& RecoveryControl.dataPool.getExtManager().isDataLoaded()) {
						RecoveryControl.autoRetry = false;
						control.openRecovery();
					}
				} else if (control.pendingDownload) {
					if (RecoveryControl.dataPool.getExtManager().isLoaded()
							&& RecoveryControl.dataPool.getExtManager().isDataLoaded()) {
						RecoveryControl.setDownloading(control, false);
						control.showInstaller();
					}
				} else if (control.pendingInstall) {
					if (RecoveryControl.dataPool.getExtManager().isLoaded()
							&& RecoveryControl.dataPool.getExtManager().isDataLoaded()) {
						RecoveryControl.setInstalling(control, false);
						RecoveryControl.runAction(control, null);
					}
				}
			}
			break;
		case R.id.init_cancel:
			sendFinishMessage();
			RecoveryControl.cancelDownload(control);
			break;
		case R.id.download_done:
			// A download_done message shows the done screen only when the static done flag is set;
			// otherwise it is ignored.
			if (RecoveryControl.done) {
				control.showDone();
			}
			break;
		case R.string.init_working:
			String messageText = control.getString(R.string.init_working);
			// Any existing progress dialog is dismissed first, so only one is shown. The new one
			// can be cancelled with back but not by touching outside it.
			if (control.progressDialog != null) {
				control.dismissProgress();
			}
			control.progressDialog = new ProgressDialog(
					control.context);
			control.progressDialog.setTitle(messageText);
			control.progressDialog.setCancelable(true);
			control.progressDialog.setCanceledOnTouchOutside(false);
			messageText = control.getString(R.string.please_wait);
			control.progressDialog.setMessage(messageText);
			control.progressDialog.show();
			break;
		case R.string.ng_updated:
			control.dismissProgress();
			control.showMessage(control.getString(R.string.ng_updated),
					Toast.LENGTH_LONG);
			break;
		case R.string.ng_old:
			control.dismissProgress();
			control.showMessage(control.getString(R.string.ng_old),
					Toast.LENGTH_LONG);
			// falls through: the ng_new message is shown as well
		case R.string.ng_new:
			control.dismissProgress();
			control.showMessage(control.getString(R.string.ng_new),
					Toast.LENGTH_LONG);
			break;
		case R.string.ng_testing:
			control.dismissProgress();
			control.showMessage(control.getString(R.string.ng_testing),
					Toast.LENGTH_LONG);
			break;
		case R.id.ng_update_done:
			control.dismissProgress();
			break;
		case R.string.ng_up_to_date:
			control.dismissProgress();
			control.showMessage(control.getString(R.string.ng_up_to_date),
					Toast.LENGTH_LONG);
			break;
		case R.string.ng_none:
			control.dismissProgress();
			control.showMessage(control.getString(R.string.ng_none),
					Toast.LENGTH_LONG);
			// Of the ng messages, only ng_none also syncs status, as the warning case does.
			RecoveryControl.syncStatus(control);
			break;
		case R.string.connect_error:
			control.dismissProgress();
			// The connection error is shown and reported only when the data is not fully loaded.
			// When both loads are done, the status is just synced quietly.
			if (RecoveryControl.dataPool.getExtManager().isLoaded()
					&& RecoveryControl.dataPool.getExtManager().isDataLoaded()) {
				RecoveryControl.syncStatus(control);
			} else {
				if (!RecoveryControl.debugBuild)
					Crittercism.logHandledException(new Exception("Error connecting"));
				control.showMessage(control.getString(R.string.connect_error),
						Toast.LENGTH_SHORT);
				RecoveryControl.syncStatus(control);
			}
			break;
		case R.string.warning:
			control.dismissProgress();
			control.showWarning(control.getString(R.string.warning));
			RecoveryControl.syncStatus(control);
			break;
		// These two cases only record flags; the UI reacts to them when init_finish is handled.
		case R.id.control_update_available:
			RecoveryControl.controlUpdateAvailable = true;
			break;
		case R.id.app_update_available:
			RecoveryControl.appUpdateAvailable = true;
			break;
		}
	}
}
