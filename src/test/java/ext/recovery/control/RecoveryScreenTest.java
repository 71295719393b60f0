/*
 * Drives the recovery actions screen end to end under Robolectric and checks the control script it
 * writes to the phone's cache. Each test starts from setUp's phone state, opens the screen through
 * open() or from the main screen, and answers its dialogs through showing(), click() and check().
 * leave() or a reboot path then makes the screen write the script, and actions() reads that file
 * back as the action types in id order. Tests share the app's preferences and the static
 * Recovery.script, and freshProcess() resets SysInterface's static shell before each fresh start
 * so the device is detected again.
 */
package ext.recovery.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The recovery actions screen (Recovery): the script of actions it queues and writes to the
 * phone's cache, and its jobs (backup, install zips, wipe, fix permissions, boot image, finish).
 */
@RunWith(RobolectricTestRunner.class)
public class RecoveryScreenTest {

    /**
     * The control script the screen writes. Every assertion about queued actions reads this file,
     * so setUp deletes it to make each test see only what it wrote itself.
     */
    private static final File CONTROL = new File(StandIns.PHONE_ROOT, "cache/4ext/.control");

    @Before
    public void setUp() throws Exception {
        StandIns.setUpPhone();
        // Without this delete, a script left by an earlier test could pass script() and actions()
        // checks even if the screen wrote nothing.
        CONTROL.delete();
        // the installed recovery, which the app reads from the phone's cache
        File version = new File(StandIns.PHONE_ROOT, "cache/4ext/version");
        version.getParentFile().mkdirs();
        // The app reads the installed recovery's version from this file. The volume list that
        // follows mounts system, data and cache as ext4 and has no sd-ext line.
        Files.write(version.toPath(), "ext.version=1005.9.0\n".getBytes(StandardCharsets.UTF_8));
        // its volumes: system, data and cache on ext4
        Files.write(new File(version.getParent(), "vol_info").toPath(), ("/dev/block/mmcblk0p25 /system ext4 rw 0 0\n"
                + "/dev/block/mmcblk0p26 /data ext4 rw 0 0\n/dev/block/mmcblk0p27 /cache ext4 rw 0 0\n").getBytes(StandardCharsets.UTF_8));
    }

    /** J9: from the main screen to the script in the phone's cache. */
    @Test
    public void queuedActionsReachThePhonesCacheInScriptOrder() throws Exception {
        StandIns.startServer();
        freshProcess();
        RecoveryControl main = Robolectric.buildActivity(RecoveryControl.class).setup().get();
        // Clicks positive on each startup dialog until none is showing, with a cap of 10 so a
        // dialog that keeps reappearing cannot loop forever.
        for (int i = 0; i < 10 && showing() != null; i++) {
            click(showing(), DialogInterface.BUTTON_POSITIVE);
        }
        // The recovery button is only clicked after both the static device data and this
        // activity's manager report loaded, with up to 60 s allowed.
        StandIns.idleUntil(60000, () -> ExtManager.isDataLoaded() && main.extManager.isLoaded());
        main.findViewById(R.id.mainscreen_recovery).performClick();
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        // Building the screen from the Intent the main screen really started checks that
        // RecoveryControl passes what Recovery needs.
        Recovery recovery = Robolectric.buildActivity(Recovery.class, opened).setup().get();

        recovery.findViewById(R.id.recovery_backup).performClick();
        ((EditText) showing().findViewById(R.id.recovery_backup_name)).setText("e2e");
        click(showing(), DialogInterface.BUTTON_POSITIVE);

        recovery.findViewById(R.id.recovery_install).performClick();
        check(showing(), recovery.getString(R.string.recovery_option_wipe_data));
        click(showing(), DialogInterface.BUTTON_POSITIVE);
        File zip = card("Download/rom.zip");
        choose(recovery, zip);
        click(showing(), DialogInterface.BUTTON_POSITIVE);

        recovery.findViewById(R.id.recovery_wipe).performClick();
        check(showing(), "Dalvik");
        click(showing(), DialogInterface.BUTTON_POSITIVE);

        recovery.findViewById(R.id.recovery_fix).performClick();
        click(showing(), DialogInterface.BUTTON_POSITIVE);

        // Install was queued before the Dalvik wipe, yet factory_reset and wipe_dalvik come before
        // install here: the script orders actions by type, not by when they were clicked.
        assertEquals("[welcome, backup, factory_reset, wipe_dalvik, install, fix_permissions]", leave(recovery).toString());
        assertTrue(script().contains("<path>" + zip.getPath() + "</path>"));
        assertTrue(script().contains("<path>/sdcard/clockworkmod/backup/e2e</path>"));
        // Hands the screen's result back to the main screen, which must then show its done
        // message.
        shadowOf(main).receiveResult(opened, shadowOf(recovery).getResultCode(), shadowOf(recovery).getResultIntent());
        assertEquals(main.getString(R.string.message_done), shadowOf((AlertDialog) showing()).getMessage());
    }

