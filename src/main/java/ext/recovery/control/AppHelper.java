/*
 * Static helpers shared by the app's screens and services: a repeating reminder alarm, a screen
 * wake lock, network and version queries, resource and asset reading, a language override, a
 * recursive file search, reboot requests and crash-report metadata. Several helpers read the
 * static dataPool instead of taking a context, so setDataPool or applyPoolSettings must run before
 * acquireWakeLock, readAssetFile or startReboot. The alarm helpers agree on one PendingIntent, for
 * the "EXT_Scheduler" service action with request code 0, which lets cancelScheduler and
 * isSchedulerSet find what scheduleReminder set.
 */
package ext.recovery.control;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.crittercism.app.Crittercism;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppHelper {

  /**
   * One lock shared by every caller; a new one is made only once the last is no longer held.
   */
  private static PowerManager.WakeLock wakeLock = null;

  private static DataPool dataPool = null;
  public static void setDataPool(DataPool d) { dataPool = d; }

  private static PowerManager pm = null;

  public static void cancelScheduler(Activity activity) {
    AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    // Must match the PendingIntent built in scheduleReminder, since AlarmManager cancels by intent
    // match.
    PendingIntent pi = PendingIntent.getService(
      activity, 0, new Intent("EXT_Scheduler"), 0);
    am.cancel(pi);
  }
  
  public static boolean isSchedulerSet(Activity activity) {
    // FLAG_NO_CREATE returns null instead of creating one, so this reports whether a matching
    // PendingIntent already exists.
    PendingIntent pi = PendingIntent.getService(
      activity, 0, new Intent("EXT_Scheduler"), PendingIntent.FLAG_NO_CREATE);
    return (pi != null);
  }

  /**
   * The app_schedule preference picks the period: 0 cancels the alarm, 2 repeats every 8 hours and
   * any other value repeats daily. The first trigger is today at the stored start time plus two
   * minutes, pushed forward by whole periods until it is no longer in the past. For example, start
   * 07:30, period 8 hours and now 12:00 give 07:32, then 15:32.
   */
  public static void scheduleReminder(Activity activity) {
    SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(activity);
    long interval = AlarmManager.INTERVAL_DAY; // daily
    final int schedule = p.getInt("app_schedule", 0); // off
    if (schedule != 0) {
      if (p.getInt("app_schedule", 0) == 2) interval = AlarmManager.INTERVAL_HOUR * 8; // 3 x daily
      AlarmManager alarmMgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
      PendingIntent pi = PendingIntent.getService(
        activity, 0, new Intent("EXT_Scheduler"), 0);
      Calendar now = Calendar.getInstance();
      Calendar trigger = Calendar.getInstance();
      // With no stored start the current time is used, so the first alarm falls two minutes from
      // now.
      Date d = new Date(p.getLong("app_schedule_start", now.getTimeInMillis()));
      trigger.set(Calendar.HOUR_OF_DAY, d.getHours());
      trigger.set(Calendar.MINUTE, d.getMinutes());
      d.getDate();
      trigger.add(Calendar.SECOND, 120);
      // Period in hours for stepping the trigger: 24 for daily, 8 for three times a day.
      int ginterval = (int) interval / 3600000;
      while (trigger.before(now)) trigger.add(Calendar.HOUR_OF_DAY, ginterval);
      alarmMgr.cancel(pi);
      alarmMgr.setRepeating(
        AlarmManager.RTC_WAKEUP,
        trigger.getTimeInMillis(), interval, pi);
    } else {
      cancelScheduler(activity);
    }
  }

  public static void acquireWakeLock() {
    if (pm == null) pm = (PowerManager) dataPool.getSystemService(Context.POWER_SERVICE);
    // A lock that exists but is not held is replaced rather than reacquired; any failure while
    // creating or acquiring is swallowed.
    if ((wakeLock == null) || ((wakeLock != null) && !wakeLock.isHeld())) {
      try {
        // Dim screen lock; ON_AFTER_RELEASE keeps the screen on a little longer once the lock is
        // released.
        wakeLock = pm.newWakeLock(
          PowerManager.SCREEN_DIM_WAKE_LOCK
          | PowerManager.ON_AFTER_RELEASE, "4ext");
        wakeLock.acquire();
      } catch (Exception x) {}
    }
  }

  public static void releaseWakeLock() {
    if (wakeLock != null && wakeLock.isHeld()) {
      try {
        wakeLock.release();
      } catch (Exception x) {}
    }
  }

  public static boolean isNetworkAvailable(String s, Activity activity) {
    final ConnectivityManager cm = 
      (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    // False when the service is missing or there is no active network; otherwise true while
    // connected or connecting.
    if (cm ==null) return false;
    if (cm.getActiveNetworkInfo() == null) return false;
    return cm.getActiveNetworkInfo().isConnectedOrConnecting();
  }

  public static boolean isNetworkAvailable(String s, DataPool pool) {
    final ConnectivityManager cm = 
      (ConnectivityManager) pool.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm ==null) return false;
    if (cm.getActiveNetworkInfo() == null) return false;
    return cm.getActiveNetworkInfo().isConnectedOrConnecting();
  }

  public static void setVersionTitle(Activity activity) {
    PackageInfo pi;
    String version = null;
    try {
      pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
      version = pi.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    String appName = activity.getString(R.string.app_name);
    // The leading space pads the title; when the version lookup fails only the app name is shown.
    if (version != null) {
      activity.setTitle(" " + appName + " " + version);
    } else {
      activity.setTitle(" " + appName);
    }
  }

  public static String getVersionName(DataPool dataPool) {
    PackageInfo pi;
    String version = null;
    try {
      pi = dataPool.getPackageManager().getPackageInfo(dataPool.getPackageName(), 0);
      version = pi.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    if (version == null) version = "";
    return version;
  }
  
  public static String getVersionCode(DataPool dataPool) {
    PackageInfo pi;
    String version = null;
    try {
      pi = dataPool.getPackageManager().getPackageInfo(dataPool.getPackageName(), 0);
      version = String.valueOf(pi.versionCode);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    if (version == null) version = "";
    return version;
  }
  
  /**
   * Each line gets a trailing newline, including the last. Returns null on read error; the stream
   * is closed either way.
   */
  public static String readRawResource(Activity activity, int id) {
    final InputStream inputStream = activity.getResources().openRawResource(id);
    final InputStreamReader inputreader = new InputStreamReader(inputStream);
    final BufferedReader buffreader = new BufferedReader(inputreader);
    String line;
    final StringBuilder text = new StringBuilder();
    try {
      while ((line = buffreader.readLine()) != null) {
        text.append(line);
        text.append('\n');
      }
    } catch(IOException e) {
      return null;
    } finally {
      try { buffreader.close(); } catch (IOException e) {}
    }
    return text.toString();
  }
  
  /**
   * Applies the language code stored under app_language to the activity's resources; with none
   * stored the system language stays. The override runs when the system language's display name
   * does not contain the chosen one's, for example "English" against "German" for "de". For zh-tw
   * or zh-cn it also runs whenever the default locale is not that exact Chinese constant.
   */
  public static void applyLanguage(Activity activity) {
    SharedPreferences preferences =
      ((DataPool) activity.getApplication()).getPreferences();
    final String pref_srvlang = "app_language";
    final String language = preferences.getString(pref_srvlang, null);
    if (language == null) return;
    String sysLang = Locale.getDefault().getDisplayLanguage();
    String locLang = new Locale(language).getDisplayLanguage();
    if (sysLang.toLowerCase(Locale.getDefault()).
      contains(locLang.toLowerCase(Locale.getDefault())) == false ||
      (language.equals("zh-tw") && Locale.getDefault() != Locale.TRADITIONAL_CHINESE) ||
      (language.equals("zh-cn") && Locale.getDefault() != Locale.SIMPLIFIED_CHINESE)) {
      Locale mLoc = null;
      if (language.equals("zh-tw")) {
        mLoc = Locale.TRADITIONAL_CHINESE;
      } else if (language.equals("zh-cn")) {
        mLoc = Locale.SIMPLIFIED_CHINESE;
      } else if (language.contains("pt-br")) {
        // new Locale("pt-br") would take the whole string as the language, so language and country
        // are split here.
        mLoc = new Locale("pt", "br");
      } else {
        mLoc = new Locale(language);
      }
      Locale.setDefault(mLoc);
      Configuration config = new Configuration();
      Configuration systemConfig =
        activity.getBaseContext().getResources().getConfiguration();
      config.locale = mLoc;
      // Keeps the user's font scale, which the fresh Configuration would otherwise replace with
      // its default.
      config.fontScale = systemConfig.fontScale;
      activity.getBaseContext().getResources().updateConfiguration(config, 
        activity.getBaseContext().getResources().getDisplayMetrics());
    }
  }

  /**
   * Pool variant for code without an activity. It applies only the display-name test and the pt-br
   * split, so zh-tw and zh-cn become plain language codes here.
   */
  public static void applyLanguage(DataPool pool) {
    SharedPreferences preferences =
      pool.getPreferences();
    final String pref_srvlang = "app_language";
    final String language = preferences.getString(pref_srvlang, null);
    if (language == null) return;
    String sysLang = Locale.getDefault().getDisplayLanguage();
    String locLang = new Locale(language).getDisplayLanguage();
    if (sysLang.toLowerCase(Locale.getDefault()).
      contains(locLang.toLowerCase(Locale.getDefault())) == false) {
      Locale mLoc = null;
      if (language.contains("pt-br")) {
        mLoc = new Locale("pt", "br");
      } else {
        mLoc = new Locale(language);
      }
      Locale.setDefault(mLoc);
      Configuration config = new Configuration();
      Configuration systemConfig =
        pool.getBaseContext().getResources().getConfiguration();
      config.locale = mLoc;
      config.fontScale = systemConfig.fontScale;
      pool.getBaseContext().getResources().updateConfiguration(config, 
        pool.getBaseContext().getResources().getDisplayMetrics());
    }
  }
  
  /**
   * Reads an asset through dataPool, appending a newline to each line. Any read error yields an
   * empty string, and the value returned on success is the builder itself.
   */
  public static CharSequence readAssetFile(String filename) {
    CharSequence result = "";
    BufferedReader in = null;
    try {
      in = new BufferedReader(new InputStreamReader(
        dataPool.getAssets().open(filename)));
      String line;
      StringBuilder buffer = new StringBuilder();
      while ((line = in.readLine()) != null) buffer.append(line).append('\n');
      result = buffer;
    } catch (IOException e) {
      return "";
    } finally {
      if (in != null) {
        try { in.close(); } catch (IOException e) {}
      }
    }
    return result;
  }
  
  /**
   * Depth-first search that stops at the first hit. Directories whose names start with a dot are
   * not entered but are tested by name like files. fileName is a regular expression the whole name
   * must end with, so "update.zip" matches "myupdate.zip" and, since the dot matches any
   * character, also "updateXzip".
   */
  public static boolean containsFileMatching(File rootPath, String fileName) {
    boolean rc = false;
    File[] files = rootPath.listFiles();
    // An unreadable directory lists as null and holds no match.
    if (files == null) return rc;
    for (File file : files) {
      if (file.isDirectory() && !(file.getName().charAt(0) == '.'))
         rc = containsFileMatching(file, fileName);
      else
         rc = file.getName().matches(".*" + fileName);
      // rc is overwritten by each entry, so the break is what keeps a match from being lost to
      // later entries.
      if (rc == true) break;
    }
    return rc;
  }

  /**
   * Any mode containing "reboot" shows the reboot message and any other mode the power-off
   * message; a null listener fails instanceof and shows nothing. RebootSrv is then started with a
   * true boolean extra named by the mode.
   */
  public static void startReboot(MessageListener messageListener, String mode) {
    if (mode.contains("reboot")) {
      if (messageListener instanceof MessageListener) {
        messageListener.showMessage(dataPool.getString(R.string.reboot_message));
      }
    } else {
      if (messageListener instanceof MessageListener) {
        messageListener.showMessage(dataPool.getString(R.string.power_off_message));
      }
    }
    Intent intent = new Intent(dataPool.getApplicationContext(), RebootSrv.class);
    intent.putExtra(mode, true);
    dataPool.getApplicationContext().startService(intent);
  }
  
  /**
   * For code that runs without the main screen (a service): sets the pool the helpers read and
   * applies the app's language to it.
   */
  public static void applyPoolSettings(DataPool pool) {
    setDataPool(pool);
    applyLanguage(pool);
  }

  /**
   * Called right before a notification is built, so its texts come in the app's language.
   */
  public static void prepareNotification(DataPool pool) {
    applyPoolSettings(pool);
  }

  /**
   * Logs an action the user chose on the main screen as a crash-report breadcrumb (release builds
   * only).
   */
  public static void logAction(RecoveryControl control, String action) {
    if (!RecoveryControl.debugBuild) {
      Crittercism.leaveBreadcrumb(control.getLocalClassName() + ": " + action);
    }
  }

  /**
   * Sets one crash-report metadata pair only when app_use_crash_reporting is on; all errors,
   * including a missing pool or preferences, are swallowed.
   */
  public static void reportCrash(String key, String value) {
    try {
      SharedPreferences pref = dataPool.getPreferences();
      if (pref != null) {
        if (pref.getBoolean("app_use_crash_reporting", false) == true) {
          JSONObject metadata = new JSONObject();
          try {
            metadata.put(key, value);
            Crittercism.setMetadata(metadata);
          } catch (JSONException x) {
          }
        }
      }
    } catch (Exception x) {
    }
  }

  /**
   * Tracks a failure state with the marker file lfail, resolved against the process working
   * directory. Without root, the first call creates the marker and reports key as false. With
   * root, an existing marker is deleted and both key and root_access are reported true, so
   * repeated calls in the same state report nothing.
   */
  public static void updateFailFlag(String key, boolean root) {
    String lfailFile = "lfail";
    File lfail = new File(lfailFile);
    if (root == true) {
      if (lfail.exists()) {
        reportCrash(key, "true");
        reportCrash("root_access", "true");
        lfail.delete();
      }
    } else {
      if (!lfail.exists()) {
        reportCrash(key, "false");
        try { lfail.createNewFile(); } catch (IOException x) { x.printStackTrace(); }
      }
    }
  }
}
