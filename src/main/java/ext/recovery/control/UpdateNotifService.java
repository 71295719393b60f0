/*
 * Checks a server feed for extension news and updates and posts notifications. Each start loads
 * the application state and preferences; with a network it runs an UpdateCheckTask on this
 * service, and without one it sets a retry alarm two hours ahead and stops. fetchUpdateData fills
 * the sections, newsItems and versionList fields, and it must run before checkForUpdate and
 * findNewsItem, which read them. showNotifications then posts the news and update notifications
 * from those fields and shuts the service down.
 */
package ext.recovery.control;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UpdateNotifService extends Service {

	/**
	 * Request code of the PendingIntent that the offline retry alarm uses.
	 */
	static final int SCHED_ID                = 1;
	/**
	 * One map of strings per feed section, keyed version, name, build, enabled and others;
	 * searched by getSectionField.
	 */
	ArrayList sections = null;

	DataPool dataPool = null;
	private String deviceName = null;
	SharedPreferences prefs = null;

	/**
	 * Installed version from preferences, defaulting to 0000.0.0; compared to listing versions as
	 * a plain string.
	 */
	private String extVersion = null;
	/**
	 * Installed build from preferences; "0" means no testing build is installed.
	 */
	private String extBuild = null;

	/**
	 * Listing versions in descending string order, so the update checks meet the highest version
	 * first.
	 */
	private ArrayList versionList;
	/**
	 * Name and build of the entry found by checkForUpdate, used for the update notification text.
	 */
	String newVer = null;
	String newBuild = null;
	ArrayList newsItems = null;

	public void onCreate() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Exiting ends the whole app process, not just this service, whenever the service is
		// destroyed.
		System.exit(0);
	}

	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int id) {
		// Reset so that a result from an earlier start cannot reach this run's notification.
		newVer = null;
		newBuild = null;

		try {
			// Assumes the Application object is a DataPool; any exception in this block goes to
			// the outer catch and shutdown.
			dataPool = (DataPool) getApplication();
			dataPool.init();
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			AppHelper.setDataPool(dataPool);
			deviceName = prefs.getString("devicename", null);
			extBuild = prefs.getString("ext_build","0");
			extVersion = prefs.getString("ext_version","0000.0.0");

			if (AppHelper.isNetworkAvailable(null, dataPool)) {

				try {
					new UpdateCheckTask(this, (byte) 0).execute();
				} catch (Exception exc) {
					exc.printStackTrace();
				    shutdown();
				}
			} else {
				// Offline path: drops the state, schedules a one-shot retry and stops without
				// contacting the server.
				dataPool = null;
				if (newsItems != null && !newsItems.isEmpty()) {
					newsItems.clear();
				}
				if (sections != null && !sections.isEmpty()) {
					sections.clear();
				}
				System.gc();
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				PendingIntent sender = PendingIntent.getService(this,
						SCHED_ID, new Intent("EXT_Scheduler"),
						PendingIntent.FLAG_ONE_SHOT);
				Calendar calendar = Calendar.getInstance();
				// Two hours from now, so 14:30 becomes 16:30; RTC_WAKEUP fires even while the
				// device sleeps.
				calendar.add(Calendar.HOUR_OF_DAY, 2);
				am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
						sender);
				prefs = null;
				System.gc();
				stopSelf();
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			shutdown();
		}

		// The system does not recreate the service if it is killed.
		return START_NOT_STICKY;
	}

	/**
	 * Scans the sections in order for the first one whose version matches, ignoring case, and that
	 * has the field. A match without the field keeps the scan going, and it returns "" when
	 * nothing is found.
	 */
	private String getSectionField(String version, String field) {
		String out = "";
		for (int j = 0; j < sections.size(); j++) {
			if (((HashMap) sections.get(j)).containsKey("version")
					&& ((String) ((HashMap) sections.get(j)).get("version"))
							.equalsIgnoreCase(version)) {
				if (((HashMap) sections.get(j)).containsKey(field)) {
					out = (String) ((HashMap) sections.get(j)).get(field);
					break;
				}
			}
		}
		return (out);
	}

	/**
	 * Looks for the first version in versionList that beats the installed one on the given channel
	 * ("ng" for stable, "testing" for builds), storing its name and build in newVer and newBuild.
	 * Versions compare as strings, so "1.9" counts as newer than "1.10". Any other channel value
	 * returns false.
	 */
	final boolean checkForUpdate(String type) {

		boolean result = false;
		if (type.equalsIgnoreCase("ng")) {

			String latest = "";
			latest = extVersion;
			boolean newer = false;
		
			for (int i = 0; i < versionList.size(); i++) {

				// A stable section (build "0") with a higher version than the installed one
				// qualifies.
				if (((String) versionList.get(i)).compareTo(extVersion) > 0
						&& getSectionField((String) versionList.get(i), "build")
								.equals("0")) {

					String buddy = (String) versionList.get(i);
					// It is reported when its version is above the last seen version or the last
					// seen build is not "0"; with the defaults "0" and "-1" the second test is
					// true, so the first run reports.
					if (prefs.getString("latest_seen_version", "0").compareTo(
							buddy) < 0
							|| !prefs.getString("latest_seen_build", "-1").equals(
									"0")) {

						newer = true;
						newVer = getSectionField((String) versionList.get(i),
								"name");
						newBuild = getSectionField(
								(String) versionList.get(i), "build");
						break;
					}
				} else if (!extBuild.equalsIgnoreCase("0")
						&& ((String) versionList.get(i)).compareTo(extVersion) == 0
						&& getSectionField((String) versionList.get(i), "build")
								.equals("0")) {

					// Reached when a testing build is installed and a stable section has the same
					// version; it is reported under the same last-seen test.
					String buddy = (String) versionList.get(i);
					if (prefs.getString("latest_seen_version", "0").compareTo(
							buddy) < 0
							|| !prefs.getString("latest_seen_build", "-1").equals(
									"0")) {

						newer = true;
						newVer = getSectionField((String) versionList.get(i),
								"name");
						newBuild = getSectionField(
								(String) versionList.get(i), "build");
						break;
					}
				}
			}

			// An installed version of 8 or more characters, like the default 0000.0.0, needs a
			// qualifying entry; shorter strings take the branch below.
			if (!(extVersion.length() < 8)) {

				if (newer)
					result = true;
			} else {

				// an incomplete installed version counts as outdated once any listed version was checked
				if (newer || versionList.size() > 0)
					result = true;
			}
		} else if (type.equalsIgnoreCase("testing")) {

			String latest = "";
			latest = extVersion;
			String latestBuild = extBuild;
			for (int i = 0; i < versionList.size(); i++) {

				// No testing build is installed: any higher version with a testing build qualifies
				// when it is newer than the last seen version or its build string is above the
				// last seen build string.
				if (extBuild.equals("0")) {

					if (((String) versionList.get(i)).compareTo(extVersion) > 0
							&& !getSectionField((String) versionList.get(i),
									"build").equals("0")) {

						String buddy = (String) versionList.get(i);
						String buddyBuild = getSectionField(
								(String) versionList.get(i), "build");
						if (prefs.getString("latest_seen_version", "0").compareTo(
								buddy) < 0
								|| prefs.getString("latest_seen_build", "-1")
										.compareTo(buddyBuild) < 0) {

							result = true;
							newVer = getSectionField(
									(String) versionList.get(i), "name");
							newBuild = getSectionField(
									(String) versionList.get(i), "build");
							break;
						}
					}
				} else {

					// Builds are parsed as ints here, so 9 is less than 10. A non-numeric build,
					// including the "" that getSectionField returns for a missing version, makes
					// the whole check return false.
					int t = 0;
					int a = 0;
					try {
						t = Integer.parseInt(extBuild);
						a = Integer.parseInt(getSectionField(
								(String) versionList.get(i), "build"));
					} catch (Exception exc) {
						return (false);
					}
					// It qualifies when the version is the same with a higher build (installed 3,
					// listed 5), or when the version is higher with any testing build.
					if ((((String) versionList.get(i)).compareTo(extVersion) == 0 && t < a)
							|| (((String) versionList.get(i))
									.compareTo(extVersion) > 0 && !getSectionField(
									(String) versionList.get(i), "build")
									.equals("0"))) {

						String buddy = (String) versionList.get(i);
						String buddyBuild = getSectionField(
								(String) versionList.get(i), "build");
						// The default last seen build "-1" parses, so on the first run -1 < a
						// holds for any build of 0 or more.
						try {
							t = Integer
									.parseInt(prefs.getString("latest_seen_build",
											"-1"));
							a = Integer.parseInt(buddyBuild);
						} catch (Exception exc) {
							return (false);
						}
						if (prefs.getString("latest_seen_version", "0").compareTo(
								buddy) < 0 || t < a) {

							result = true;
							newVer = getSectionField(
									(String) versionList.get(i), "name");
							newBuild = getSectionField(
									(String) versionList.get(i), "build");
							break;
						}
					}
				}
			}
		}
		return (result);
	}

	/**
	 * Returns the first news map, in feed order, whose version is above the stored newsversion and
	 * whose device and version bounds fit; a bound of "0" means unbounded. Parse errors skip the
	 * item. When app_news_check_type is 1, a first match that is not critical ends the search with
	 * null. If nothing is returned, the list is cleared.
	 */
	final HashMap findNewsItem() {

		Integer lastNews = Integer.valueOf(prefs.getInt("newsversion", 0));
		if (newsItems != null) {
			for (int i = 0; i < newsItems.size(); i++) {
				try {
					// For example, with a stored newsversion of 4, an item at version "5" goes on
					// to the filters and an item at "4" is skipped.
					if (Integer.parseInt((String) ((HashMap) newsItems.get(i))
							.get("version")) > lastNews.intValue()) {
						// The devices field must contain "all" or equal the device name exactly;
						// app bounds compare as ints, while the extension version bounds compare
						// as strings, ignoring case.
						if ((((String) ((HashMap) newsItems.get(i)).get("devices"))
								.contains("all") || ((String) ((HashMap) newsItems
								.get(i)).get("devices")).contentEquals(deviceName))
								&& Integer.parseInt((String) ((HashMap) newsItems.get(i))
										.get("minversion"))
										<= Integer.parseInt(AppHelper.getVersionCode(dataPool))
								&& (((String) ((HashMap) newsItems.get(i)).get("maxversion"))
										.equals("0") || Integer.parseInt((String) ((HashMap) newsItems.get(i))
										.get("maxversion"))
										>= Integer.parseInt(AppHelper.getVersionCode(dataPool)))
								&& (((String) ((HashMap) newsItems.get(i))
										.get("max_ext_version")).equals("0") || ((String) ((HashMap) newsItems
										.get(i)).get("max_ext_version"))
										.compareToIgnoreCase(extVersion) >= 0)
								&& (((String) ((HashMap) newsItems.get(i))
										.get("min_ext_version")).equals("0") || ((String) ((HashMap) newsItems
										.get(i)).get("min_ext_version"))
										.compareToIgnoreCase(extVersion) <= 0)
								&& (((String) ((HashMap) newsItems.get(i))
										.get("max_ext_build")).equals("0") || Integer.parseInt((String) ((HashMap) newsItems
										.get(i)).get("max_ext_build"))
										>= Integer.parseInt(extBuild))
								&& (((String) ((HashMap) newsItems.get(i))
										.get("min_ext_build")).equals("0") || Integer.parseInt((String) ((HashMap) newsItems
										.get(i)).get("min_ext_build"))
										<= Integer.parseInt(extBuild))) {
							if (prefs.getInt("app_news_check_type", 0) == 1
									&& !((String) ((HashMap) newsItems.get(i))
											.get("level"))
											.equals("critical"))
								return null;
							else {
								return (HashMap) newsItems.get(i);
							}
						}
					}
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			}
		}
		if (newsItems != null && !newsItems.isEmpty()) {
			newsItems.clear();
		}
		return (null);
	}

	/**
	 * Posts a news notification if findNewsItem finds an item, then an update notification if
	 * either channel reports one, then clears the lists and shuts the service down whatever
	 * happened.
	 */
	static void showNotifications(UpdateNotifService service) {
		try {
			if (service.findNewsItem() != null) {
				AppHelper.prepareNotification(service.dataPool);
				NotificationManager nm = (NotificationManager) service
						.getSystemService(NOTIFICATION_SERVICE);
				String ticker = service.getString(R.string.news_notification_title);
				long when = System.currentTimeMillis();
				Notification notification = new Notification(R.drawable.notification_icon,
						ticker, when);
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				Context context = service.getApplicationContext();
				String title = service.getString(R.string.news_notification_title);
				String text = service.getString(R.string.news_notification_text);
				Intent notificationIntent = new Intent(service,
						RecoveryControl.class);
				notificationIntent.putExtra("news_available", true);
				notificationIntent.setAction("news");
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent contentIntent = PendingIntent.getActivity(
						service.getBaseContext(), 0, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				notification = Notification.Builder.recoverBuilder(context, notification)
						.setContentTitle(title).setContentText(text).setContentIntent(contentIntent).build();
				// News uses notification id 1 and updates use id 2, so both can show at once.
				nm.notify(1, notification);
			}

			// The stable channel is always checked. The testing channel is checked only when
			// app_updates_check_repo is 0, and || skips it once stable found something, which
			// leaves stable's newVer and newBuild in place.
			boolean updateFound = service.checkForUpdate("ng");
			if (service.prefs.getInt("app_updates_check_repo", 0) == 0) {
				updateFound = updateFound || service.checkForUpdate("testing");
			}
			System.gc();

			if (updateFound) {
				AppHelper.prepareNotification(service.dataPool);
				NotificationManager nm = (NotificationManager) service
						.getSystemService(NOTIFICATION_SERVICE);
				String ticker = service.getString(R.string.update_notification_ticker);
				if (service.newVer != null) {
					ticker = ticker + ":\n" + service.newVer;
				}
				// Build "0" marks a stable release, so no build number is shown.
				if (service.newBuild != null && !service.newBuild.equals("0")) {
					ticker = ticker + "\nBuild:" + service.newBuild;
				}
				long when = System.currentTimeMillis();
				Notification notification = new Notification(R.drawable.notification_icon,
						ticker, when);
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				Context context = service.getApplicationContext();
				String title = service.getString(R.string.update_notification_title);
				String text = service.getString(R.string.update_notification_text);
				if (service.newVer != null) {
					text = service.newVer;
				}
				if (service.newBuild != null && !service.newBuild.equals("0")) {
					text = text + ", Build:" + service.newBuild;
				}
				Intent notificationIntent = new Intent(context,
						RecoveryControl.class);
				notificationIntent.putExtra("update_available", true);
				notificationIntent.setAction("version");
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent contentIntent = PendingIntent.getActivity(
						service.getBaseContext(), 0, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				notification = Notification.Builder.recoverBuilder(service.getBaseContext(), notification)
						.setContentTitle(title).setContentText(text).setContentIntent(contentIntent).build();
				nm.notify(2, notification);
			}

			if (service.newsItems != null && !service.newsItems.isEmpty()) {
				service.newsItems.clear();
			}
			if (service.sections != null && !service.sections.isEmpty()) {
				service.sections.clear();
			}
			System.gc();
		} catch (Exception exc) {
			exc.printStackTrace();
			try {
				System.gc();
			} catch (Exception exc2) {
			}
		}
		// Runs after both the success and error paths; stopSelf is the fallback if shutdown
		// throws.
		try {
			service.shutdown();
		} catch (Exception exc) {
			service.stopSelf();
		}
	}

	/**
	 * Downloads the data feed, turns each section and news element into a map of strings with
	 * defaults filled in, and loads the sorted version listing. It returns false with no device
	 * name or no response, and true once parsing and listing finish without an exception.
	 */
	final boolean fetchUpdateData() {
		boolean result = false;
		
		if (deviceName == null)
			return (result);
		ListingClient parser = new ListingClient(dataPool);
		String xml = HttpUtils.fetchContent(ExtManager.getCommUrl() + "?request=data");
		if (xml == null)
			return (result);

		try {
			if (xml != null) {
				Document dataSource = XmlHelper.parse(xml);
				sections = new ArrayList();
				NodeList section = dataSource
						.getElementsByTagName("section");
				for (int i = 0; i < section.getLength(); i++) {
					HashMap temp = new HashMap();
					Element e = (Element) section.item(i);
					temp.put("version", XmlHelper.childText(e,
									"internal_version"));
					temp.put("name",
							XmlHelper.childText(e, "name"));
					temp.put("build",
							XmlHelper.childText(e, "build"));
					temp.put(
							"devices_testing",
							XmlHelper.childText(e,
									"devices_testing"));
					temp.put("enabled",
							XmlHelper.childText(e, "enabled"));
					temp.put("date", XmlHelper.childText(e, "Date"));
					temp.put("num_downloads",
							XmlHelper.childText(e, "num_downloads"));

					if (XmlHelper.childText(e,
							"min_apk_version").length() > 1) {
						temp.put(
								"min_apk_version",
								XmlHelper.childText(e,
										"min_apk_version"));
					}

					// An empty build means stable. A testing build whose devices_testing is set
					// but contains neither the device name nor "all" is also treated as stable
					// "0".
					if (((String) temp.get("build")).length() == 0) {
						temp.put("build", "0");
					} else {
						if (((String) temp
								.get("devices_testing")).length() != 0
								&& !((String) temp
										.get("devices_testing"))
										.contains(deviceName)
								&& !((String) temp
										.get("devices_testing"))
										.contains("all")) {
							temp.put("build", "0");
						}
					}
					if (((String) temp.get("enabled")).length() == 0) {
						temp.put("enabled", "true");
					}

					sections.add(temp);
				}

				newsItems = new ArrayList();
				NodeList items = dataSource
						.getElementsByTagName("news");
				for (int i2 = 0; i2 < items.getLength(); i2++) {
					HashMap temp2 = new HashMap();
					Element e2 = (Element) items.item(i2);
					temp2.put("version",
							XmlHelper.childText(e2, "version"));
					temp2.put("name",
							XmlHelper.childText(e2, "name"));
					temp2.put("date",
							XmlHelper.childText(e2, "date"));
					temp2.put("body", XmlHelper.childText(e2, "body"));
					temp2.put("updater",
							XmlHelper.childText(e2, "updater"));
					temp2.put("control",
							XmlHelper.childText(e2, "control"));
					temp2.put("devices",
							XmlHelper.childText(e2, "devices"));
					temp2.put("minversion",
							XmlHelper.childText(e2, "minversion"));
					temp2.put("maxversion",
							XmlHelper.childText(e2, "maxversion"));
					temp2.put("min_ext_version",
							XmlHelper.childText(e2, "min_ext_version"));
					temp2.put("max_ext_version",
							XmlHelper.childText(e2, "max_ext_version"));
					temp2.put("level",
							XmlHelper.childText(e2, "level"));
					temp2.put("min_ext_build",
							XmlHelper.childText(e2, "min_ext_build"));
					temp2.put("max_ext_build",
							XmlHelper.childText(e2, "max_ext_build"));
					if (XmlHelper.childText(e2, "extend").length() > 1) {
						temp2.put("extend",
								XmlHelper.childText(e2, "extend"));
					}
					if (XmlHelper.childText(e2, "test").length() > 1) {
						temp2.put("test",
								XmlHelper.childText(e2, "test"));
					}

					// Missing news fields get defaults: devices "all", every bound "0" (unbounded
					// in findNewsItem) and level "low".
					if (((String) temp2.get("devices")).length() == 0) {
						temp2.put("devices", "all");
					}
					if (((String) temp2.get("minversion"))
							.length() == 0) {
						temp2.put("minversion", "0");
					}
					if (((String) temp2.get("maxversion"))
							.length() == 0) {
						temp2.put("maxversion", "0");
					}
					if (((String) temp2
							.get("min_ext_version")).length() == 0) {
						temp2.put("min_ext_version", "0");
					}
					if (((String) temp2
							.get("max_ext_version")).length() == 0) {
						temp2.put("max_ext_version", "0");
					}
					if (((String) temp2.get("min_ext_build"))
							.length() == 0) {
						temp2.put("min_ext_build", "0");
					}
					if (((String) temp2.get("max_ext_build"))
							.length() == 0) {
						temp2.put("max_ext_build", "0");
					}
					if (((String) temp2.get("level"))
							.length() == 0) {
						temp2.put("level", "low");
					}

					newsItems.add(temp2);
				}

				// Sorted ascending and then reversed, so ["1","3","2"] becomes ["3","2","1"].
				versionList = parser
						.getListing("ng", deviceName);
				if (versionList != null)
					Collections.sort(versionList);
				if (versionList != null)
					Collections.reverse(versionList);
				result = true;
			}

		} catch (Exception exc) {

			exc.printStackTrace();
		}
		System.gc();
		return (result);
	}

	/**
	 * Drops the application state, preferences and list contents, then stops the service.
	 */
	final void shutdown() {
		try {
			dataPool = null;
			if (newsItems != null && !newsItems.isEmpty()) {
				newsItems.clear();
			}
			if (sections != null && !sections.isEmpty()) {
				sections.clear();
			}
			System.gc();

			prefs = null;
			System.gc();
			stopSelf();

		} catch (Exception exc) {
			exc.printStackTrace();
			try {
				System.gc();
			} catch (Exception exc2) {
				exc.printStackTrace();
			}
		}
		// Runs even when the block above threw, so stopSelf is always attempted.
		try {
			stopSelf();
		} catch (Exception exc) {
			exc.printStackTrace();
			stopSelf();
		}
	}

}
