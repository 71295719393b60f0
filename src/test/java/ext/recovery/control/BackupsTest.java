/*
 * Drives BackupChooser end to end under Robolectric. setUp points external storage at a temporary
 * folder, lays out backups named good, bad and empty, resets BackupChooser's statics and starts
 * the root shell. Each test opens the chooser, picks context menu items by label through menu,
 * presses dialog buttons through click and runs the main looper after each step so posted work
 * finishes before asserting. Restore tests start from Recovery and read back the script it writes
 * to the cache. BackupChooser keeps its dialog and selection in statics, so they must be cleared
 * before every test.
 */
package ext.recovery.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * J16: the nandroid backups on the phone's SD card, listed, checked, restored, renamed, deleted and
 * formatted through BackupChooser's context menu.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupsTest {

    /**
     * The files backup writes by default; each backup also gets a nandroid.md5 listing their sums.
     */
    private static final String[] PARTS = { "boot.img", "system.img", "data.img", "cache.img" };

    private DataPool pool;
    private File backups;
    /**
     * The intent Recovery started for a result, kept so returnToMain can answer that same request.
     */
    private Intent started;

    /**
     * The root is new for each test, so backups written by one test never reach another.
     */
    @Rule
    public TemporaryFolder phone = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        StandIns.setUpPhone();
        // the phone's SD card, mounted where a phone has it, with the version file its recovery
        // (1005.7.0) keeps there
        File sd = new File(phone.getRoot(), "mnt/sdcard");
        // Must run before getExternalStorageDirectory below, which then resolves inside the
        // temporary folder.
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        write(new File(sd, "4ext/version"), "ext.version=1005.7.0\next.build=1\n");
        backups = new File(Environment.getExternalStorageDirectory(), "clockworkmod/backup");
        backup("good", PARTS);
        backup("bad", PARTS);
        // Written after backup has stored the sums, so only boot.img in bad differs from its
        // listed MD5.
        write(new File(backups, "bad/boot.img"), "changed"); // no longer matches its MD5
        // A folder with no files, which the chooser must not list as a backup.
        new File(backups, "empty").mkdirs();
        // These statics outlive a test method in the same JVM, so a dialog or selection left by an
        // earlier test is dropped here.
        BackupChooser.dialog = null;
        BackupChooser.clearSelection();
        BackupChooser.autoMode = false;
        // the app's start (RecoveryControl.stop): tools, then the root shell
        pool = (DataPool) RuntimeEnvironment.getApplication();
        pool.getExtManager();
        SysInterface.checkBinaries();
        SysInterface.initialize(pool);
    }

    /**
     * Basic mode: unticking the pre-restore backup (row 1) and confirming hands a full restore
     * with MD5 checking off to Recovery.
     */
    @Test
    public void restoreFromRecoveryQueuesTheRestoreInTheScriptOnTheCache() throws Exception {
        Recovery recovery = recovery();
        BackupChooser chooser = restore(recovery, "good");
        // Only bad and good are listed; the empty folder is left out.
        assertEquals("[bad, good]", shown(chooser));
        tap(BackupChooser.dialog.getListView(), 1); // no backup of the current system first
        click(BackupChooser.dialog, DialogInterface.BUTTON_POSITIVE);
        String script = returnToMain(recovery, chooser);
        assertTrue(script, script.contains("<type>restore</type><mode>full</mode>"
                + "<path>/sdcard/clockworkmod/backup/good</path><md5dis>true</md5dis></action>"));
    }

    /**
     * Advanced mode lengthens the options list with one row per partition; data sits at row 8.
     */
    @Test
    public void restoreOfSomePartitionsInAdvancedMode() throws Exception {
        pool.getPrefs().edit().putBoolean("app_use_advanced_mode", true).commit();
        Recovery recovery = recovery();
        BackupChooser chooser = restore(recovery, "good");
        ListView options = BackupChooser.dialog.getListView();
        assertEquals("data", options.getItemAtPosition(8));
        // Row 1 skips the backup first; row 8 unticks data, which also clears the all-partitions
        // row 3, so the script switches to custom mode and lists boot, system and cache without
        // data.
        tap(options, 1);
        tap(options, 8);
        assertFalse(options.isItemChecked(3)); // all partitions
        click(BackupChooser.dialog, DialogInterface.BUTTON_POSITIVE);
        String script = returnToMain(recovery, chooser);
        assertTrue(script, script.contains("<type>restore</type><mode>custom</mode>"
                + "<path>/sdcard/clockworkmod/backup/good</path><md5dis>true</md5dis>"
                + "<boot>true</boot><system>true</system><cache>true</cache></action>"));
    }

    /**
     * With a failed check, restore anyway rewrites nandroid.md5 from the files as they are now,
     * then the restore goes on.
     */
    @Test
    public void restoreOfABackupThatFailsItsChecksumAsksAndRewritesTheChecksums() throws Exception {
        BackupChooser chooser = open(null);
        menu(chooser, "bad", R.string.menu_restore);
        click(BackupChooser.dialog, DialogInterface.BUTTON_POSITIVE);
        // The check runs off the main thread, so the looper is run until the failure dialog is up
        // or 10000 ms pass.
        StandIns.idleUntil(10000, () -> showing("Backup check failed"));
        assertEquals(chooser.getString(R.string.restore_anyway), shadowOf(BackupChooser.dialog).getMessage());

        click(BackupChooser.dialog, DialogInterface.BUTTON_POSITIVE); // restore anyway
        String sums = new String(Files.readAllBytes(new File(backups, "bad/nandroid.md5").toPath()),
                StandardCharsets.UTF_8);
        // boot.img's line now carries the MD5 of its new content, while data.img keeps the sum of
        // its original content.
        assertTrue(sums, sums.contains(md5("changed") + "  boot.img\n") && sums.contains(md5("bad/data.img") + "  data.img\n"));
        click(BackupChooser.dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(showing("Restore from bad"));
    }

    /**
     * Check files: a clean backup reports success; a changed file or one missing from the list
     * raises a mismatch prompt, with positive to go on and negative to stop.
     */
    @Test
    public void checkFilesReportsTheFilesThatDoNotMatchOrAreNotListed() throws Exception {
        // Without nandroid.md5 no image is listed, so each file gives a mismatch; two prompts are
        // answered here.
        backup("nomd5", PARTS);
        new File(backups, "nomd5/nandroid.md5").delete();
        BackupChooser chooser = open(null);
        menu(chooser, "good", R.string.show_only_path);
        // The success message is shown in a dialog whose title is empty.
        StandIns.idleUntil(10000, () -> showing(""));
        assertEquals("Check done: every file matches its checksum.", shadowOf(BackupChooser.dialog).getMessage());
        click(BackupChooser.dialog, DialogInterface.BUTTON_POSITIVE);

        menu(chooser, "bad", R.string.show_only_path);
        StandIns.idleUntil(10000, () -> showing("Checksum mismatch"));
        assertEquals(chooser.getString(R.string.backup_file_mismatch_, "boot.img"),
                shadowOf(BackupChooser.dialog).getMessage());
        click(BackupChooser.dialog, DialogInterface.BUTTON_NEGATIVE); // stop checking
        // Stopping the check drops the files not yet checked.
        assertNull(BackupChooser.pendingFiles);

        menu(chooser, "nomd5", R.string.show_only_path);
        StandIns.idleUntil(10000, () -> showing("Checksum mismatch"));
        click(BackupChooser.dialog, DialogInterface.BUTTON_POSITIVE); // go on
        StandIns.idleUntil(10000, () -> showing("Checksum mismatch"));
        click(BackupChooser.dialog, DialogInterface.BUTTON_NEGATIVE);
    }

    /**
     * Names are cleaned before use: spaces are removed, so "b a d" clashes with bad and "my good"
     * becomes mygood; "/" is refused.
     */
    @Test
    public void renameMovesTheFolderUnlessTheNameIsTakenOrInvalid() throws Exception {
        BackupChooser chooser = open(null);
        rename(chooser, "good", "bad");
        assertEquals(chooser.getString(R.string.backup_name_exists), shadowOf(BackupChooser.dialog).getMessage());
        click(BackupChooser.dialog, DialogInterface.BUTTON_NEUTRAL);
        rename(chooser, "good", "b a d"); // cleaned to "bad"
        assertEquals(chooser.getString(R.string.backup_name_exists), shadowOf(BackupChooser.dialog).getMessage());
        click(BackupChooser.dialog, DialogInterface.BUTTON_NEUTRAL);
        rename(chooser, "good", "/");
        assertEquals(chooser.getString(R.string.backup_name_invalid), shadowOf(BackupChooser.dialog).getMessage());
        click(BackupChooser.dialog, DialogInterface.BUTTON_NEUTRAL);
        // The neutral button on the error message closes it and clears the static dialog.
        assertNull(BackupChooser.dialog);
        assertTrue(new File(backups, "good").isDirectory());

        rename(chooser, "good", "my good");
        assertFalse(new File(backups, "good").exists());
        assertTrue(new File(backups, "mygood/boot.img").isFile());
        assertEquals("[bad, mygood]", shown(chooser));
    }

    /**
     * Delete confirms, removes the folder, reports success and reloads the list without the
     * backup.
     */
    @Test
    public void deleteRemovesTheBackupFolder() throws Exception {
        BackupChooser chooser = open(null);
        menu(chooser, "good", R.string.delete);
        click(BackupChooser.dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(backups, "good").exists());
        assertEquals(chooser.getString(R.string.backup_delete_success), shadowOf(BackupChooser.dialog).getMessage());
        assertEquals("[bad]", shown(chooser));
    }

    /**
     * Format writes a line "mount point, tab, file system" into the backup's fsinfo file; a backup
     * with only yaffs2 images gets nothing to format and no fsinfo.
     */
    @Test
    public void formatWritesTheChosenFileSystemIntoTheBackup() throws Exception {
        backup("sdext", "boot.img", "sd-ext.img");
        BackupChooser chooser = open(null);
        // yaffs2 partitions on this phone: nothing to format
        menu(chooser, "good", R.string.menu_format);
        click(BackupChooser.dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(chooser.getString(R.string.works), shadowOf(BackupChooser.dialog).getMessage());
        assertFalse(new File(backups, "good/fsinfo").exists());
        click(BackupChooser.dialog, DialogInterface.BUTTON_NEUTRAL);

        menu(chooser, "sdext", R.string.menu_format);
        RadioGroup group = (RadioGroup) shadowOf(BackupChooser.dialog).getView().findViewById(R.id.fs_grp);
        group.getChildAt(1).performClick(); // ext4
        click(BackupChooser.dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("/sd-ext\text4\n", new String(Files.readAllBytes(new File(backups, "sdext/fsinfo").toPath()),
                StandardCharsets.UTF_8));
        assertEquals(chooser.getString(R.string.formatted), shadowOf(BackupChooser.dialog).getMessage());
        // The row's partition text shows the new file system after the reload.
        assertTrue(row(chooser, "sdext", R.id.backup_parts).endsWith("Type: yaffs2 | ext4"));
    }

    /** A backup of no known partition is listed whole; its menu, opened by a long press, offers the format. */
    @Test
    public void formatOfAnEntireBackupAsksForTheFileSystem() throws Exception {
        // misc.bin matches no known partition image.
        backup("whole", "misc.bin");
        BackupChooser chooser = open(null);
        ListView list = chooser.getListView();
        // Scrolls the row into view and runs layout; the child index is position minus the first
        // visible position, so position 2 with row 0 on top is child 2.
        list.setSelection(position(chooser, "whole"));
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(position(chooser, "whole") - list.getFirstVisiblePosition()).performLongClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getItemAtPosition(i).toString().equals(chooser.getString(R.string.menu_format))) {
                tap(menu, i);
            }
        }
        assertTrue(BackupChooser.dialog.isShowing());
        // The format dialog offers two file systems.
        assertEquals(2, ((RadioGroup) shadowOf(BackupChooser.dialog).getView().findViewById(R.id.fs_grp)).getChildCount());
    }

    /** Turning the phone with a dialog open: the new screen does not show the old screen's dialog. */
    @Test
    public void turningThePhoneDropsTheOpenDialog() throws Exception {
        // Built through a controller so the activity can be recreated as on a turn of the phone.
        ActivityController<BackupChooser> controller = Robolectric.buildActivity(BackupChooser.class,
                new Intent(pool, BackupChooser.class).putExtra("dir", backups.getPath())
                        .putExtra("title", pool.getString(R.string.restore_from_))).setup();
        shadowOf(Looper.getMainLooper()).idle();
        menu(controller.get(), "good", R.string.menu_rename);
        AlertDialog open = BackupChooser.dialog;
        // Recreation must dismiss the old dialog and clear BackupChooser.dialog, so the new screen
        // starts without it.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(open.isShowing());
        assertNull(BackupChooser.dialog);
    }

    @Test
    public void emptyFoldersAreNoBackupsAndTheBackupButtonAsksForOne() throws Exception {
        // Only the empty folder remains, so the list holds just the placeholder row.
        for (String name : new String[] { "good", "bad" }) {
            ControlHelper.deleteRecursive(new File(backups, name));
        }
        BackupChooser chooser = open(null);
        assertEquals("[No backups found]", shown(chooser));
        // Tapping the placeholder must not open a context menu.
        shadowOf(chooser.getListView()).performItemClick(0);
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // The backup button ends the chooser with RESULT_OK and a backup flag for the caller.
        chooser.findViewById(R.id.backup_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertTrue(shadowOf(chooser).getResultIntent().getBooleanExtra("backup", false));
    }

    /** Recovery, once the main screen's loading (InitTask) has synced the device data and detected the phone. */
    private Recovery recovery() throws Exception {
        // Order follows InitTask: server, device data sync, then detection; clearing first stops a
        // device found by an earlier test from being reused.
        StandIns.startServer();
        assertTrue(ExtManager.syncDeviceData());
        ExtManager.clearDevice(); // found by an earlier test of this JVM
        assertTrue(pool.getExtManager().detectDevice());
        return Robolectric.buildActivity(Recovery.class).setup().get();
    }

    /** Recovery → Restore → the backup's Restore, its files checked: the restore options are up. */
    private BackupChooser restore(Recovery recovery, String backup) throws Exception {
        recovery.findViewById(R.id.recovery_restore).performClick();
        // Kept in the field so returnToMain can deliver the chooser's result against this request.
        started = shadowOf(recovery).getNextStartedActivityForResult().intent;
        BackupChooser chooser = open(started);
        menu(chooser, backup, R.string.menu_restore);
        click(BackupChooser.dialog, DialogInterface.BUTTON_POSITIVE); // the MD5 check info
        // The file check runs in the background; the looper runs until the restore options for
        // this backup show.
        StandIns.idleUntil(10000, () -> showing("Restore from " + backup));
        return chooser;
    }

    /** BackupChooser's result back in Recovery, then "return": the script Recovery wrote to the phone's cache. */
    private String returnToMain(Recovery recovery, BackupChooser chooser) throws Exception {
        // The chooser must already have finished with its result set.
        assertTrue(chooser.isFinishing());
        shadowOf(recovery).receiveResult(started, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        File control = new File(StandIns.PHONE_ROOT, "cache/4ext/.control");
        // Removed first, so the file read afterwards is the one written by this return press.
        control.delete();
        click(Recovery.statusDialog, DialogInterface.BUTTON_NEUTRAL);
        return new String(Files.readAllBytes(control.toPath()), StandardCharsets.UTF_8);
    }

    /** BackupChooser as Recovery starts it (or with Recovery's intent). */
    private BackupChooser open(Intent intent) {
        // Without an intent the chooser opens on the test's backup folder with the restore title,
        // as Recovery starts it.
        if (intent == null) {
            intent = new Intent(pool, BackupChooser.class).putExtra("dir", backups.getPath())
                    .putExtra("title", pool.getString(R.string.restore_from_));
        }
        BackupChooser chooser = Robolectric.buildActivity(BackupChooser.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return chooser;
    }

    /** A click on the backup's row, then on the item of its context menu. */
    private void menu(BackupChooser chooser, String backup, int item) {
        // A tap on the row opens the context menu; every item whose label equals the string is
        // tapped, and a label that matches none taps nothing.
        tap(chooser.getListView(), position(chooser, backup));
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getItemAtPosition(i).toString().equals(chooser.getString(item))) {
                tap(menu, i);
            }
        }
    }

    /** A tap on a list row, scrolled into view. */
    private static void tap(ListView list, int row) {
        // setSelection and idle let layout place the row on screen so getChildAt finds its view;
        // the looper runs again after the click so posted dialogs appear.
        list.setSelection(row);
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the rename dialog, whose view is the name field itself, types the name and presses OK.
     */
    private void rename(BackupChooser chooser, String backup, String name) {
        menu(chooser, backup, R.string.menu_rename);
        ((EditText) shadowOf(BackupChooser.dialog).getView()).setText(name);
        click(BackupChooser.dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private static void click(AlertDialog dialog, int button) {
        // The looper runs after the click so work posted by the button has run before the test
        // reads the result.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** BackupChooser's dialog is up, with this title. */
    private static boolean showing(String title) {
        AlertDialog dialog = BackupChooser.dialog;
        // String.valueOf on both sides lets a null title compare as text instead of throwing.
        return dialog != null && dialog.isShowing() && String.valueOf(title).equals(String.valueOf(shadowOf(dialog).getTitle()));
    }

    /** The backup rows' names, as on screen. */
    private static String shown(BackupChooser chooser) {
        // Runs pending posts first, so a list reload already started is shown.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder text = new StringBuilder();
        ListView list = chooser.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Entries whose name is empty are skipped; the rest are joined with ", " from the name
            // view of a freshly built row.
            if (((UpdateEntry) list.getItemAtPosition(i)).getName().length() > 0) {
                text.append(text.length() > 0 ? ", " : "").append(
                        ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.file_name)).getText());
            }
        }
        return "[" + text + "]";
    }

    /**
     * Builds the row through the adapter with no recycled view, so rows off screen can be read
     * too.
     */
    private static String row(BackupChooser chooser, String backup, int text) {
        ListView list = chooser.getListView();
        return ((TextView) list.getAdapter().getView(position(chooser, backup), null, list).findViewById(text)).getText()
                .toString();
    }

    /**
     * Scans rows from 0 by entry name; the backup must be in the list.
     */
    private static int position(BackupChooser chooser, String backup) {
        int row = 0;
        while (!((UpdateEntry) chooser.getListView().getItemAtPosition(row)).getName().equals(backup)) {
            row++;
        }
        return row;
    }

    /** A backup folder: its partition images and a nandroid.md5 that matches them. */
    private void backup(String name, String... files) throws Exception {
        // Each file holds its own relative path, such as "good/boot.img", so every file differs
        // and its sum is known ahead; lines follow the "hex, two spaces, name" layout of
        // nandroid.md5.
        StringBuilder sums = new StringBuilder();
        for (String file : files) {
            write(new File(backups, name + "/" + file), name + "/" + file);
            sums.append(md5(name + "/" + file)).append("  ").append(file).append('\n');
        }
        write(new File(backups, name + "/nandroid.md5"), sums.toString());
    }

    private static void write(File file, String text) throws Exception {
        // Creates missing folders first, as backups write into folders that do not exist yet.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            // Two lowercase hex digits per byte, so byte 0x0a gives "0a" and the 16-byte digest
            // gives 32 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