    /** J10: a named backup, with "stay in recovery". */
    @Test
    public void namedBackupIsQueued() throws Exception {
        Recovery recovery = open();
        recovery.findViewById(R.id.recovery_backup).performClick();
        ((EditText) showing().findViewById(R.id.recovery_backup_name)).setText("my bak/1");
        ((CheckBox) showing().findViewById(R.id.recovery_backup_stay)).setChecked(true);
        click(showing(), DialogInterface.BUTTON_POSITIVE);
        // The queue entry shows the name with the space and the slash each replaced by an
        // underscore, so "my bak/1" becomes "my_bak_1". Ticking stay adds a finish action after
        // the backup.
        assertEquals(recovery.getString(R.string.create_backup_) + ": my_bak_1", recovery.getListAdapter().getItem(0));
        assertEquals("[welcome, backup, finish]", leave(recovery).toString());
        assertTrue(script().contains("<path>/sdcard/clockworkmod/backup/my_bak_1</path>"));
    }

    /** J10: the advanced backup of the ticked partitions (size estimate, saved choices), then a zip. */
    @Test
    public void advancedBackupQueuesTheTickedPartitions() throws Exception {
        prefs().edit().putBoolean("app_use_advanced_mode", true).commit();
        Recovery recovery = open();
        recovery.findViewById(R.id.recovery_backup).performClick();
        // In advanced mode the backup dialog's neutral button opens the partition dialog.
        click(showing(), DialogInterface.BUTTON_NEUTRAL);
        Dialog advanced = showing();
        ((CheckBox) advanced.findViewById(R.id.recovery_backup_boot)).setChecked(true);
        ((CheckBox) advanced.findViewById(R.id.recovery_backup_data)).setChecked(true);
        // The title shows the size estimate for the ticked partitions, then the card's free space.
        // That is 1000 MB because open() registers 256000 blocks at 256 blocks per megabyte.
        assertEquals(recovery.getString(R.string.aro_ext_backup_to) + " 5MB | " + recovery.getString(R.string.aro_ext_free)
                + " 1000MB", shadowOf(advanced).getTitle().toString());
        ((EditText) advanced.findViewById(R.id.recovery_backup_name)).setText("parts");
        ((CheckBox) advanced.findViewById(R.id.recovery_backup_zip)).setChecked(true);
        click(advanced, DialogInterface.BUTTON_POSITIVE);
        // Confirming saves the ticks: boot was ticked, and system was not, so the stored value is
        // false despite the default of true.
        assertTrue(prefs().getBoolean("backups_boot", false));
        assertFalse(prefs().getBoolean("backups_system", true));
        File zip = card("gapps.zip");
        choose(recovery, zip);
        // After the zip is chosen the screen asks whether to finish. Negative declines, so the
        // script ends with install and has no finish action.
        assertEquals(recovery.getString(R.string.recovery_screen_finish), shadowOf((AlertDialog) showing()).getMessage());
        click(showing(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[welcome, backup, install]", leave(recovery).toString());
        assertTrue(script().contains("<mode>custom</mode><path>/sdcard/clockworkmod/backup/parts</path><boot>true</boot><data>true</data></action>"));
        assertTrue(script().contains("<path>" + zip.getPath() + "</path>"));
    }

    /** J10 rules: empty, invalid and duplicate names, and too little space on the card. */
    @Test
    public void backupNamesAndSpaceAreChecked() throws Exception {
        Recovery recovery = open();
        // An existing folder named old_one makes "old one" a duplicate once its space is replaced
        // by an underscore.
        new File(Environment.getExternalStorageDirectory(), "clockworkmod/backup/old_one").mkdirs();
        // A 300-character name of 'a's, built by turning each '\0' of an empty char array into
        // 'a'.
        String tooLong = new String(new char[300]).replace('\0', 'a');
        String[][] cases = { { "", "no valid folder name" }, { tooLong, "no valid folder name" }, { "old one", "already exists" } };
        for (String[] name : cases) {
            recovery.findViewById(R.id.recovery_backup).performClick();
            ((EditText) showing().findViewById(R.id.recovery_backup_name)).setText(name[0]);
            click(showing(), DialogInterface.BUTTON_POSITIVE);
            // Each rejected name is reported as a toast. The toast text is the assertion message,
            // so a failure shows what was said.
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(name[1]));
        }
        // the advanced dialog: a card with 50 MB free, then 1000 MB
        prefs().edit().putBoolean("app_use_advanced_mode", true).commit();
        String[][] advanced = { { "50", "full", recovery.getString(R.string.aro_ext_error_space) },
                { "1000", "old one", "Backup already exists! Please choose another name!" } };
        for (String[] card : advanced) {
            // Megabytes to blocks at 256 blocks each, so 50 MB is 12800 blocks.
            int blocks = Integer.parseInt(card[0]) * 256;
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
            // The app reads the card's free space when it detects volumes, so the new stats take
            // effect only after this call.
            SysInterface.detectVolumes();
            recovery.findViewById(R.id.recovery_backup).performClick();
            click(showing(), DialogInterface.BUTTON_NEUTRAL);
            ((CheckBox) showing().findViewById(R.id.recovery_backup_boot)).setChecked(true);
            ((EditText) showing().findViewById(R.id.recovery_backup_name)).setText(card[1]);
            click(showing(), DialogInterface.BUTTON_POSITIVE);
            assertEquals(card[2], shadowOf((AlertDialog) showing()).getMessage());
            // Neutral closes the error dialog before the next case opens the backup dialog again.
            click(showing(), DialogInterface.BUTTON_NEUTRAL);
        }
        // No backup reached the script, because every name or space check refused it.
        assertFalse(Recovery.script.isHasBackup());
    }

    /** J11: a zip picked in ZipChooser, installed after a data wipe, its MD5 shown. */
    @Test
    public void zipIsInstalledWithAWipeOption() throws Exception {
        prefs().edit().putBoolean("app_use_advanced_mode", true).commit();
        Recovery recovery = open();
        File zip = card("Download/rom.zip");
        recovery.findViewById(R.id.recovery_install).performClick();
        // Ticks the install option's position in the open dialog, looked up by key in the screen's
        // installOptions.
        tick(recovery, "recovery_install_wipe_data");
        tick(recovery, "recovery_install_show_md5");
        click(showing(), DialogInterface.BUTTON_POSITIVE);
        Intent started = shadowOf(recovery).getNextStartedActivityForResult().intent;
        ZipChooser chooser = Robolectric.buildActivity(ZipChooser.class, started).setup().get();
        // The chooser lists the card folder by folder, so the test enters Download/ first and then
        // picks the file.
        pick(chooser, "Download/");
        pick(chooser, "rom.zip");
        assertTrue(chooser.isFinishing());
        shadowOf(recovery).receiveResult(started, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertTrue(shadowOf((AlertDialog) showing()).getMessage().toString().contains("rom.zip"));
        click(showing(), DialogInterface.BUTTON_POSITIVE);
        // The MD5 is computed off the main thread. The test waits up to 20 s for a dialog whose
        // message is 32 upper-case hex digits.
        StandIns.idleUntil(20000, () -> showing() != null && shadowOf((AlertDialog) showing()).getMessage() != null
                && shadowOf((AlertDialog) showing()).getMessage().toString().matches("[0-9A-F]{32}"));
        // The shown hash must match Md5Verifier's hash of the two-byte file that card() wrote.
        assertEquals(new Md5Verifier().md5OfFile(zip.getPath()), shadowOf((AlertDialog) showing()).getMessage());
        click(showing(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("[welcome, factory_reset, install]", leave(recovery).toString());
        assertTrue(script().contains("<path>" + zip.getPath() + "</path>"));
    }

    /** J11 rule: the superwipe options exclude each other and the single wipes. */
    @Test
    public void wipeOptionsExcludeEachOther() throws Exception {
        prefs().edit().putBoolean("app_use_advanced_mode", true).commit();
        Recovery recovery = open();
        recovery.findViewById(R.id.recovery_install).performClick();
        tick(recovery, "recovery_install_superwipe_ext3");
        // Ticking ext4 unticks ext3. Ticking wipe data then unticks ext4, and ticking ext3 later
        // unticks both single wipes.
        tick(recovery, "recovery_install_superwipe_ext4");
        assertChecked(recovery, "recovery_install_superwipe_ext3", false);
        tick(recovery, "recovery_install_wipe_data");
        assertChecked(recovery, "recovery_install_superwipe_ext4", false);
        tick(recovery, "recovery_install_wipe_dalvik");
        tick(recovery, "recovery_install_superwipe_ext3");
        assertChecked(recovery, "recovery_install_wipe_data", false);
        assertChecked(recovery, "recovery_install_wipe_dalvik", false);
        assertChecked(recovery, "recovery_install_superwipe_ext3", true);
        // Each tick is saved to the preferences at once, under the option's key.
        assertTrue(prefs().getBoolean("recovery_install_superwipe_ext3", false));
        // Neutral queues the chosen superwipe as one format action that sets all three partitions
        // to ext3.
        click(showing(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("[welcome, format]", leave(recovery).toString());
        assertTrue(script().contains("<system>ext3</system><data>ext3</data><cache>ext3</cache>"));
    }

    /** J12: wipe data, cache and battery stats, format system; a missing sd-ext is refused. */
    @Test
    public void wipesAndFormatsAreQueued() throws Exception {
        Recovery recovery = open();
        File stats = new File(StandIns.PHONE_ROOT, "data/system/batterystats.bin");
        stats.getParentFile().mkdirs();
        stats.createNewFile();
        recovery.findViewById(R.id.recovery_wipe).performClick();
        check(showing(), recovery.getString(R.string.aro_ext_recovery_wipe_data));
        check(showing(), "Cache");
        check(showing(), recovery.getString(R.string.aro_ext_recovery_wipe_battery));
        click(showing(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("recovery_wipe_data", false));
        // The battery stats file is deleted on confirming the dialog, not by the queued script.
        assertFalse(stats.exists());
        recovery.findViewById(R.id.recovery_format).performClick();
        check(showing(), "system");
        check(showing(), "sd-ext");
        click(showing(), DialogInterface.BUTTON_POSITIVE);
        // Formatting sd-ext is refused because the volume list written in setUp has no sd-ext.
        assertEquals(recovery.getString(R.string.sd_ext_error), shadowOf((AlertDialog) showing()).getMessage());
        click(showing(), DialogInterface.BUTTON_POSITIVE);
        // Dismissing the error reopens the format dialog with list item 4 unticked and the other
        // ticks kept.
        assertFalse(((AlertDialog) showing()).getListView().isItemChecked(4));
        click(showing(), DialogInterface.BUTTON_POSITIVE);
        // The script holds a single format action, which carries both cache and system as native.
        assertEquals("[welcome, format, factory_reset]", leave(recovery).toString());
        assertTrue(script().contains("<type>format</type><cache>native</cache><system>native</system>"));
    }

    /** J13: fix permissions and stay in recovery. */
    @Test
    public void fixPermissionsAndStay() throws Exception {
        Recovery recovery = open();
        recovery.findViewById(R.id.recovery_fix).performClick();
        check(showing(), recovery.getString(R.string.stay));
        // Ticking stay is saved before the dialog is confirmed.
        assertTrue(prefs().getBoolean("recovery_stay", false));
        click(showing(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("[welcome, fix_permissions, finish]", leave(recovery).toString());
    }

    /** J14: a restore with a boot image on an S-ON phone: the boot image is flashed in the app. */
    @Test
    public void restoredBootImageIsFlashedInTheApp() throws Exception {
        Recovery recovery = open();
        // With the S-ON preference set, the restored boot image is flashed by the app instead of
        // by the recovery script.
        prefs().edit().putBoolean("ext_system_device_son", true).commit();
        File backup = card("clockworkmod/backup/2024/boot.img").getParentFile();
        recovery.findViewById(R.id.recovery_restore).performClick();
        Intent chooser = shadowOf(recovery).getNextStartedActivityForResult().intent;
        assertEquals(BackupChooser.class.getName(), chooser.getComponent().getClassName());
        ((DataPool) recovery.getApplication()).getBackupScript().addRestore(backup.getPath());
        shadowOf(recovery).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("reboot", true));
        StandIns.clearDeviceLog();
        click(showing(), DialogInterface.BUTTON_POSITIVE);
        // The flash runs in the background, so the test waits up to 30 s for the screen to finish.
        StandIns.idleUntil(30000, recovery::isFinishing);
        assertTrue(log(), log().contains("flash_image boot " + backup.getPath() + "/boot.img"));
        assertEquals(R.integer.aro_ext_boot_done, shadowOf(recovery).getResultCode());
        assertEquals("[welcome, restore]", actions().toString());
        // The restore stays in the script, but no inapp_boot action is left for the recovery.
        assertFalse(script().contains("inapp_boot"));
    }

    /**
     * J15: leaving with actions queued: the script is written and the phone reboots into recovery;
     * the screen's entries to the recovery settings, the theme editor and the recovery looks.
     */
    @Test
    public void leavingRebootsIntoRecovery() throws Exception {
        Recovery recovery = open();
        recovery.findViewById(R.id.recovery_wipe).performClick();
        check(showing(), "Dalvik");
        click(showing(), DialogInterface.BUTTON_POSITIVE);
        // on this 320x470 dp screen the queue shows, and the buttons scroll to the last one
        Rect seen = new Rect();
        assertTrue(recovery.getListView().getGlobalVisibleRect(seen) && seen.height() > 0);
        View last = recovery.findViewById(R.id.recovery_looks);
        last.requestRectangleOnScreen(new Rect(0, 0, last.getWidth(), last.getHeight()), true);
        // The last button counts as on screen only when its whole height is visible after the
        // scroll request.
        assertTrue(last.getGlobalVisibleRect(seen) && seen.height() == last.getHeight());
        StandIns.clearDeviceLog();
        recovery.onBackPressed();
        // Positive on the leave dialog writes the script and starts the reboot service, which the
        // test then runs itself.
        click(showing(), DialogInterface.BUTTON_POSITIVE);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        StandIns.idleUntil(30000, () -> app.peekNextStartedService() != null);
        // Runs the started RebootSrv Intent through create and onStartCommand so the reboot
        // command reaches the device log.
        Robolectric.buildService(RebootSrv.class, app.getNextStartedService()).create().startCommand(0, 1);
        StandIns.idleUntil(30000, () -> log().contains("reboot recovery"));
        assertEquals("[welcome, wipe_dalvik]", actions().toString());

        recovery.findViewById(R.id.recovery_settings).performClick();
        // The settings screen opens with recovery=true. The test checks only this extra, not which
        // activity starts.
        assertTrue(shadowOf(recovery).getNextStartedActivity().getBooleanExtra("recovery", false));
        recovery.findViewById(R.id.recovery_theme).performClick();
        assertEquals(Themer.class.getName(), shadowOf(recovery).getNextStartedActivity().getComponent().getClassName());
        ViewGroup buttons = (ViewGroup) recovery.findViewById(R.id.recovery_theme).getParent();
        // The looks button is found as the sibling straight after the theme button, then checked
        // by its label.
        Button looks = (Button) buttons.getChildAt(buttons.indexOfChild(recovery.findViewById(R.id.recovery_theme)) + 1);
        assertEquals(recovery.getString(R.string.looks_title), looks.getText().toString());
        looks.performClick();
        assertEquals(CustomizeLooks.class.getName(), shadowOf(recovery).getNextStartedActivity().getComponent().getClassName());
    }

    /** J9 rule: build() orders the actions whatever order they were queued in. */
    @Test
    public void scriptOrdersActionsWhateverTheQueueOrder() throws Exception {
        open();
        RecoveryScript script = Recovery.script;
        script.addFinish();
        script.addFixPermissions();
        script.addInstallPath(card("a.zip").getPath());
        script.addRestore(card("clockworkmod/backup/r/boot.img").getParent());
        script.wipeDalvik();
        script.addFactoryReset();
        script.addCacheWipe();
        script.addBackup("b");
        // build() returns true, and the list shows the script's fixed order whatever the order of
        // the add calls above.
        assertTrue(script.build());
        assertEquals("[welcome, backup, format, factory_reset, wipe_dalvik, restore, install, fix_permissions, finish]",
                actions().toString());
    }

    // ---- helpers

    private static String log() {
        // Turns the checked exception into an AssertionError so that lambdas and assertion
        // messages can call this.
        try {
            return StandIns.deviceLog();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static SharedPreferences prefs() {
        // The same preferences the screen reads and writes, so tests can set options before it
        // opens and check what it saved.
        return ((DataPool) RuntimeEnvironment.getApplication()).getPreferences();
    }

    /**
     * The phone as the main screen's start leaves it (root shell, device, volumes; a 1000 MB
     * card), then the recovery screen started with the Intent RecoveryControl uses.
     */
    private static Recovery open() throws Exception {
        StandIns.startServer();
        // 256000 blocks at 256 blocks per megabyte gives the 1000 MB card.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 256000, 256000, 256000);
        DataPool pool = (DataPool) RuntimeEnvironment.getApplication();
        // The shell is reset before SysInterface.initialize so that initialize starts a new one.
        freshProcess();
        ExtManager manager = pool.getExtManager();
        SysInterface.checkBinaries();
        SysInterface.initialize(pool);
        // Each startup step must report success, so a failure shows up here and not later as a
        // wrong screen.
        assertTrue(ExtManager.syncDeviceData());
        assertTrue(ExtManager.loadDeviceData());
        assertTrue(manager.detectDevice());
        return Robolectric.buildActivity(Recovery.class, new Intent(pool, Recovery.class)).setup().get();
    }

    /**
     * Each test is a freshly installed app in a new process: the root shell that ran the previous
     * test's copies of the phone's tools is left (initialize starts another) and the device is
     * detected again.
     */
    private static void freshProcess() throws Exception {
        ExtManager.clearDevice();
        Field writer = SysInterface.class.getDeclaredField("shellWriter");
        writer.setAccessible(true);
        // A shell left by an earlier test is told to exit before its fields are cleared.
        if (writer.get(null) != null) {
            ((PrintWriter) writer.get(null)).print("exit\n");
            ((PrintWriter) writer.get(null)).flush();
        }
        // Nulls the three static shell fields so that SysInterface no longer sees a running shell.
        for (String name : new String[] { "shellWriter", "shellOutput", "shellArgs" }) {
            Field field = SysInterface.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Leaves the screen with "return" (reboot later) and gives the script's actions. */
    private static List<String> leave(Recovery recovery) throws Exception {
        recovery.onBackPressed();
        // Neutral is the "return" choice: the screen writes the script, finishes with
        // aro_ext_return and does not reboot.
        click(showing(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(recovery.isFinishing());
        assertEquals(R.integer.aro_ext_return, shadowOf(recovery).getResultCode());
        return actions();
    }

    /** Ticks an install option. */
    private static void tick(Recovery recovery, String key) {
        // Assumes the dialog lists the options in installOptions order, so the key's index is also
        // its list position.
        shadowOf(((AlertDialog) showing()).getListView()).performItemClick(recovery.installOptions.indexOf(key));
    }

    private static void assertChecked(Recovery recovery, String key, boolean checked) {
        // Checks both the stored option and the list's tick, so a mismatch between model and view
        // fails.
        assertEquals(key, checked, recovery.installOptions.getOption(key));
        assertEquals(key, checked, ((AlertDialog) showing()).getListView().isItemChecked(recovery.installOptions.indexOf(key)));
    }

    /** Waits for the chooser's list and clicks the entry with this name. */
    private static void pick(ZipChooser chooser, String name) throws Exception {
        StandIns.idleUntil(10000, () -> position(chooser, name) >= 0);
        shadowOf(chooser.getListView()).performItemClick(position(chooser, name));
    }

    private static int position(ZipChooser chooser, String name) {
        // Returns -1 while the adapter is null or the entry is not listed yet, which keeps pick()
        // waiting.
        for (int i = 0; chooser.adapter != null && i < chooser.adapter.getCount(); i++) {
            if (name.equals(chooser.adapter.getEntry(i).getName())) {
                return i;
            }
        }
        return -1;
    }


    private static Dialog showing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts, so null means every dialog has been closed.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void click(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        // Runs the main looper's queued work so the dialog a click opens or closes is in place
        // before the next showing().
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Ticks the item with this label in a multi-choice dialog. */
    private static void check(Dialog dialog, CharSequence label) {
        android.widget.ListView list = ((AlertDialog) dialog).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Compares the label with each item's string form, so a CharSequence label or item
            // still matches.
            if (label.toString().equals(String.valueOf(list.getItemAtPosition(i)))) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        // A missing label fails the test at once and names the label.
        throw new AssertionError("no item " + label);
    }

    /** A file on the card. */
    private static File card(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        // Overwrites the file with two bytes each time, so its MD5 is the same in every run.
        Files.write(file.toPath(), "PK".getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Answers the zip chooser that the screen started with this zip. */
    private static void choose(Recovery recovery, File zip) {
        Intent started = shadowOf(recovery).getNextStartedActivityForResult().intent;
        assertEquals(ZipChooser.class.getName(), started.getComponent().getClassName());
        // Answers the screen's ZipChooser request with RESULT_OK and the file's path, without
        // running the chooser.
        shadowOf(recovery).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("path", zip.getPath()));
    }

    private static String script() throws Exception {
        return new String(Files.readAllBytes(CONTROL.toPath()), StandardCharsets.UTF_8);
    }

    /** The types of the script's actions in the order of their ids. */
    private static List<String> actions() throws Exception {
        TreeMap<Integer, String> byId = new TreeMap<Integer, String>();
        // Captures each action's numeric id and its lower-case type from the script text.
        Matcher m = Pattern.compile("<action id=\"(\\d+)\"><type>([a-z_]+)</type>").matcher(script());
        while (m.find()) {
            // put returns null only for a new id, so a duplicate id fails. The TreeMap orders ids
            // by number, putting id 2 before id 10.
            assertEquals(null, byId.put(Integer.valueOf(m.group(1)), m.group(2)));
        }
        return new ArrayList<String>(byId.values());
    }
}
