/*
 * Carries out a reboot request given as a boolean extra. onStartCommand loads settings from the
 * DataPool application, sends the user to the home screen, optionally marks the reboot helper,
 * launches a DelayedRebootTask with a mode code and stops the service. handleFailure posts a
 * notification that reopens RecoveryControl and also stops the service.
 */
package ext.recovery.control;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.app.Service;

public class RebootSrv extends Service {
	
	/**
	 * Set from the application in onStartCommand and passed to applyPoolSettings by
	 * showRebootNotification, so it is null until a start command has run.
	 */
	DataPool dataPool = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// posts an auto-cancelling notification that opens RecoveryControl
	void showRebootNotification() {
		AppHelper.applyPoolSettings(dataPool);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		String tickerText = getString(R.string.reboot_notification);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.notification_icon, tickerText, when);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Context appContext = getApplicationContext();
		String contentTitle = getString(R.string.reboot_notification);
		String contentText = getString(R.string.reboot_notification);
		Intent notificationIntent = new Intent(this, RecoveryControl.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notification = new Notification.Builder(appContext).setSmallIcon(R.drawable.notification_icon).setTicker(tickerText).setWhen(when).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).setAutoCancel(true).build();
		// Fixed id 1, so a later notification replaces one still showing.
		notificationManager.notify(1, notification);
	}

	/**
	 * The reboot command failed: the notification leads back to RecoveryControl, and the service
	 * stops.
	 */
	static void handleFailure(RebootSrv srv) {
		srv.showRebootNotification();
		srv.stopSelf();
	}

	/**
	 * Sends the user home, then starts at most one DelayedRebootTask. The first true extra wins, in the
	 * order recovery 0, bootloader 1, reboot 2, hot reboot 3, power off 4.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		try {
			dataPool = (DataPool)getApplication();
			
			dataPool.loadSettings();
			
			Intent intentHome = new Intent(Intent.ACTION_MAIN);
			intentHome.addCategory(Intent.CATEGORY_HOME);
			intentHome.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intentHome.putExtra("finish", true);
			startActivity(intentHome);
			
			//set reboot helper
			if (dataPool.getPreferences().getBoolean("app_use_slow_reboot", false) && !ExtManager.isOnSdcard()) {
				SysInterface.markRebootHelper();
			}
			
			
			// A null intent or a missing extras bundle throws and is caught below; when no listed
			// extra is true, no task starts. Either way the service stops.
			Bundle extras = intent.getExtras();
			
			if (extras.getBoolean("reboot_recovery", false)) {
				new DelayedRebootTask(this).execute(0);
			} else if (extras.getBoolean("reboot_bootloader", false)) {
				new DelayedRebootTask(this).execute(1);
			} else if (extras.getBoolean("reboot", false)) {
				new DelayedRebootTask(this).execute(2);
			} else if (extras.getBoolean("reboot_hot", false)) {
				new DelayedRebootTask(this).execute(3);
			} else if (extras.getBoolean("power_off", false)) {
				new DelayedRebootTask(this).execute(4);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reached on every path, since any exception above is caught and only printed.
		stopSelf();
		
		// START_STICKY asks the system to restart the service if it is killed, and such a restart
		// delivers a null intent.
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
}
