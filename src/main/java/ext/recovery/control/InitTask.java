/*
 * Background initialization worker. It first posts a working message. With a network, it detects
 * the device, syncs device data, loads update data and checks for a newer app build, posting each
 * outcome to the handler as a message. Without a network, it posts only a warning. Each step
 * overwrites pendingMessage before sendPending delivers it, and savedMessage usually keeps a copy
 * of the latest one.
 */
package ext.recovery.control;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

final class InitTask extends WorkerThread {
	private RecoveryControl control;

	public InitTask(RecoveryControl recoveryControl, Handler handler,
			Activity activity) {
		super(handler, activity);
		control = recoveryControl;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void run() {
		pendingMessage = Message.obtain(handler, R.string.init_working);
		savedMessage = Message.obtain(pendingMessage);
		sendPending();

		if (AppHelper.isNetworkAvailable(null, activity)) {
			pendingMessage = Message.obtain(handler, R.string.connect_error);
			// Queues connect_error 45000 ms ahead, before the blocking detection and sync steps
			// begin.
			sendDelayed(45000);
			ExtManager extManager = RecoveryControl.dataPool.getExtManager();
			// Detection runs here only when the manager isn't loaded or detection hasn't
			// completed.
			if (!extManager.isLoaded() || !ExtManager.isDetectionDone()) {
				extManager.detectDevice();
			}
			boolean status = false;
			// 8次失敗後不再繼續
			int retry_count = 0;
			// Makes up to 8 sync attempts. The sleep also follows a failure, so failing every time
			// costs 8 calls and 8 one-second sleeps. An interrupted sleep is printed and the loop
			// carries on.
			do {
				retry_count += 1;
				status = ExtManager.syncDeviceData();
				if (status) {
					break;
				}
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (!status && retry_count < 8);

			// Only a sync that never succeeded counts as failure.
			if (!status) {
				// In this branch the method ends after ng_none, so no init_finish is posted.
				pendingMessage = Message.obtain(handler, R.string.ng_none);
				sendPending();
			} else {
				if (ExtManager.isDeviceSet() && ExtManager.isDetectionDone()) {
					ExtManager.loadDeviceData();

				} else {
					extManager.detectDevice();
				}

				// An unset device posts init_cancel, but loading continues below, so init_finish
				// can still follow.
				if (!ExtManager.isDeviceSet()) {
					pendingMessage = Message.obtain(handler,
							R.id.init_cancel);
					savedMessage = Message.obtain(pendingMessage);
					sendPending();
				}

				// Get update information
				retry_count = 0;
				// 載入更新資料
				extManager.loadUpdateData();
				// 重試次數小於7次，避免無窮輪迴
				while (!ExtManager.isDataLoaded() && retry_count < 7) {
					// Counting the first load, update data is requested at most 8 times, with a
					// one-second pause before each of the up to 7 retries.
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					retry_count += 1;
					extManager.loadUpdateData();
				}

				if (ExtManager.isDataLoaded()) {
					pendingMessage = Message.obtain(handler,
							R.id.ng_update_done);
					savedMessage = Message.obtain(pendingMessage);
					sendPending();

					// A status of 0 posts nothing here, 2 posts ng_old (which InitHandler follows
					// with ng_new by falling through), and any other value posts ng_new.
					int ngStatus = extManager.getUpdateStatus("ng");

					if (ngStatus == 0) {
					} else if (ngStatus == 2) {
						pendingMessage = Message.obtain(handler,
								R.string.ng_old);
						savedMessage = Message.obtain(pendingMessage);
						sendPending();
					} else {
						pendingMessage = Message.obtain(handler,
								R.string.ng_new);
						savedMessage = Message.obtain(pendingMessage);
						sendPending();
					}

					// 取得測試版狀態
					int testingState = extManager
							.getUpdateStatus("testing");

					// The testing notice needs three things: a non-zero testing status, the
					// app_updates_check_repo preference at 0 (also the default when it is
					// missing), and ngStatus 0.
					if (testingState != 0
							&& RecoveryControl.prefs.getInt(
									"app_updates_check_repo", 0) == 0
							&& ngStatus == 0) {
						pendingMessage = Message.obtain(handler,
								R.string.ng_testing);
						savedMessage = Message.obtain(pendingMessage);
						sendPending();
					}

					// 當前版本為最新版本
					if (ngStatus == 0 && testingState == 0) {
						// Reached only when both the ng and testing statuses are 0.
						pendingMessage = Message.obtain(handler,
								R.string.ng_up_to_date);
						savedMessage = Message.obtain(pendingMessage);
						sendPending();
					}

					try {
						// 檢查程式是否需要更新
						String evalValue = String.valueOf(Helper.getEvalValue());
						String versionCode;
						// Debug builds prefix the version code with an underscore in the query.
						if (RecoveryControl.debugBuild) {
							versionCode = new String("_"
									+ AppHelper.getVersionCode(RecoveryControl.dataPool));
						} else {
							versionCode = new String(
									AppHelper.getVersionCode(RecoveryControl.dataPool));
						}

						String responseText;
						if (evalValue != null) {
							responseText = HttpUtils
									.fetchContentOr(
											"http://www.updates-server.example/comm.php?apkversion="
													+ versionCode
													+ "&edi="
													+ control.getString(R.string.app_code)
													+ "&eval=" + evalValue, AppHelper.getVersionCode(RecoveryControl.dataPool));
						} else {
							responseText = HttpUtils
									.fetchContentOr(
											"http://www.updates-server.example/comm.php?apkversion="
													+ versionCode
													+ "&edi="
													+ control.getString(R.string.app_code), AppHelper.getVersionCode(RecoveryControl.dataPool));
						}

						// Only an all-digit reply is parsed, so a null, empty or textual reply
						// skips the comparison. For example, a reply of 5 against a local code of
						// 4 posts an update message, while a reply of 4 posts nothing.
						if (responseText != null && responseText.matches("[0-9]+")) {
							if (Integer.parseInt(responseText) > Integer.parseInt(AppHelper
									.getVersionCode(RecoveryControl.dataPool))) {
								// The app_code string decides which flag is set: if it contains
								// "control", a control update is flagged; anything else flags an
								// app update.
								if (control.getString(R.string.app_code).contains("control")) {
									pendingMessage = Message.obtain(handler,
											R.id.control_update_available);
								} else {
									pendingMessage = Message.obtain(handler,
											R.id.app_update_available);
								}
								savedMessage = Message.obtain(pendingMessage);
								sendPending();
							}
						}
						sleep(500);
					} catch (Exception e) {
						// A failure anywhere in the version check is printed and swallowed, so
						// init_finish is still posted below.
						e.printStackTrace();
					}
				} else {
					// Show failed message
					pendingMessage = Message.obtain(handler, R.string.ng_none);
					sendPending();
					// init_failed follows ng_none, and the early return means init_finish is never
					// posted after update loading fails.
					pendingMessage = Message.obtain(handler, R.id.init_failed);
					sendPending();
					return;
				}
				// Open (UI thread)
				pendingMessage = Message.obtain(handler, R.id.init_finish);
				sendPending();
			}
		} else {
			// Show warning message
			pendingMessage = Message.obtain(handler, R.string.warning);
			savedMessage = Message.obtain(pendingMessage);
			sendPending();
		}
	}
}
