/*
 * Tests the Settings tab screen, the app and recovery preference screens, the sync between
 * preferences and 4ext.prop on the card, and the alarm that runs UpdateNotifService, all under
 * Robolectric. setUp prepares the phone, takes the app's DataPool and its SharedPreferences, and
 * clears statics of ExtSettings, Settings and ExtManager. phone starts the server, can write a
 * version file, and loads the device table before choosing bravo. settings and tab attach the
 * views a TabHost needs and build the activity the current tab names. Results are checked in
 * SharedPreferences, in 4ext.prop read back as Properties, and in shadows of the alarm,
 * notification, vibrator and package managers.
 */
package ext.recovery.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TimePicker;

import java.io.File;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Settings (J18 app preferences, J19 recovery preferences in 4ext.prop with the S-ON/timezone
 * wizard) and the scheduled update and news check (J20), on the stand-in phone against the
 * update server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private DataPool pool;
    private SharedPreferences prefs;
    /**
     * The recovery's property file on external storage. Tests edit it before opening screens and
     * read it back through prop().
     */
    private File prop;

    @Before
    public void setUp() throws Exception {
        StandIns.setUpPhone();
        pool = (DataPool) RuntimeEnvironment.getApplication();
        prefs = pool.getPreferences();
        prop = new File(Environment.getExternalStorageDirectory(), "4ext/4ext.prop");
        // statics of the app that outlive one test method
        Field helper = ExtSettings.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null);
        Settings.dialog = null;
        ExtManager.clearDevice();
    }

    /**
     * The phone with the server's device table and the device chosen in it (as in the app's device
     * list), and the recovery version on the card (null: none).
     */
    private void phone(String version) throws Exception {
        // The server is started before the device table is synced. Both syncDeviceData and
        // loadDeviceData must succeed before bravo is chosen, since device-dependent options are
        // checked against it.
        StandIns.startServer();
        if (version != null) {
            File card = new File(Environment.getExternalStorageDirectory(), "4ext");
            card.mkdirs();
            // For example, phone("1005.6.0") writes ext.version=1005.6.0 and ext.build=0; with
            // null no file is written at all.
            Files.writeString(new File(card, "version").toPath(), "ext.version=" + version + "\next.build=0\n");
        }
        pool.getExtManager();
        assertTrue(ExtManager.syncDeviceData());
        assertTrue(ExtManager.loadDeviceData());
        ExtManager.setDevice("bravo");
    }

    /**
     * Opens Settings with the Intent. Robolectric's stand-in tab host gets the tab widget and
     * content of R.layout.tabs, set up as TabActivity does on Android.
     */
    private static Settings settings(Intent intent) {
        // Only create runs at first, so the tab widget and the content frame can be added and
        // TabHost.setup can find them by android.R.id.tabs and android.R.id.tabcontent. The
        // remaining lifecycle steps run after that.
        ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class, intent).create();
        TabHost host = controller.get().getTabHost();
        TabWidget tabs = new TabWidget(host.getContext());
        tabs.setId(android.R.id.tabs);
        FrameLayout content = new FrameLayout(host.getContext());
        content.setId(android.R.id.tabcontent);
        host.addView(tabs);
        host.addView(content);
        host.setup();
        return controller.start().postCreate(null).resume().visible().get();
    }

    /** Opens Settings with the Intent and then the activity of its current tab, as the tab host does. */
    private <T extends Activity> ActivityController<T> tab(Intent intent, String tag, Class<T> type) {
        // The current tab must carry the expected tag. Its content is an Intent naming the
        // expected class, and the test builds that activity itself from the Intent.
        TabHost host = settings(intent).getTabHost();
        assertEquals(tag, host.getCurrentTabTag());
        ShadowTabHost shadowHost = Shadow.extract(host);
        ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowHost.getCurrentTabSpec());
        Intent content = spec.getContentAsIntent();
        assertEquals(type.getName(), content.getComponent().getClassName());
        return Robolectric.buildActivity(type, content).setup();
    }

    /** A tap on the preference's row in the screen's list. */
    private static void click(PreferenceActivity screen, String key) {
        // Rows are matched by preference key through the list adapter and clicked by position with
        // a null view. The looper is then idled so that dialogs or handlers posted by the click
        // run. A key with no row fails the test.
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row " + key);
    }

    private static CheckBoxPreference box(PreferenceActivity screen, String key) {
        return (CheckBoxPreference) screen.findPreference(key);
    }

    /**
     * The looper is idled after the click, so the dialog that the answer opens is the latest one
     * for the next call.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A down and an up at the same point and the same time, in the view's own coordinates; a
     * single tap is all the colour picker and the seek bar are given.
     */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Depth-first search in child order, returning the view itself when it matches and null when
     * nothing in the tree does.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** 4ext.prop as a properties file. */
    private Properties prop() throws Exception {
        Properties read = new Properties();
        try (Reader in = Files.newBufferedReader(prop.toPath())) {
            read.load(in);
        }
        return read;
    }

    @Test
    public void appPreferencesAreKept() throws Exception {
        phone("1005.6.0");
        MainSettings app = tab(new Intent(pool, Settings.class), "app", MainSettings.class).get();
        // The touch at (1, 1) picks the corner colour, and new_color_panel confirms the choice.
        click(app, "color1");
        Dialog picker = ShadowDialog.getLatestDialog();
        touch(picker.findViewById(R.id.color_picker_view), 1, 1); // the white corner
        picker.findViewById(R.id.new_color_panel).performClick();
        click(app, "app_language");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // German
        // Each click toggles its box. The asserts on the rebuilt screen expect date off and the
        // other two on, so date starts ticked and the other two unticked.
        click(app, "app_backups_use_date");
        click(app, "app_use_advanced_mode");
        click(app, "app_use_crash_reporting");

        // A new MainSettings instance reads the values back, which shows they were stored and not
        // only shown on the first screen.
        MainSettings again = Robolectric.buildActivity(MainSettings.class).setup().get();
        assertEquals("de", Locale.getDefault().getLanguage());
        assertEquals("Deutsch", again.findPreference("app_language").getSummary());
        // ORing with 0xFF000000 forces the alpha byte, so only the RGB part must match white; for
        // example 0x00FFFFFF becomes 0xFFFFFFFF, which is Color.WHITE.
        assertEquals(Color.WHITE, prefs.getInt("color_row1", 0) | 0xFF000000);
        assertEquals(prefs.getInt("color_row1", 0), prefs.getInt("color1", 0));
        assertFalse(box(again, "app_backups_use_date").isChecked());
        assertTrue(box(again, "app_use_advanced_mode").isChecked());
        assertTrue(box(again, "app_use_crash_reporting").isChecked());
    }

    @Test
    public void recoveryPreferencesGoTo4extPropAndComeFromIt() throws Exception {
        phone("1005.6.0");
        prefs.edit().putBoolean("app_use_advanced_mode", true).commit();
        // edited on the card
        Files.writeString(prop.toPath(), Files.readString(prop.toPath()).replace("ui.haptic = yes", "ui.haptic = no")
                .replace("ui.haptic.strength = 25", "ui.haptic.strength = 40"));

        // The screen is reached the way the user reaches it, from the Recovery screen's settings
        // button, and tab checks that the recovery tab is the current one.
        Recovery recovery = Robolectric.buildActivity(Recovery.class).setup().get();
        recovery.findViewById(R.id.recovery_settings).performClick();
        Intent intent = shadowOf(recovery).getNextStartedActivity();
        ActivityController<ExtSettings> controller = tab(intent, "recovery", ExtSettings.class);
        ExtSettings ext = controller.get();
        // The box is unticked because the file on the card was edited to ui.haptic = no; the
        // slider below starts at 40 for the same reason.
        assertFalse(box(ext, "ext_vibrate_switch").isChecked());

        click(ext, "ext_usb_alwayson");
        // Ticking backups_md5_disabled leaves restore_md5_enabled unticked, and both are written
        // as yes and no below.
        click(ext, "ext_backups_md5_disabled");
        assertFalse(box(ext, "ext_restore_md5_enabled").isChecked());
        click(ext, "ext_ui_haptic_strength_int");
        AlertDialog haptic = (AlertDialog) ShadowDialog.getLatestDialog();
        SeekBar bar = find(haptic.getWindow().getDecorView(), SeekBar.class);
        assertEquals(40, bar.getProgress());
        // Touches 60% of the way along the track between the paddings; for example, width 200 with
        // padding 10 on each side gives x = 10 + 180 * 0.6 = 118. The progress is then read back
        // rather than assumed, and the vibrator must have run for twice that value in
        // milliseconds.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.6f;
        touch(bar, x, bar.getHeight() / 2f);
        int strength = bar.getProgress();
        assertEquals(2L * strength, shadowOf((Vibrator) ext.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        answer(DialogInterface.BUTTON_POSITIVE);
        // The file is read only after the screen has been paused, stopped and destroyed.
        controller.pause().stop().destroy();

        Properties saved = prop();
        assertEquals("no", saved.getProperty("ui.haptic"));
        assertEquals(String.valueOf(strength), saved.getProperty("ui.haptic.strength"));
        assertEquals("yes", saved.getProperty("usb.toggle.autostart"));
        assertEquals("yes", saved.getProperty("backups.md5.disabled"));
        assertEquals("no", saved.getProperty("restore.md5.enabled"));
    }

    @Test
    public void sOnAndTimezoneWizardWritesTheirProps() throws Exception {
        phone("1005.6.0");
        // Opening Settings with the recovery extra deletes this config file and starts the wizard,
        // whose dialogs are answered below in order.
        File marker = new File(Environment.getExternalStorageDirectory(), "4ext/config");
        marker.createNewFile();
        settings(new Intent(pool, Settings.class).putExtra("recovery", true));
        assertFalse(marker.exists());
        answer(DialogInterface.BUTTON_POSITIVE); // the S-ON note
        answer(DialogInterface.BUTTON_POSITIVE); // S-ON: yes
        assertEquals("yes", prop().getProperty("system.device.s-on"));
        answer(DialogInterface.BUTTON_POSITIVE); // the phone's timezone: yes
        assertEquals(TimeZone.getDefault().getID(), prop().getProperty("system.timezone"));

        // with the timezone stored, the next run of the wizard does not ask for it again
        marker.createNewFile();
        // The marker is created again; this time only the two S-ON dialogs come, and no dialog is
        // left in Settings.dialog.
        settings(new Intent(pool, Settings.class).putExtra("recovery", true));
        answer(DialogInterface.BUTTON_POSITIVE); // the S-ON note
        answer(DialogInterface.BUTTON_POSITIVE); // S-ON: yes
        assertNull(Settings.dialog);
    }

    @Test
    public void propKeysMapToPreferencesWithYesNoValues() throws Exception {
        phone("1005.6.0");
        // The file mixes keys that map to preferences, a key with no preference (old.key), a
        // numeric value, and a value that is neither yes nor no.
        Files.writeString(prop.toPath(), "color.custom.sdcard.force = no\nmenu.color.red = 7\nold.key = 1\n"
                + "usb.toggle.fat32_only = yes\nbackups.use.tar = no\nui.haptic = maybe\n");
        PropSync sync = new PropSync(pool);
        // Loading maps each property key to its preference key and yes or no to true or false; for
        // example usb.toggle.fat32_only = yes becomes ext_usb_fat32only = true.
        assertTrue(sync.loadPropToPrefs());
        assertTrue(prefs.getBoolean("ext_usb_fat32only", false));
        assertFalse(prefs.getBoolean("ext_backups_use_tar", true));

        // Saving maps back the other way: false becomes no, and a text preference is written in
        // single quotes, so -O dir_index becomes '-O dir_index'.
        prefs.edit().putBoolean("ext_usb_fat32only", false).putBoolean("ext_sdext_fs_usecustom", true)
                .putString("ext_sdext_fs_tune2fs_command", "-O dir_index").commit();
        assertTrue(sync.savePrefsToProp());
        Properties saved = prop();
        assertEquals("no", saved.getProperty("usb.toggle.fat32_only"));
        assertEquals("no", saved.getProperty("backups.use.tar"));
        assertTrue(saved.getProperty("ui.haptic").matches("yes|no")); // neither yes nor no: dropped
        // The numeric value 7 survives the round trip, while old.key is not written back.
        assertEquals("7", saved.getProperty("menu.color.red"));
        assertFalse(saved.containsKey("old.key"));
        assertEquals("yes", saved.getProperty("fs.ext4.tune2fs.usecustom"));
        assertEquals("'-O dir_index'", saved.getProperty("fs.ext4.tune2fs.parameter_custom"));
    }

    @Test
    public void optionsNeedANewerRecoveryAndASupportedDevice() throws Exception {
        // Without a version file on the card, the version-dependent options are disabled, but
        // colour and the vibrate switch still work.
        phone(null);
        MainSettings app = Robolectric.buildActivity(MainSettings.class).setup().get();
        assertFalse(box(app, "app_use_advanced_mode").isEnabled());
        assertFalse(box(app, "app_restore_checkmd5_inapp").isEnabled());
        assertTrue(app.findPreference("color1").isEnabled());
        ActivityController<ExtSettings> controller = Robolectric.buildActivity(ExtSettings.class).setup();
        ExtSettings ext = controller.get();
        click(ext, "ext_vibrate_switch");
        assertTrue(box(ext, "ext_vibrate_switch").isChecked());
        assertFalse(box(ext, "ext_system_timezone_set").isEnabled());
        assertFalse(box(ext, "ext_backup_nocache").isEnabled());

        // With no device chosen, colour and the ROM-name backup option are disabled as well.
        ExtManager.clearDevice();
        app = Robolectric.buildActivity(MainSettings.class).setup().get();
        assertFalse(app.findPreference("color1").isEnabled());
        assertFalse(box(app, "app_backups_use_romname").isEnabled());

        // builds compare as numbers: build 9 of 1005.2.0 is older than build 58, which the 24h clock needs
        phone("1005.2.0");
        // The version file is rewritten with build 9 after phone wrote build 0, and refresh makes
        // the pool read it again. As text, "9" would sort after "58".
        Files.writeString(new File(Environment.getExternalStorageDirectory(), "4ext/version").toPath(),
                "ext.version=1005.2.0\next.build=9\n");
        pool.refresh();
        ext = Robolectric.buildActivity(ExtSettings.class).setup().get();
        assertFalse(box(ext, "ext_system_time_use_24h").isEnabled());
    }

    @Test
    public void scheduleSetsTheAlarmAndTheServicePostsUpdateAndNews() throws Exception {
        phone("1005.6.0");
        ActivityController<ScheduleSettings> controller = Robolectric
                .buildActivity(ScheduleSettings.class, new Intent(pool, ScheduleSettings.class)).setup();
        ScheduleSettings schedule = controller.get();
        ((Spinner) schedule.findViewById(R.id.frequency)).setSelection(1); // once a day
        // Idling lets the spinner's selection handler run and schedule the alarm.
        shadowOf(Looper.getMainLooper()).idle();
        TimePicker time = (TimePicker) schedule.findViewById(R.id.timePicker);
        time.setHour(6);
        time.setMinute(0);
        controller.pause().stop().destroy();

        // With a schedule set, the boot receiver must be enabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pool.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(pool, SchedulerSetupReceiver.class)));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        // The alarm fires at 6:02 rather than at the 6:00 chosen on the picker, and it must lie in
        // the future.
        assertEquals(2, at.get(Calendar.MINUTE));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("EXT_Scheduler", fired.getAction());

        // The scheduler Intent from the alarm is delivered to the service. Id 1 is the news and id
        // 2 the update, whose text names RC 7 and whose tap opens RecoveryControl.
        NotificationManager notes = runService(fired);
        assertNotNull(shadowOf(notes).getNotification(1));
        assertTrue(shadowOf(notes).getNotification(2).extras.getString("android.text").contains("RC 7"));
        assertEquals(RecoveryControl.class.getName(), shadowOf(shadowOf(notes).getNotification(2).contentIntent)
                .getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void serviceStaysQuietWhenNothingIsNewAndRetriesWithoutNetwork() throws Exception {
        phone("1005.6.0");
        // what the app stored when the user saw the newest build and news
        prefs.edit().putString("latest_seen_version", "1005.7.0").putString("latest_seen_build", "3")
                .putInt("newsversion", 3).commit();
        // With the newest build and news already seen, the service posts nothing and leaves no
        // alarm set.
        NotificationManager notes = runService(new Intent("EXT_Scheduler"));
        assertTrue(shadowOf(notes).getAllNotifications().isEmpty());
        assertNull(alarms().getNextScheduledAlarm());
        prefs.edit().putInt("newsversion", 0).commit(); // the news unread: only they come
        runService(new Intent("EXT_Scheduler"));
        assertNotNull(shadowOf(notes).getNotification(1));
        assertNull(shadowOf(notes).getNotification(2));

        ConnectivityManager net = (ConnectivityManager) pool.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network, the service sets a one-shot scheduler alarm (interval 0)
        // about two hours ahead, checked within 60000 ms.
        shadowOf(net).setActiveNetworkInfo(null);
        runService(new Intent("EXT_Scheduler"));
        ShadowAlarmManager.ScheduledAlarm retry = alarms().getNextScheduledAlarm();
        assertEquals("EXT_Scheduler", shadowOf(retry.operation).getSavedIntent().getAction());
        assertEquals(0, retry.interval);
        long inTwoHours = System.currentTimeMillis() + 2 * AlarmManager.INTERVAL_HOUR;
        assertTrue(Math.abs(retry.triggerAtTime - inTwoHours) < 60000);
    }

    @Test
    public void scheduleIntervalChoicesAndTheBootReceiver() throws Exception {
        // This test opens the screen without calling phone(), since spinner changes alone are what
        // set and clear the alarm.
        ScheduleSettings schedule = Robolectric.buildActivity(ScheduleSettings.class).setup().get();
        Spinner frequency = (Spinner) schedule.findViewById(R.id.frequency);
        ComponentName receiver = new ComponentName(pool, SchedulerSetupReceiver.class);
        frequency.setSelection(2); // three times a day
        shadowOf(Looper.getMainLooper()).idle();
        // Position 2 gives an interval of 8 hours.
        assertEquals(8 * AlarmManager.INTERVAL_HOUR, alarms().getNextScheduledAlarm().interval);
        // Off clears the alarm and disables the boot receiver.
        frequency.setSelection(0); // off
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms().getNextScheduledAlarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pool.getPackageManager().getComponentEnabledSetting(receiver));

        // at boot the receiver re-arms the alarm of the stored schedule, then ends the process
        prefs.edit().putInt("app_schedule", 2).commit();
        SecurityManager before = System.getSecurityManager();
        // This manager allows every permission check but throws on exit, so the receiver's exit
        // call becomes an exception the test can catch. The previous manager is restored in
        // finally so that later tests are not affected.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            new SchedulerSetupReceiver().onReceive(pool, new Intent(Intent.ACTION_BOOT_COMPLETED));
            fail("no exit");
        } catch (SecurityException exit) {
            // the process would end here
        } finally {
            System.setSecurityManager(before);
        }
        // The alarm is checked after the exit, so the receiver must have set it before ending.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(8 * AlarmManager.INTERVAL_HOUR, alarm.interval);
        assertEquals("EXT_Scheduler", shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) pool.getSystemService(Context.ALARM_SERVICE));
    }

    /** Runs UpdateNotifService for the Intent until it stops itself (it is not destroyed: that ends the process). */
    private NotificationManager runService(Intent intent) throws Exception {
        // The Intent must resolve to UpdateNotifService through the package manager, which
        // confirms that the alarm's action reaches this service.
        assertEquals(UpdateNotifService.class.getName(),
                pool.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        UpdateNotifService service = Robolectric.buildService(UpdateNotifService.class, intent).create()
                .startCommand(0, 1).get();
        // Waits up to 30000 ms for the service to call stopSelf, with the looper idled while
        // waiting.
        StandIns.idleUntil(30000, () -> shadowOf(service).isStoppedBySelf());
        return (NotificationManager) pool.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
