package ext.recovery.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Recovery themes: installing a theme zip from the SD card (CustomizeLooks, FileChooser,
 * ThemeCheckThread, ThemeStore) and editing the theme colours (Themer).
 */
@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

    /**
     * Classic theme colours with a distinct value per channel, so a check can tell which colour
     * ended up where. None has an alpha line, so the header reads back as Color.argb(254, 70, 80,
     * 90).
     */
    private static final String COLOURS = "menu.color.red=10\nmenu.color.green=20\nmenu.color.blue=30\n"
            + "text.color.red=40\ntext.color.green=50\ntext.color.blue=60\n"
            + "header.color.red=70\nheader.color.green=80\nheader.color.blue=90\n"
            + "selector.color.red=1\nselector.color.green=2\nselector.color.blue=3\n";

    /**
     * The application, cast to the app's DataPool.
     */
    private DataPool pool;
    private File sd;
    /**
     * The phone's /system/media/recovery_theme, mapped under PHONE_ROOT, where the classic themes
     * are installed.
     */
    private File system;

    @Before
    public void setUp() throws Exception {
        // Sets the device to bravo and mounts the SD card before anything below reads the storage
        // or detects the device.
        StandIns.setUpPhone();
        pool = (DataPool) RuntimeEnvironment.getApplication();
        sd = Environment.getExternalStorageDirectory();
        // the phone as the app's start left it: a recovery version, the device table, root
        write(new File(sd, "4ext/version"), "ext.version=1005.6.0\n");
        // The server's device table, copied into the app's files folder under the name
        // device_data, for detectDevice to read.
        Files.copy(new File("stubs/server/data/device_data.xml").toPath(), new File(pool.getFilesDir(), "device_data").toPath());
        ExtManager manager = pool.getExtManager();
        // The binaries are checked before initialize; a failed initialize fails the set-up itself.
        SysInterface.checkBinaries();
        assertTrue(SysInterface.initialize(pool));
        manager.detectDevice();
        system = new File(StandIns.PHONE_ROOT, "system/media/recovery_theme");
        // Removes any theme a previous install left in /system, so the file checks start from an
        // empty folder.
        ControlHelper.deleteRecursive(system);
        // The field is static, so it is reset; otherwise the chooser could open in a folder an
        // earlier test left in it.
        FileChooser.currentDir = null;
    }

    @Test
    public void installsThemeZipsPickedFromCustomizeLooks() throws Exception {
        // Puts the theme folder on the SD card, so NG themes land in sdTheme (4ext/theme).
        pool.getPrefs().edit().putBoolean("ext_ui_theme_location_sdcard", true).commit();
        zip("ng.zip", 480, 800, "theme.prop", "theme.name=ng\n");
        // Icons of 320x480 are smaller than the 480x800 display, so this zip is refused below.
        zip("small.zip", 320, 480, "theme.prop", "theme.name=small\n");
        zip("classic.zip", 480, 800, "4ext.prop", COLOURS);
        File sdTheme = new File(sd, "4ext/theme");

        // from the recovery screen: an NG theme whose icons don't fit the 480x800 display is refused
        Recovery recovery = Robolectric.buildActivity(Recovery.class, new Intent(pool, Recovery.class)).setup().get();
        // Clicks every button whose text is the looks title; this starts CustomizeLooks.
        for (Button button : views(recovery.getWindow().getDecorView(), Button.class, new ArrayList<>())) {
            if (recovery.getString(R.string.looks_title).equals(String.valueOf(button.getText()))) {
                button.performClick();
            }
        }
        // In these tests, menu entry 1 picks an NG theme and entry 0 a classic theme.
        FileChooser chooser = pickZip(shadowOf(recovery).getNextStartedActivity(), 1, "small.zip");
        assertEquals(chooser.getString(R.string.theme_check_wrong_size), message(FileChooser.alertDialog));
        assertFalse(sdTheme.exists());
        // A refused zip leaves nothing behind: no theme folder and no .tmp/currentTheme.
        assertFalse(new File(ExtManager.getToolsDirectory(), ".tmp/currentTheme").exists());

        // a fitting NG theme is copied to the theme folder (on the SD card, as set)
        chooser = pickZip(looks(), 1, "ng.zip");
        assertEquals(chooser.getString(R.string.theme_check_installed), message(FileChooser.alertDialog));
        assertEquals("theme.name=ng\n", read(new File(sdTheme, "theme.prop")));
        assertTrue(new File(sdTheme, "icons/icon_clockwork.png").exists());
        press(FileChooser.alertDialog, DialogInterface.BUTTON_POSITIVE);
        // Confirming the installed dialog closes the chooser.
        assertTrue(chooser.isFinishing());

        // a classic theme opens in the editor, whose save installs it into /system
        chooser = pickZip(looks(), 0, "classic.zip");
        assertEquals(chooser.getString(R.string.theme_open_in_editor), message(FileChooser.alertDialog));
        press(FileChooser.alertDialog, DialogInterface.BUTTON_POSITIVE);
        Intent editor = shadowOf(chooser).getNextStartedActivity();
        Themer themer = Robolectric.buildActivity(Themer.class, editor).setup().get();
        // Loading the classic theme sets the Panel header from its props: 70, 80, 90, with the
        // missing alpha read as 254.
        assertEquals(Panel.getHeaderColor(), Color.argb(254, 70, 80, 90));
        contextMenu(themer, R.string.nav_save);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(themer.getString(R.string.isEliteSucc1), message(done));
        Properties installed = props(new File(system, "4ext.prop"));
        assertEquals("70", installed.getProperty("header.color.red"));
        // The installed prop points the icons at the /system copy. The value keeps its quotes.
        assertEquals("'/system/media/recovery_theme/icons'", installed.getProperty("bitmaps.usericons.location"));
        assertTrue(new File(system, "icons/icon_clockwork.png").exists());
        // The NG theme installed on the SD card above is gone once the classic theme is in
        // /system.
        assertFalse(sdTheme.exists());
        press(done, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(themer.isFinishing());
        // The editor's result code goes back to the chooser by hand, with receiveResult, and the
        // chooser then finishes.
        shadowOf(chooser).receiveResult(editor, shadowOf(themer).getResultCode(), null);
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void editsColoursAndAlphaThenExportsAndImportsThem() throws Exception {
        Recovery recovery = Robolectric.buildActivity(Recovery.class, new Intent(pool, Recovery.class)).setup().get();
        recovery.findViewById(R.id.recovery_theme).performClick();
        Intent open = shadowOf(recovery).getNextStartedActivity();
        assertEquals(Themer.class.getName(), open.getComponent().getClassName());
        Themer themer = Robolectric.buildActivity(Themer.class, open).setup().get();
        // the header colour picked in the colour dialog
        contextMenu(themer, R.string.header_color);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The colour dialog's three SeekBars, in tree order. The values 200, 100 and 50 come back
        // as header red, green and blue.
        List<SeekBar> rgb = views(picker.getWindow().getDecorView(), SeekBar.class, new ArrayList<>());
        rgb.get(0).setProgress(200);
        rgb.get(1).setProgress(100);
        rgb.get(2).setProgress(50);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        // its transparency, on the slider
        contextMenu(themer, R.string.txt_change_alpha);
        assertEquals(View.VISIBLE, themer.findViewById(R.id.alphaBar).getVisibility());
        SeekBar alpha = themer.findViewById(R.id.seek);
        // Tapping the menu area selects the menu colour, and the slider shows its alpha of 250.
        themer.findViewById(R.id.menu).performClick();
        assertEquals(250, alpha.getProgress());
        themer.findViewById(R.id.header).performClick();
        alpha.setProgress(128);
        // setProgress only reports a progress change, so the stop-tracking callback is called by
        // hand, as a finished drag would call it.
        shadowOf(alpha).getOnSeekBarChangeListener().onStopTrackingTouch(alpha);
        themer.onBackPressed();
        // Back hides the alpha bar. The header values are already in the file saved on the SD
        // card.
        assertEquals(View.INVISIBLE, themer.findViewById(R.id.alphaBar).getVisibility());
        File saved = new File(sd, "4ext/4ext.prop");
        assertHeader(saved, "128", "200", "100", "50");

        contextMenu(themer, R.string.txt_export);
        assertEquals(themer.getString(R.string.txt_exportDone), message(ShadowDialog.getLatestDialog()));
        File exported = new File(sd, "4ext/control/theme_export/4ext.prop");
        assertHeader(exported, "128", "200", "100", "50");
        // The export also carries the colours left untouched, such as the menu's alpha 250 and
        // blue 254.
        assertEquals("250 254", props(exported).getProperty("menu.color.alpha") + " " + props(exported).getProperty("menu.color.blue"));

        // imported back through the file chooser, into the installed theme
        contextMenu(themer, R.string.txt_import);
        Intent choose = shadowOf(themer).getNextStartedActivity();
        ZipChooser files = Robolectric.buildActivity(ZipChooser.class, choose).setup().get();
        // Walks down from the SD root one folder row at a time, since each click waits for its row
        // to show.
        for (String name : new String[] { "4ext/", "control/", "theme_export/", "4ext.prop" }) {
            click(files, name);
        }
        assertTrue(files.isFinishing());
        // Hands the ZipChooser's result code and intent to Themer. Themer imports the prop into
        // /system and shows the showMountable message.
        shadowOf(themer).receiveResult(choose, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        assertEquals(themer.getString(R.string.showMountable), message(ShadowDialog.getLatestDialog()));
        assertHeader(new File(system, "4ext.prop"), "128", "200", "100", "50");
        assertEquals("'/system/media/recovery_theme/icons'", props(new File(system, "4ext.prop")).getProperty("bitmaps.usericons.location"));

        themer.findViewById(R.id.reset_theme).performClick();
        // Reset rewrites the SD copy with the values checked here: alpha 255, red 1, green 254,
        // blue 254.
        assertHeader(saved, "255", "1", "254", "254");
    }

    @Test
    public void themeKindAndIconSizeDecideWhatIsInstalled() throws Exception {
        pool.getPrefs().edit().putBoolean("ext_ui_theme_location_sdcard", true).commit();
        zip("ng.zip", 480, 800, "theme.prop", "theme.name=ng\n");
        // 486 is 6 pixels wider than the 480 display, so this zip is refused.
        zip("wide.zip", 486, 800, "theme.prop", "theme.name=wide\n");
        // 485x805 is exactly 5 pixels over in both directions, so this zip is still accepted.
        zip("edge.zip", 485, 805, "theme.prop", "theme.name=edge\n");
        File sdTheme = new File(sd, "4ext/theme");
        // A file already in the theme folder, to show the folder is cleared before the new theme
        // is copied.
        write(new File(sdTheme, "old.prop"), "theme.name=old\n");

        // an NG theme is no classic theme
        FileChooser chooser = pickZip(looks(), 0, "ng.zip");
        assertEquals(chooser.getString(R.string.theme_check_invalid), message(FileChooser.alertDialog));
        assertFalse(new File(ExtManager.getToolsDirectory(), ".tmp/currentTheme").exists());

        // the icons must be as large as the display, up to 5 pixels larger
        chooser = pickZip(looks(), 1, "wide.zip");
        assertEquals(chooser.getString(R.string.theme_check_wrong_size), message(FileChooser.alertDialog));
        // The neutral button dismisses the refusal and leaves the same chooser open for the next
        // pick.
        press(FileChooser.alertDialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(chooser.getString(R.string.theme_check_installed), message(clickZip(chooser, "edge.zip")));
        // the theme in place was removed first
        assertEquals("theme.name=edge\n", read(new File(sdTheme, "theme.prop")));
        assertFalse(new File(sdTheme, "old.prop").exists());
    }

    @Test
    public void colourValuesConvertBetweenPropsAndPreview() throws Exception {
        File dir = new File(sd, "custom");
        write(new File(dir, "4ext.prop"), "header.color.red=255\nheader.color.green=0\nheader.color.blue=255\n"
                + "menu.color.red=1\nmenu.color.green=2\nmenu.color.blue=3\nmenu.color.alpha=100\n"
                + "text.color.red=4\ntext.color.green=5\ntext.color.blue=6\ntext.color.alpha=255\n");
        ThemeStore store = new ThemeStore(pool);
        String at = dir.getPath();
        // 255 is stored as 254, a missing alpha is 254, a colour without its values is -1
        assertEquals(Color.argb(254, 254, 0, 254), store.getHeaderColor(at));
        assertEquals(Color.argb(100, 1, 2, 3), store.getMenuColor(at));
        assertEquals(Color.argb(254, 4, 5, 6), store.getTextColor(at));
        assertEquals(-1, store.getSelectorColor(at));
        // The arguments are alpha, red, green, blue, so 9, 8, 7, 6 read back as Color.argb(9, 8,
        // 7, 6).
        assertTrue(store.setSelectorColorAt(at, 9, 8, 7, 6));
        assertEquals(Color.argb(9, 8, 7, 6), store.getSelectorColor(at));

        // a theme missing one of the header, menu and text values shows the default colours only
        FileHelper.updatePropertyFile("text.color.blue", "", new File(dir, "4ext.prop").getPath());
        // Emptying only text.color.blue makes the header read -1 as well.
        assertEquals(-1, store.getHeaderColor(at));
        // Opening the editor on this incomplete theme sets all four Panel colours to the single
        // standard value.
        Robolectric.buildActivity(Themer.class, new Intent(pool, Themer.class).putExtra("custom_location", at)).setup();
        int standard = Color.argb(255, 1, 254, 254);
        assertEquals(standard, Panel.getHeaderColor());
        assertEquals(standard, Panel.getSecondaryColor());
        assertEquals(standard, Panel.getPrimaryColor());
        assertEquals(standard, Panel.getHighlightColor());
    }

    @Test
    public void chooserListsZipsAndTheFoldersHoldingThem() throws Exception {
        // One zip in a subfolder and one at the root, then a non-zip file and an empty folder.
        // Only the zips and the folders appear in the list.
        zip("themes/a.zip", 480, 800, "theme.prop", "");
        zip("b.zip", 480, 800, "theme.prop", "");
        write(new File(sd, "notes.txt"), "");
        new File(sd, "empty").mkdirs();
        CustomizeLooks looks = Robolectric.buildActivity(CustomizeLooks.class, looks()).setup().get();
        shadowOf(CustomizeLooks.menuDialog).clickOnItem(0);
        FileChooser chooser = Robolectric.buildActivity(FileChooser.class, shadowOf(looks).getNextStartedActivity()).setup().get();
        // Clicking b.zip also waits until the list has been filled. The later checks read the rows
        // as they stand after it.
        click(chooser, "b.zip");
        assertTrue(rows(chooser).containsAll(Arrays.asList("empty/", "themes/", "4ext/")));
        assertFalse(rows(chooser).contains("notes.txt"));

        // hiding folders without zips
        chooser.findViewById(R.id.file_hide_useless).performClick();
        // The filtering runs off the main thread, so this waits until the empty folder disappears.
        StandIns.idleUntil(10000, () -> !rows(chooser).contains("empty/"));
        // 4ext/ and empty/ hold no zip and are hidden. The folder is listed before the file.
        assertEquals(Arrays.asList("themes/", "b.zip"), rows(chooser));
        assertTrue(pool.getPrefs().getBoolean("app_hide_useless", false));

        // into a folder and up again
        click(chooser, "themes/");
        StandIns.idleUntil(10000, () -> rows(chooser).equals(Arrays.asList("a.zip")));
        // This view takes the chooser back up to the parent folder.
        chooser.findViewById(R.id.filemgr_linear).performClick();
        assertEquals(Arrays.asList("themes/", "b.zip"), rows(chooser));
    }

    /**
     * Row names as the adapter holds them, with folders ending in a slash. Before the adapter is
     * set, the list is empty.
     */
    private static List<String> rows(ListActivity list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getListAdapter() != null && i < list.getListAdapter().getCount(); i++) {
            names.add(String.valueOf(((FileItem) list.getListAdapter().getItem(i)).getName()));
        }
        return names;
    }

    /**
     * Values in the order alpha, red, green, blue. A failure message names the channel that
     * differs.
     */
    private static void assertHeader(File prop, String... argb) throws Exception {
        Properties values = props(prop);
        String[] parts = { "alpha", "red", "green", "blue" };
        for (int i = 0; i < parts.length; i++) {
            assertEquals(parts[i], argb[i], values.getProperty("header.color." + parts[i]));
        }
    }

    /**
     * Walks the tree depth-first, parent before children, and adds each view of the type to found.
     * It returns that same list.
     */
    private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    private Intent looks() {
        return new Intent(pool, CustomizeLooks.class);
    }

    /** Starts CustomizeLooks, picks the menu entry, and in the chooser it opens the zip; waits for the outcome. */
    private static FileChooser pickZip(Intent start, int entry, String name) throws Exception {
        assertEquals(CustomizeLooks.class.getName(), start.getComponent().getClassName());
        CustomizeLooks looks = Robolectric.buildActivity(CustomizeLooks.class, start).setup().get();
        shadowOf(CustomizeLooks.menuDialog).clickOnItem(entry);
        assertTrue(looks.isFinishing());
        FileChooser chooser = Robolectric.buildActivity(FileChooser.class, shadowOf(looks).getNextStartedActivity()).setup().get();
        clickZip(chooser, name);
        return chooser;
    }

    /** Opens the zip in the chooser; returns the outcome's dialog. */
    private static AlertDialog clickZip(FileChooser chooser, String name) throws Exception {
        // Cleared first, so the wait below sees the new outcome and not the dialog from an earlier
        // pick.
        FileChooser.alertDialog = null;
        click(chooser, name);
        // The zip is checked on a worker thread, so this waits up to 20 seconds for its dialog.
        StandIns.idleUntil(20000, () -> FileChooser.alertDialog != null && FileChooser.alertDialog.isShowing());
        return FileChooser.alertDialog;
    }

    /** Clicks the row with this name once the list shows it. */
    private static void click(ListActivity list, String name) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable. If the row never
        // shows, idleUntil throws before the index is used.
        int[] at = { -1 };
        StandIns.idleUntil(10000, () -> {
            ListAdapter items = list.getListAdapter();
            for (int i = 0; items != null && i < items.getCount(); i++) {
                if (name.equals(String.valueOf(((FileItem) items.getItem(i)).getName()))) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Clicks with no row view. Idling then runs the work the click posted.
        list.getListView().performItemClick(null, at[0], at[0]);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Opens the activity's context menu on the preview (a tap) and picks the entry. */
    private static void contextMenu(Themer themer, int title) {
        // A tap on the preview opens the context menu as a list dialog. Every entry whose text
        // equals the title string is clicked.
        themer.findViewById(R.id.panel).performClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (themer.getString(title).equals(String.valueOf(menu.getItemAtPosition(i)))) {
                menu.performItemClick(null, i, i);
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void press(AlertDialog dialog, int button) {
        // Idling runs whatever the button posted before the caller checks the result.
        dialog.getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String message(Dialog dialog) {
        // The text of the dialog's standard message view.
        return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    /**
     * The name may include folders, which are created. The icon is a blank PNG of the given size
     * at theme/icons/icon_clockwork.png, and the property file goes under theme/ with the given
     * name and text.
     */
    private void zip(String name, int width, int height, String prop, String props) throws Exception {
        BufferedImage icon = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(icon, "png", png);
        new File(sd, name).getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(sd, name)))) {
            out.putNextEntry(new ZipEntry("theme/icons/icon_clockwork.png"));
            out.write(png.toByteArray());
            out.putNextEntry(new ZipEntry("theme/" + prop));
            out.write(props.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void write(File file, String text) throws Exception {
        // Creates the parent folders, then writes the text as UTF-8, replacing any file already
        // there.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static Properties props(File file) throws Exception {
        // Reads the file as a Java properties file.
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            props.load(in);
        }
        return props;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
