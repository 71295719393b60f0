package ext.recovery.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The build browser (jobs J5-J8): UpdateRecoveryRoot with its NG and Classic tabs over the update
 * server replacement, the changelog dialog, download and flash, the pending image and the prompts
 * after a flash.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    /**
     * The application object under Robolectric, used for its preferences, files dir and strings.
     */
    private DataPool pool;

    @Before
    public void setUp() throws Exception {
        StandIns.setUpPhone();
        StandIns.startServer();
        pool = (DataPool) RuntimeEnvironment.getApplication();
        // the browser keeps its state in statics, which outlive a test method
        for (String name : new String[] {"alertDialog", "downloadDialog", "downloadThread", "version", "build"}) {
            // Static fields, so the receiver passed is null.
            field(name).set(null, null);
        }
        // The boolean and int statics are reset apart from the loop, since Field.set with null on
        // a primitive field throws IllegalArgumentException.
        field("downloadStarted").set(null, false);
        field("busy").set(null, false);
        field("downloadMode").set(null, 0);
    }

    /** J5: from the main screen's installer dialog to both tabs, a changelog and its known issues. */
    @Test
    public void browsesBuildsFromTheMainScreen() throws Exception {
        // as in a fresh process
        ExtManager.clearDevice();
        // Cleared here so the wait below sees this start's load, not a true left over from an
        // earlier test method.
        Field loaded = ExtManager.class.getDeclaredField("dataLoaded");
        loaded.setAccessible(true);
        loaded.set(null, false);
        RecoveryControl main = Robolectric.buildActivity(RecoveryControl.class).setup().get();
        // the licence and the start prompts, answered yes until the data loads
        for (int i = 0; i < 8 && !ExtManager.isDataLoaded(); i++) {
            Dialog prompt = ShadowDialog.getLatestDialog();
            if (prompt instanceof AlertDialog && !(prompt instanceof ProgressDialog) && prompt.isShowing()) {
                click(prompt, DialogInterface.BUTTON_POSITIVE);
            }
            // Each round ends once the data is loaded or another dialog has taken the answered
            // one's place, so the next round answers the new prompt.
            StandIns.idleUntil(60000, () -> ExtManager.isDataLoaded() || ShadowDialog.getLatestDialog() != prompt);
        }
        // The eight rounds can end before the load does.
        StandIns.idleUntil(60000, ExtManager::isDataLoaded);
        // the app's own version check ends the start: the server replacement has a newer app
        String update = main.getString(R.string.mainscreen_app_update_prompt);
        // texts() joins the dialog's visible texts, so the prompt is matched by its first text.
        StandIns.idleUntil(60000, () -> ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith(update));
        // Declining the app update leaves the main screen in front for the install button.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        idle();
        main.findViewById(R.id.mainscreen_install).performClick();
        // The installer dialog's neutral button opens the browser; Robolectric only records the
        // intent, so the browser is built from it below.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdateRecoveryRoot.class.getName(), browse.getComponent().getClassName());
        UpdateRecoveryRoot root = Robolectric.buildActivity(UpdateRecoveryRoot.class, browse).setup().get();

        RepoTABActivity ng = openTab(root, "ng");
        assertEquals(2, ng.getListAdapter().getCount());
        assertTrue(rowText(ng, 0).contains("Testing, build: 4 | Touch 1.0.0.5 RC 7 | v1.0.0.5 RC 7 | Latest"));
        assertTrue(rowText(ng, 1).contains("Touch 1.0.0.5 RC 6 | v1.0.0.5 RC 6 | released 2013-01-20"));
        // Opening the NG tab records the newest version and build it lists.
        assertEquals("1005.7.0", pool.getPreferences().getString("latest_seen_version", null));
        assertEquals("4", pool.getPreferences().getString("latest_seen_build", null));
        RepoTABActivity classic = openTab(root, "classic");
        assertEquals(2, classic.getListAdapter().getCount());
        assertTrue(rowText(classic, 0).startsWith("Classic 2.6.4 | v2.6.4 | Latest"));
        assertTrue(rowText(classic, 1).startsWith("Classic 2.6.3 | v2.6.3 |"));

        // Row 1 is RC 6, so its changelog and known issues are asked for with version=1005.6.0.
        BuildChangelogDialog changelog = openBuild(ng, 1);
        assertTrue(texts(changelog.getWindow().getDecorView()).startsWith("Touch 1.0.0.5 RC 6"));
        WebView web = (WebView) changelog.findViewById(R.id.mainwebview);
        String comm = "http://www.updates-server.example/comm.php";
        assertEquals(comm + "?request=changelog&version=1005.6.0", shadowOf(web).getLastLoadedUrl());
        // an RC is explained the first time one is opened
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("\"RC\""));
        // The flag that records the RC explanation as given.
        assertTrue(pool.getPreferences().getBoolean("explained_rc", false));
        TextView issues = (TextView) changelog.findViewById(R.id.wvIssues);
        // The link toggles the web view between known issues and changelog. While issues are shown
        // it is labelled "Changelog".
        issues.performClick();
        assertEquals(comm + "?request=known_issues&version=1005.6.0", shadowOf(web).getLastLoadedUrl());
        assertEquals("Changelog", issues.getText().toString());
        issues.performClick();
        assertEquals(comm + "?request=changelog&version=1005.6.0", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * J6, download only: the zip lands in the download folder and is checked against the server's
     * MD5; a file changed on the card before the check is refused and fetched again.
     */
    @Test
    public void downloadsBuildAndRetriesCorruptedFile() throws Exception {
        loadData();
        RepoTABActivity ng = openTab(openBrowser(), "ng");
        BuildChangelogDialog changelog = openBuild(ng, 1);
        // iWebView starts a download without a flash; wvDownload, used in the flash test, also
        // flashes.
        changelog.findViewById(R.id.iWebView).performClick();
        File zip = new File(ExtManager.getExternalStorage() + "/download/Touch_1.0.0.5_RC_6.zip");
        // the MD5 check starts: the file on the card is damaged before it is read
        awaitDialog("Matching builds");
        // Overwritten between the "Matching builds" message and the read, the zip no longer fits
        // the server's MD5. "Attempt 1" is the fetch that follows.
        Files.write(zip.toPath(), "damaged".getBytes(StandardCharsets.UTF_8));
        awaitDialog("Attempt 1");
        awaitDialog("Saved to: download/Touch_1.0.0.5_RC_6.zip");
        // The zip left on the card is the fetched one: its MD5 equals the server's answer for this
        // build and device.
        assertEquals(serverAnswer("request=getmd5&f=1005.6.0.zip&device=bravo"), md5(zip));
    }

    /** J6, download and flash: the flash reaches the phone, the installed version is saved. */
    @Test
    public void downloadsAndFlashesBuild() throws Exception {
        loadData();
        // the flash tool the app keeps from an earlier download (its own copy, which the phone logs)
        File tool = new File(ExtManager.getFlashImagePath());
        // Without REPLACE_EXISTING this copy throws if a file is already at the tool path.
        // COPY_ATTRIBUTES carries the source file's attributes over to the copy.
        Files.copy(new File(pool.getFilesDir(), "flash_image").toPath(), tool.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        // Cleared after the copy, so the log checked below holds only the flash's commands.
        StandIns.clearDeviceLog();
        // the theme in use, kept in 4ext/export before the flash
        Files.write(new File(ExtManager.getExtDir(), "theme.prop").toPath(), "menu.color.red = 7\n".getBytes(StandardCharsets.UTF_8));
        UpdateRecoveryRoot root = openBrowser();
        RepoTABActivity ng = openTab(root, "ng");
        BuildChangelogDialog changelog = openBuild(ng, 0);
        // wvDownload downloads and then flashes.
        changelog.findViewById(R.id.wvDownload).performClick();
        awaitDialog("The recovery was flashed. The zip was saved to:\ndownload/Touch_1.0.0.5_RC_7.zip");
        String[] exported = new File(ExtManager.getExtDir(), "export").list();
        assertEquals(1, exported.length);
        // Exactly one export, named theme_<something>.prop and a plain file.
        assertTrue(exported[0], exported[0].matches("theme_[^/]*\\.prop") && new File(ExtManager.getExtDir(), "export/" + exported[0]).isFile());
        assertTrue(StandIns.deviceLog().contains("flash_image recovery " + ExtManager.getDownloadDir() + "/recovery.img"));
        assertEquals("1005.7.0", pool.getPreferences().getString("ext_version", null));
        assertEquals("4", pool.getPreferences().getString("ext_build", null));
        // The header's format: "v" + the shown version, two spaces, "|", two spaces, then the
        // testing build number.
        assertEquals("v1.0.0.5 RC 7  |  testing build: 4", ((TextView) root.findViewById(R.id.ext_version)).getText().toString());
        assertTrue(new File(ExtManager.getExternalStorage() + "/download/Touch_1.0.0.5_RC_7.zip").exists());
    }

    /** J7: a downloaded image not flashed yet is offered when a tab opens, and flashed on yes. */
    @Test
    public void flashesPendingImageWhenTabOpens() throws Exception {
        loadData();
        queueImage("1005.7.0", "4");
        StandIns.clearDeviceLog();
        RepoTABActivity ng = openTab(openBrowser(), "ng");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("A downloaded recovery has not been flashed yet:\nTouch 1.0.0.5 RC 7\nTesting build: 4\n\nFlash it now?",
                texts(prompt.getWindow().getDecorView()).split(" \\| ")[0]);
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        awaitDialog("The recovery was flashed successfully.");
        assertTrue(StandIns.deviceLog().contains("flash_image recovery " + ExtManager.getDownloadDir() + "/recovery.img"));
        assertEquals("1005.7.0", pool.getPreferences().getString("ext_version", null));
        assertEquals("4", pool.getPreferences().getString("ext_build", null));
        // The flashed image is deleted from the download dir.
        assertFalse(new File(ExtManager.getDownloadDir(), "recovery.img").exists());
    }

    /** J8: after the flash message, the S-ON, timezone and schedule prompts, written to 4ext.prop. */
    @Test
    public void asksSonTimezoneAndScheduleAfterFlash() throws Exception {
        loadData();
        queueImage("1005.7.0", "4");
        RepoTABActivity ng = openTab(openBrowser(), "ng");
        // Accepts the pending-image prompt that opening the tab shows.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        click(awaitDialog("The recovery was flashed successfully."), DialogInterface.BUTTON_POSITIVE);
        // The prompts after a flash come in this order: S-ON, then timezone, then schedule.
        click(awaitDialog(pool.getString(R.string.app_asks_device_son)), DialogInterface.BUTTON_POSITIVE);
        click(awaitDialog(pool.getString(R.string.app_timezone_string_log)), DialogInterface.BUTTON_POSITIVE);
        click(awaitDialog(pool.getString(R.string.app_schedule_update_text)), DialogInterface.BUTTON_POSITIVE);
        assertTrue(pool.getPreferences().getBoolean("ext_system_device_son", false));
        String zone = TimeZone.getDefault().getID();
        assertEquals(zone, pool.getPreferences().getString("ext_system_timezone", null));
        String prop = new String(Files.readAllBytes(new File(ExtManager.getExtDir(), "4ext.prop").toPath()), StandardCharsets.UTF_8);
        assertTrue(prop, prop.contains("system.device.s-on = yes") && prop.contains("system.timezone =" + zone));
        // Yes to the schedule prompt starts ScheduleSettings from the tab activity.
        assertEquals(ScheduleSettings.class.getName(), shadowOf(ng).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The pending-image decision: an image of the installed build is dropped without asking; one of
     * another build is asked about, and dropped on no.
     */
    @Test
    public void dropsPendingImageOfInstalledBuildOrOnNo() throws Exception {
        ExtManager manager = loadData();
        // The installed build becomes 1005.6.0 build 0, the same as the image queued next.
        manager.saveVersion("1005.6.0", "0");
        queueImage("1005.6.0", "0");
        openTab(openBrowser(), "ng");
        // No dialog at all has been shown in this test method, so the latest one is null.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(new File(ExtManager.getDownloadDir(), "recovery.img").exists());

        // A different build, so this time the user is asked.
        queueImage("1005.7.0", "4");
        openTab(openBrowser(), "ng");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("Flash it now?"));
        click(prompt, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(new File(ExtManager.getDownloadDir(), "recovery.img").exists());
        // Declining flashes nothing: the installed version stays 1005.6.0.
        assertEquals("1005.6.0", pool.getPreferences().getString("ext_version", null));
    }

    /**
     * Rows and header against the installed version: the same version with an older build marks
     * the testing row newer, an older version is marked older; the header names the testing build.
     */
    @Test
    public void comparesRowsWithInstalledVersion() throws Exception {
        ExtManager manager = loadData();
        // Same version as the testing row (1005.7.0) but build 3, older than the row's build 4.
        manager.saveVersion("1005.7.0", "3");
        UpdateRecoveryRoot root = openBrowser();
        assertEquals("v1.0.0.5 RC 7  |  testing build: 3", ((TextView) root.findViewById(R.id.ext_version)).getText().toString());
        RepoTABActivity ng = openTab(root, "ng");
        View testing = ng.getListAdapter().getView(0, null, ng.getListView());
        // The newer testing row is told apart by its text colour, the older RC 6 row by its
        // background. The logo's tag names the build type.
        assertEquals(color(R.color.row_good_2), ((TextView) testing.findViewById(R.id.build_row_item)).getCurrentTextColor());
        assertEquals("test", testing.findViewById(R.id.row_item_logo).getTag());
        View older = ng.getListAdapter().getView(1, null, ng.getListView());
        assertEquals(color(R.color.row_bad_1), ((ColorDrawable) older.getBackground()).getColor());
        assertEquals("rc", older.findViewById(R.id.row_item_logo).getTag());
        // the tag icon explains the build type
        older.findViewById(R.id.row_item_logo).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("\"RC\""));
    }

    /** A build that needs a newer app is refused; a disabled build opens without install. */
    @Test
    public void refusesBuildsThatCannotBeInstalled() throws Exception {
        loadData();
        for (Object section : ExtManager.getSections()) {
            // Only RC 6 (row 1) gets a minimum app version, set directly in the loaded update
            // data.
            if ("1005.6.0".equals(((HashMap) section).get("version"))) {
                ((HashMap) section).put("min_apk_version", "10");
            }
        }
        RepoTABActivity ng = openTab(openBrowser(), "ng");
        // A null view is enough for the refusal path.
        ng.getListView().performItemClick(null, 1, 1);
        idle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(pool.getString(R.string.needs_newer_app)));
        // A refused build opens no download dialog.
        assertNull(field("downloadDialog").get(null));

        RepoTABActivity classic = openTab(openBrowser(), "classic");
        // Classic row 1 carries the "ref" tag; its changelog hides both download buttons and shows
        // only refresh.
        assertEquals("ref", classic.getListAdapter().getView(1, null, classic.getListView()).findViewById(R.id.row_item_logo).getTag());
        BuildChangelogDialog changelog = openBuild(classic, 1);
        assertEquals(View.GONE, changelog.findViewById(R.id.wvDownload).getVisibility());
        assertEquals(View.GONE, changelog.findViewById(R.id.iWebView).getVisibility());
        assertEquals(View.VISIBLE, changelog.findViewById(R.id.wvRefresh).getVisibility());

        // the versions compare as numbers: app 100 is new enough for a minimum of 99
        PackageInfo app = shadowOf(pool.getPackageManager()).getInternalMutablePackageInfo(pool.getPackageName());
        app.versionCode = 100;
        // Both the int and the long version code are set, so either one read gives 100.
        app.setLongVersionCode(100);
        for (Object section : ExtManager.getSections()) {
            ((HashMap) section).put("min_apk_version", "99");
        }
        // Cleared so the check below sees a dialog opened by this click.
        field("downloadDialog").set(null, null);
        ng = openTab(openBrowser(), "ng");
        ng.getListView().performItemClick(null, 1, 1);
        idle();
        assertNotNull(field("downloadDialog").get(null));
    }

    /** Turning the phone with a message open: the new tab does not show the old tab's message. */
    @Test
    public void turningThePhoneDropsTheOpenMessage() throws Exception {
        loadData();
        // Every build needs a newer app, so clicking any row shows the refusal message.
        for (Object section : ExtManager.getSections()) {
            ((HashMap) section).put("min_apk_version", "10");
        }
        UpdateRecoveryRoot root = openBrowser();
        // Built as openTab does, but the controller is kept for recreate().
        root.getTabHost().setCurrentTabByTag("ng");
        Intent intent = shadowOf(shadowOf(root.getTabHost()).getSpecByTag("ng")).getContentAsIntent();
        ActivityController<TabNGActivity> tab = Robolectric.buildActivity(TabNGActivity.class, intent);
        shadowOf((Activity) tab.get()).setParent(root);
        tab.setup();
        idle();
        tab.get().getListView().performItemClick(null, 1, 1);
        idle();
        AlertDialog message = (AlertDialog) field("alertDialog").get(null);
        assertTrue(message.isShowing());
        // recreate() runs the tab's destroy and create as a rotation does.
        tab.recreate();
        idle();
        assertFalse(message.isShowing());
        assertNull(field("alertDialog").get(null));
    }

    // ------------------------------------------------------------------ helpers

    /** Loads the device and build data as InitTask does, after the start's root setup. */
    private ExtManager loadData() {
        // Marks the MTD info as already shown, before the data loads.
        pool.getPreferences().edit().putBoolean("mtd_info_shown", true).commit();
        ExtManager.clearDevice(); // as in a fresh process
        ExtManager manager = pool.getExtManager();
        SysInterface.checkBinaries();
        SysInterface.initialize(pool);
        ExtManager.syncDeviceData();
        manager.detectDevice();
        // Fails here if the update data could not be loaded, not later in a tab.
        assertTrue(manager.loadUpdateData());
        return manager;
    }

    /** The browser as UpdateRootClickListener starts it. */
    private UpdateRecoveryRoot openBrowser() {
        return Robolectric.buildActivity(UpdateRecoveryRoot.class, new Intent(pool, UpdateRecoveryRoot.class)).setup().get();
    }

    /**
     * Starts a tab's activity from its tab spec's intent under the browser, as the TabHost's
     * LocalActivityManager does (Robolectric's TabHost only keeps the specs).
     */
    private static RepoTABActivity openTab(UpdateRecoveryRoot root, String tag) throws Exception {
        root.getTabHost().setCurrentTabByTag(tag);
        Intent intent = shadowOf(shadowOf(root.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
        ActivityController<? extends RepoTABActivity> tab = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(RepoTABActivity.class), intent);
        // The tab's getParent() then returns the browser.
        shadowOf((Activity) tab.get()).setParent(root);
        tab.setup();
        // Runs the work the tab posts while it starts, such as the pending-image prompt.
        idle();
        return tab.get();
    }

    /** Clicks the row and returns the changelog dialog it opens. */
    private static BuildChangelogDialog openBuild(RepoTABActivity tab, int position) {
        ListView list = tab.getListView();
        // Unlike the null view used elsewhere, the row's own view is passed.
        list.performItemClick(tab.getListAdapter().getView(position, null, list), position, position);
        idle();
        // The last changelog dialog shown. Dialogs opened on top of it, such as the RC
        // explanation, make getLatestDialog() unreliable; get() throws if none was shown.
        return (BuildChangelogDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof BuildChangelogDialog)
                .reduce((first, second) -> second).get();
    }

    /** A downloaded build zip's content, unpacked in the download dir and not flashed yet. */
    private static void queueImage(String version, String build) throws Exception {
        File dir = new File(ExtManager.getDownloadDir());
        dir.mkdirs();
        Files.write(new File(dir, "recovery.img").toPath(), "image".getBytes(StandardCharsets.UTF_8));
        // The version file format: ext.version= and ext.build= lines, each ending in a newline.
        Files.write(new File(dir, "version").toPath(),
                ("ext.version=" + version + "\next.build=" + build + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void click(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    /** Runs the looper until the newest dialog shows the text. */
    private static Dialog awaitDialog(String text) throws Exception {
        // Waits at most 60 s.
        StandIns.idleUntil(60000, () -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            return shown != null && shown.isShowing() && texts(shown.getWindow().getDecorView()).contains(text);
        });
        return ShadowDialog.getLatestDialog();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Field field(String name) throws Exception {
        // getDeclaredField finds only fields declared in RepoTABActivity itself, not inherited
        // ones.
        Field field = RepoTABActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private int color(int id) {
        return pool.getResources().getColor(id);
    }

    private static String rowText(RepoTABActivity tab, int position) {
        return texts(tab.getListAdapter().getView(position, null, tab.getListView()));
    }

    private static String serverAnswer(String query) throws Exception {
        // Asks the server directly, outside the app, for the expected answer.
        try (InputStream in = new URL("http://www.updates-server.example/comm.php?" + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }

    private static String md5(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        // BigInteger(1, …) reads the digest as positive; %032x pads to 32 hex digits, keeping the
        // leading zeros of a digest that starts with a zero byte.
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** The texts a view shows, joined with " | ". */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts add nothing; each shown text is followed by " | ", so texts "A" and "B" give
        // "A | B | ".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            // Depth first, in child order, so texts come out in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
