/*
 * Drives the main screen, RecoveryControl, end to end under Robolectric: each test starts the
 * activity from a launcher intent, clicks through the dialogs it shows, and idles the main looper
 * until an expected message or state appears. setUp resets, by reflection, what lasts across tests
 * in one JVM: the detected device, RecoveryControl's static flags, retry count and dialog, and
 * SysInterface's shell streams. Helpers find the showing dialog, press its buttons, pick radio
 * options and read text views. Two tests run their own server process on a copied data folder so
 * they can change its files mid-run. Results are read from screen text, preferences, toasts,
 * started intents and the phone's command log.
 */
package ext.recovery.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen (RecoveryControl) started from the launcher: licence, start-up prompts, device
 * and update data, device choice, install of the recovery, reboot, store links and leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The phone's record of the installed recovery, /cache/4ext/version under StandIns.PHONE_ROOT;
     * installed() writes it as ext.version and ext.build lines, and setUp deletes it so a test
     * starts with none.
     */
    private static final File INSTALLED = new File(StandIns.PHONE_ROOT, "cache/4ext/version");

    /** The main screen started last. */
    private ActivityController<RecoveryControl> screen;

    @Before
    public void setUp() throws Exception {
        StandIns.setUpPhone();
        // The device log is cleared so log checks in a test see only that test's commands.
        StandIns.clearDeviceLog();
        INSTALLED.delete();
        // what outlives a test method in this JVM: the detected device and the main screen's flags
        ExtManager.clearDevice();
        // The flags are private static booleans, so they are set false by reflection;
        // setBoolean(null, ...) works because they are static, and a renamed field fails setUp
        // with NoSuchFieldException.
        for (String flag : new String[] {"updateShown", "busy", "rebootPending", "promptShown", "promptPending",
                "startConfirmed", "pendingRefresh", "autoRetry", "appUpdateAvailable", "controlUpdateAvailable"}) {
            Field field = RecoveryControl.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
        // retryCount and dialog are reachable directly, so they are reset without reflection.
        RecoveryControl.retryCount = 0;
        RecoveryControl.dialog = null;
        // a new root shell, as after the phone's reboot in rebootOptionRebootsThePhone
        for (String shell : new String[] {"shellWriter", "shellOutput"}) {
            // The shell fields are private and are nulled through reflection, like the flags
            // above.
            Field field = SysInterface.class.getDeclaredField(shell);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** J1: the launcher opens the main screen; once the licence is accepted the data loads. */
    @Test
    public void launchShowsTheDeviceAndUpdateDataOnceTheLicenceIsAccepted() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        // The first activity that resolves the launcher intent for this package must be
        // RecoveryControl.
        assertEquals(RecoveryControl.class.getName(),
                app().getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name);
        // With the prompts marked as answered and loading at start on, only the licence and trial
        // dialogs come before the data loads.
        answered(true);
        RecoveryControl declined = start();
        // Declining the licence, the negative button of the first dialog, finishes the activity.
        click(shown(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(declined.isFinishing());

        StandIns.startServer();
        installed("1005.6.0", "0");
        RecoveryControl control = start();
        assertEquals(control.getString(R.string.control_license_title), shadowOf((AlertDialog) shown()).getTitle());
        click(shown(), DialogInterface.BUTTON_POSITIVE);
        // Accepting the licence stores eula.accepted in the "eula" preferences file.
        assertTrue(app().getSharedPreferences("eula", 0).getBoolean("eula.accepted", false));
        click(await(control, R.string.mainscreen_trial), DialogInterface.BUTTON_POSITIVE);
        // the app's own version check: the server replacement has a newer app
        click(await(control, R.string.mainscreen_app_update_prompt), DialogInterface.BUTTON_NEGATIVE);
        // The progress dialog is gone once loading has finished.
        assertNull(control.progressDialog);
        assertTrue(new File(app().getFilesDir(), "device_data").exists());
        assertTrue(new File(app().getFilesDir(), "extDB").exists());
        assertEquals("Device: HTC Desire", text(control, R.id.mainscreen_device));
        assertEquals("Installed recovery: 1.0.0.5 RC 6", text(control, R.id.mainscreen_installed));
        assertEquals("Newest recovery: 1.0.0.5 RC 7", text(control, R.id.mainscreen_newest));
        // The state view holds the comparison result on its first line and, after a newline, the
        // app-update note, because the newer app was declined.
        assertEquals(control.getString(R.string.ng_testing) + "\n" + control.getString(R.string.mainscreen_app_update),
                text(control, R.id.mainscreen_state));
        assertTrue(ShadowToast.showedToast(control.getString(R.string.ng_testing)));
    }

    /** J2: the start-up prompts come once, in turn, and keep their answers; what's new comes with a new version. */
    @Test
    public void startUpPromptsKeepTheirAnswers() throws Exception {
        // No answers are stored here, so every start-up prompt appears: licence, trial, crash
        // reporting, advanced mode and update check.
        RecoveryControl control = start();
        click(shown(), DialogInterface.BUTTON_POSITIVE);
        // The evaluation value stays false until the trial dialog is confirmed.
        assertFalse(Helper.getEvalValue());
        click(await(control, R.string.mainscreen_trial), DialogInterface.BUTTON_POSITIVE);
        assertTrue(Helper.getEvalValue());
        // The crash-reporting dialog's view is a CheckBox; unchecking it before OK stores false
        // for app_use_crash_reporting.
        AlertDialog crash = (AlertDialog) shown();
        ((CheckBox) shadowOf(crash).getView()).setChecked(false);
        click(crash, DialogInterface.BUTTON_POSITIVE);
        click(await(control, R.string.mainscreen_advanced_prompt), DialogInterface.BUTTON_POSITIVE);
        // Declining the update check stores false for app_start_check_updates, so nothing loads,
        // as the isLoaded check below shows.
        click(await(control, R.string.mainscreen_update_check_prompt), DialogInterface.BUTTON_NEGATIVE);
        assertNull(shown());

        SharedPreferences prefs = prefs();
        // The version-code string is the key that marks this version's prompts as seen.
        assertTrue(prefs.getBoolean(AppHelper.getVersionCode(app()), false));
        assertFalse(prefs.getBoolean("app_use_crash_reporting", true));
        assertTrue(prefs.getBoolean("app_use_advanced_mode", false));
        assertFalse(prefs.getBoolean("app_start_check_updates", true));
        assertTrue(((CheckBox) control.findViewById(R.id.mainscreen_advanced)).isChecked());
        assertFalse(control.extManager.isLoaded());
        // On a second start, with the answers kept, no dialog is shown.
        start();
        assertNull(shown());

        // Removing only the version-code key makes the next start show just the what's-new dialog,
        // which sets the key again.
        prefs.edit().remove(AppHelper.getVersionCode(app())).commit();
        click(await(start(), R.string.mainscreen_whats_new), DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean(AppHelper.getVersionCode(app()), false));
        assertNull(shown());
    }

    /** J3: a model picked in the device list becomes the device and its data loads; detect brings back the phone's. */
    @Test
    public void pickedDeviceLoadsItsDataAndDetectFindsThePhoneAgain() throws Exception {
        // launch(true) returns with the data loaded and the phone detected as HTC Desire.
        RecoveryControl control = launch(true);
        control.findViewById(R.id.mainscreen_select_device).performClick();
        // The neutral button of the select-device dialog opens the model list, which has one radio
        // button per model in the server's table.
        click(shown(), DialogInterface.BUTTON_NEUTRAL);
        RadioGroup list = (RadioGroup) shown().findViewById(R.id.dialog_radio_group);
        assertEquals(4, list.getChildCount());
        pick(list, "HTC Desire Z");
        click(shown(), DialogInterface.BUTTON_POSITIVE);
        // Picking "HTC Desire Z" stores the codename "vision" under devicename and sets
        // device_selected.
        assertEquals("vision", prefs().getString("devicename", null));
        assertTrue(prefs().getBoolean("device_selected", false));
        // The data loads off the click, so the test waits until both managers report loaded and
        // the progress dialog has closed.
        StandIns.idleUntil(60000, () -> control.extManager.isLoaded() && ExtManager.isDataLoaded() && control.progressDialog == null);
        assertEquals("vision", ExtManager.getDeviceCodename());
        assertEquals("Device: HTC Desire Z", text(control, R.id.mainscreen_device));

        control.findViewById(R.id.mainscreen_select_device).performClick();
        // The negative button of the select-device dialog detects the phone again, bringing back
        // "bravo".
        click(shown(), DialogInterface.BUTTON_NEGATIVE);
        StandIns.idleUntil(60000, () -> text(control, R.id.mainscreen_device).equals("Device: HTC Desire"));
        assertEquals("bravo", ExtManager.getDeviceCodename());
    }

    /** A phone the device table does not know: the user is asked for the model at start. */
    @Test
    public void unknownDeviceIsAskedForAtStart() throws Exception {
        // The table has no such device, so after the trial the app shows the model list in the
        // deviceselectionmain group.
        ShadowBuild.setDevice("nosuchphone");
        StandIns.startServer();
        answered(true);
        RecoveryControl control = start();
        click(shown(), DialogInterface.BUTTON_POSITIVE);
        click(await(control, R.string.mainscreen_trial), DialogInterface.BUTTON_POSITIVE);
        // The wait holds until the dialog is up and all four options are filled in.
        StandIns.idleUntil(60000, () -> shown() != null && shown().findViewById(R.id.deviceselectionmain) != null
                && ((RadioGroup) shown().findViewById(R.id.deviceselectionmain)).getChildCount() == 4);
        pick((RadioGroup) shown().findViewById(R.id.deviceselectionmain), "HTC Desire Z");
        click(shown(), DialogInterface.BUTTON_POSITIVE);
        // After the pick, loading goes on to the app's own update prompt.
        click(await(control, R.string.mainscreen_app_update_prompt), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("vision", prefs().getString("devicename", null));
        assertEquals("Device: HTC Desire Z", text(control, R.id.mainscreen_device));
        assertEquals("Newest recovery: 1.0.0.5 RC 7", text(control, R.id.mainscreen_newest));
    }

    /** The update state compares the installed recovery with the server's builds. */
    @Test
    public void updateStateFollowsTheInstalledVersion() throws Exception {
        RecoveryControl control = launch(true);
        // Each row holds the installed version, its build, and the expected first state line; the
        // server's newest is 1005.7.0 build 4, which install puts on the phone, so build 3 of it
        // still counts as testing, while 1005.8.0 counts as up to date.
        String[][] cases = {
            {"1005.5.0", "0", control.getString(R.string.ng_new)}, // older than the release
            {"1005.6.0", "2", control.getString(R.string.ng_old)}, // a testing build of the release
            {"1005.6.0", "0", control.getString(R.string.ng_testing)}, // the release; a testing build is newer
            {"1005.7.0", "3", control.getString(R.string.ng_testing)}, // an older testing build
            {"1005.7.0", "4", control.getString(R.string.ng_up_to_date)}, // the newest build
            {"1005.8.0", "0", control.getString(R.string.ng_up_to_date)}, // newer than the server's
        };
        for (String[] c : cases) {
            // saveVersion followed by syncStatus recomputes the state from the loaded builds
            // without loading again.
            control.extManager.saveVersion(c[0], c[1]);
            RecoveryControl.syncStatus(control);
            // Only the first line is compared, since a second line can carry the app-update note;
            // the message names the failing row.
            assertEquals(c[0] + " build " + c[1], c[2], text(control, R.id.mainscreen_state).split("\n")[0]);
        }
    }

    /** Without a network the screen says so; once it is back the install button loads the data. */
    @Test
    public void noConnectionWarnsAndTheDataLoadsOnceItIsBack() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored; setting null makes the app see no
        // connection.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        StandIns.startServer();
        answered(true);
        RecoveryControl control = start();
        click(shown(), DialogInterface.BUTTON_POSITIVE);
        click(await(control, R.string.mainscreen_trial), DialogInterface.BUTTON_POSITIVE);
        String warning = control.getString(R.string.warning);
        // The warning shows both as a toast and in the state view, and the data is not fully
        // loaded.
        StandIns.idleUntil(20000, () -> ShadowToast.showedToast(warning));
        assertEquals(warning, text(control, R.id.mainscreen_state));
        assertFalse(ExtManager.isDataLoaded() && control.extManager.isLoaded());

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, the install button loads the data first, reaching the app's
        // update prompt and then the newest build.
        control.findViewById(R.id.mainscreen_install).performClick();
        click(await(control, R.string.mainscreen_app_update_prompt), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Newest recovery: 1.0.0.5 RC 7", text(control, R.id.mainscreen_newest));
    }

    /** J4: install downloads the newest build, checks it and flashes it on the phone. */
    @Test
    public void installFlashesTheNewestBuild() throws Exception {
        RecoveryControl control = launch(true);
        control.findViewById(R.id.mainscreen_install).performClick();
        // Confirming the install dialog starts the download, check and flash, which end in the
        // flash_success dialog.
        click(shown(), DialogInterface.BUTTON_POSITIVE);
        click(await(control, R.string.flash_success), DialogInterface.BUTTON_POSITIVE);
        // (?s) lets .* cross newlines, so the flash command can be anywhere in the log; the log is
        // the failure message.
        assertTrue(log(), log().matches("(?s).*flash_image recovery \\S*/recovery\\.img.*"));
        assertEquals("1005.7.0", prefs().getString("ext_version", null));
        assertEquals("4", prefs().getString("ext_build", null));
        assertEquals("Installed recovery: 1.0.0.5 RC 7 (build 4)", text(control, R.id.mainscreen_installed));
        assertEquals(control.getString(R.string.ng_up_to_date), text(control, R.id.mainscreen_state).split("\n")[0]);
    }

    /** The server cannot give the zip: the download is tried five times, then install can start again. */
    @Test
    public void failingDownloadIsTriedFiveTimesAndLeavesInstallUsable() throws Exception {
        Path data = serverData();
        // A copied data folder served by this test's own process, so deleting a file here leaves
        // the shared server data as it was.
        Process server = serve(data);
        try {
            RecoveryControl control = launch(true);
            // The image is deleted only after launch, so the data loads but the download of the
            // build fails.
            Files.delete(data.resolve("builds/1005.7.0/recovery.img"));
            control.findViewById(R.id.mainscreen_install).performClick();
            click(shown(), DialogInterface.BUTTON_POSITIVE);
            // The counter climbs while downloads are retried; reaching 4, then 0 with no progress
            // dialog, marks that the retries have ended.
            StandIns.idleUntil(60000, () -> RecoveryControl.retryCount == 4);
            StandIns.idleUntil(30000, () -> RecoveryControl.retryCount == 0 && control.progressDialog == null);
            assertTrue(ShadowToast.showedToast(control.getString(R.string.connect_error)));
            assertFalse(log().contains("flash_image"));
            // After a pause and resume, the install button is enabled again.
            screen.pause().resume();
            assertTrue(control.findViewById(R.id.mainscreen_install).isEnabled());
        } finally {
            // The process is ended even when an assert fails, and waitFor makes sure it has exited
            // before the next test starts a server.
            server.destroy();
            server.waitFor();
        }
    }

    /**
     * The zip's checksum differs from the server's: nothing is flashed, the user is asked, and the
     * download runs again. The server is a copy of the replacement's data whose build changes
     * while the app downloads, so its checksum answer no longer fits the zip.
     */
    @Test
    public void checksumMismatchFlashesNothingAndTheRetryDownloadsAgain() throws Exception {
        Path data = serverData();
        Process server = serve(data);
        try {
            RecoveryControl control = launch(true);
            control.findViewById(R.id.mainscreen_install).performClick();
            Path build = data.resolve("builds/1005.7.0/build.properties");
            // the download thread reports the server's answer to the main looper's queue, held here
            synchronized (Looper.getMainLooper().getQueue()) {
                click(shown(), DialogInterface.BUTTON_POSITIVE);
                Thread download = RecoveryControl.downloadThread;
                long end = System.currentTimeMillis() + 30000;
                // The thread's stack trace is polled until it shows enqueueMessage, failing after
                // 30 seconds.
                while (!Arrays.toString(download.getStackTrace()).contains("enqueueMessage")) {
                    assertTrue("download reached the server", System.currentTimeMillis() < end);
                    Thread.sleep(10);
                }
                Files.write(build, new String(Files.readAllBytes(build), StandardCharsets.UTF_8)
                        .replace("bravo_build=4", "bravo_build=5").getBytes(StandardCharsets.UTF_8));
            }
            // The mismatch asks recheck_md5; nothing is flashed and the version is still
            // "0000.0.0".
            AlertDialog ask = await(control, R.string.recheck_md5);
            assertFalse(log().contains("flash_image recovery"));
            assertEquals("0000.0.0", ExtManager.getExtVersion());
            // Confirming downloads again; this time the files agree, the flash succeeds, and build
            // "5" is stored.
            click(ask, DialogInterface.BUTTON_POSITIVE);
            await(control, R.string.flash_success);
            assertTrue(log().contains("flash_image recovery"));
            assertEquals("5", prefs().getString("ext_build", null));
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    /** J17: a reboot option reaches the phone through RebootSrv. */
    @Test
    public void rebootOptionRebootsThePhone() throws Exception {
        // launch(false) starts no server and loads no data, which the reboot does not need.
        RecoveryControl control = launch(false);
        control.findViewById(R.id.mainscreen_reboot).performClick();
        // Opening the reboot options shows the battery warning toast.
        assertTrue(ShadowToast.showedToast(control.getString(R.string.warning_check_battery)));
        RadioGroup options = (RadioGroup) shown().findViewById(R.id.radio_group_reboot_options);
        pick(options, control.getString(R.string.reboot_option_bootloader));
        click(shown(), DialogInterface.BUTTON_POSITIVE);
        assertNull(shown());
        // The screen only starts RebootSrv with a reboot_bootloader extra; the test then runs the
        // service itself, with flags 0 and start id 1.
        Intent reboot = shadowOf(app()).getNextStartedService();
        assertTrue(reboot.getBooleanExtra("reboot_bootloader", false));
        Robolectric.buildService(RebootSrv.class, reboot).create().startCommand(0, 1);
        // Either an "rb bootloader" or a "reboot bootloader" command in the log is accepted.
        StandIns.idleUntil(30000, () -> log().matches("(?s).*(rb|reboot) bootloader.*"));
    }

    /** J25: the store and app-centre links, and the store offered by the app's own update check. */
    @Test
    public void storeLinksOpenTheStoreOrSaySoWhenThereIsNone() throws Exception {
        StandIns.startServer();
        answered(true);
        RecoveryControl control = start();
        click(shown(), DialogInterface.BUTTON_POSITIVE);
        click(await(control, R.string.mainscreen_trial), DialogInterface.BUTTON_POSITIVE);
        // The positive button of the app update prompt opens the store's details page for the app.
        click(await(control, R.string.mainscreen_app_update_prompt), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=ext.recovery.control", shadowOf(control).getNextStartedActivity().getDataString());
        control.findViewById(R.id.mainscreen_market).performClick();
        assertEquals("market://details?id=ext.recovery.control", shadowOf(control).getNextStartedActivity().getDataString());
        control.findViewById(R.id.mainscreen_appcenter).performClick();
        assertEquals("market://search?q=pname:ext.recovery.control", shadowOf(control).getNextStartedActivity().getDataString());

        // checkActivities(true) makes startActivity fail when no activity resolves the intent, so
        // each link shows its toast instead.
        shadowOf(app()).checkActivities(true);
        control.findViewById(R.id.mainscreen_market).performClick();
        assertEquals("Couldn't launch the market", ShadowToast.getTextOfLatestToast());
        control.findViewById(R.id.mainscreen_appcenter).performClick();
        assertEquals("Couldn't launch the appcenter", ShadowToast.getTextOfLatestToast());
    }

    /** J26: leaving asks first, tells of queued actions, and ends the app through Finisher. */
    @Test
    public void closeAsksFirstThenEndsTheApp() throws Exception {
        RecoveryControl control = launch(false);
        control.findViewById(R.id.mainscreen_exit).performClick();
        // The exit prompt's negative button keeps the activity open.
        click(await(control, R.string.mainscreen_exit_prompt), DialogInterface.BUTTON_NEGATIVE);
        assertNull(shown());
        assertFalse(control.isFinishing());

        (app()).getBackupScript().addBackup("before-update");
        // The back button leads to the same exit prompt as the exit button.
        control.onBackPressed();
        click(await(control, R.string.mainscreen_exit_prompt), DialogInterface.BUTTON_POSITIVE);
        click(await(control, R.string.z_dialog_confirm_execute), DialogInterface.BUTTON_POSITIVE);
        assertTrue(control.isFinishing());
        // The Finisher start is read only after the activity has been paused, stopped and
        // destroyed.
        screen.pause().stop().destroy();
        assertEquals(Finisher.class.getName(), shadowOf(control).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers

    private static DataPool app() {
        return (DataPool) RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** The start-up prompts (J2) answered on an earlier start; the data loads at start or not. */
    private static void answered(boolean checkAtStart) {
        // The version-code key marks the prompts seen; crash reporting and advanced mode stay off,
        // and checkAtStart decides whether data loads at start.
        prefs().edit().putBoolean(AppHelper.getVersionCode(app()), true)
                .putBoolean("app_use_crash_reporting", false).putBoolean("app_use_advanced_mode", false)
                .putBoolean("app_start_check_updates", checkAtStart).commit();
    }

    /** The recovery the phone has installed, as its cache records it. */
    private static void installed(String version, String build) throws Exception {
        // The /cache/4ext folder under the phone root may not exist yet, so it is made first.
        INSTALLED.getParentFile().mkdirs();
        Files.write(INSTALLED.toPath(), ("ext.version=" + version + "\next.build=" + build + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private RecoveryControl start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume; the controller is kept in
        // screen for the later pause, resume and destroy.
        screen = Robolectric.buildActivity(RecoveryControl.class, launcher).setup();
        return screen.get();
    }

    /** Starts the app, accepts the licence, starts the trial; with the data loading, waits for it and declines the app's update. */
    private RecoveryControl launch(boolean load) throws Exception {
        if (load) {
            // The server is needed only when the data loads at start.
            StandIns.startServer();
        }
        answered(load);
        RecoveryControl control = start();
        click(shown(), DialogInterface.BUTTON_POSITIVE);
        click(await(control, R.string.mainscreen_trial), DialogInterface.BUTTON_POSITIVE);
        if (load) {
            click(await(control, R.string.mainscreen_app_update_prompt), DialogInterface.BUTTON_NEGATIVE);
        }
        return control;
    }

    private static Dialog shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed; only a showing one counts, otherwise null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static AlertDialog await(RecoveryControl control, int message) throws Exception {
        String text = control.getString(message);
        // Waits up to 60 seconds for a showing AlertDialog with that message; String.valueOf turns
        // a null message into "null", which fails the match instead of throwing.
        StandIns.idleUntil(60000, () -> shown() instanceof AlertDialog
                && text.equals(String.valueOf(shadowOf((AlertDialog) shown()).getMessage())));
        return (AlertDialog) shown();
    }

    private static void click(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        // Idling the main looper runs the work the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(RadioGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            // contentEquals compares the label with the button's CharSequence text.
            if (label.contentEquals(button.getText())) {
                button.setChecked(true);
                return;
            }
        }
        // No button with that label fails the test.
        throw new AssertionError("no option " + label);
    }

    private static String text(RecoveryControl control, int id) {
        return ((TextView) control.findViewById(id)).getText().toString();
    }

    private static String log() {
        try {
            // Checked exceptions are wrapped so log() can be used inside lambdas and assert
            // messages.
            return StandIns.deviceLog();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A copy of the server replacement's data, for a test to change. */
    private static Path serverData() throws Exception {
        // The copy goes next to the device log, and later copies overwrite files left by earlier
        // ones.
        Path data = Paths.get(StandIns.DEVICE_LOG.getParent(), "server-data");
        try (Stream<Path> files = Files.walk(Paths.get("stubs/server/data"))) {
            // Files.walk lists each folder before its contents, so folders exist before files are
            // copied into them.
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = data.resolve(Paths.get("stubs/server/data").relativize(from).toString());
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return data;
    }

    /** The server replacement on a data folder of this test's own, on port 80. */
    private static Process serve(Path data) throws Exception {
        // Up to four starts: after the fourth without a "listening" line, the assert fails.
        for (int attempt = 0; ; attempt++) {
            // Any running server is stopped first so port 80 is free.
            StandIns.stopServer();
            Process server = new ProcessBuilder("java", "stubs/server/UpdateServer.java", "80", data.toString(),
                    StandIns.REPORTS.getPath(), "--exit-on-stdin-close").redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
            String line;
            // Output is read until a line starts with "listening"; null means the process ended
            // without it.
            while ((line = out.readLine()) != null && !line.startsWith("listening")) {
            }
            if (line != null) {
                // The rest of the output is drained so the server never blocks on a full pipe; as
                // a daemon thread, it does not keep the JVM alive.
                Thread drain = new Thread(() -> {
                    try {
                        while (out.readLine() != null) {
                        }
                    } catch (Exception ignored) {
                    }
                });
                drain.setDaemon(true);
                drain.start();
                return server;
            }
            assertTrue("server on port 80", attempt < 3);
        }
    }
}
