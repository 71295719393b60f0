/*
 * Tests the lower layers the jobs rely on, under Robolectric, with the phone prepared by
 * StandIns.setUpPhone before each test. One test writes a property file on external storage and
 * checks updating it, reading a value whole or through a regex group, and loading it. Another
 * starts the update server, then syncs and loads the device table, detects the device and loads
 * the build lists. A third opens the root shell and copies and removes a file in the phone's
 * cache, checking the result through the host file under StandIns.PHONE_ROOT.
 */
package ext.recovery.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ground the jobs stand on: the properties store behind 4ext.prop, the device table and
 * update data from the update server (replacement), and the root shell through su (phone stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /**
     * The application object cast to DataPool; it gives the ExtManager and the preferences the
     * tests read and write.
     */
    private DataPool pool;

    @Before
    public void setUp() {
        // The phone is prepared before the application is read, so each test sees that phone
        // state.
        StandIns.setUpPhone();
        pool = (DataPool) RuntimeEnvironment.getApplication();
    }

    @Test
    public void propertiesFileKeepsUpdatesAndReadsValuesByPattern() throws Exception {
        File prop = new File(Environment.getExternalStorageDirectory(), "test.prop");
        try (FileWriter out = new FileWriter(prop)) {
            // The lines have spaces around '='; the asserts below show values come back without
            // them.
            out.write("ui.haptic = yes\nsystem.timezone = GMT+1\n");
        }
        assertTrue(FileHelper.updatePropertyFile("ui.haptic", "no", prop.getPath()));
        assertEquals("no", FileHelper.readPropertyFromFile("ui.haptic", null, prop.getPath()));
        // With a pattern, the first capturing group is returned: "GMT+1" against GMT\+([0-9]+)
        // gives "1".
        assertEquals("1", FileHelper.readPropertyFromFile("system.timezone", "GMT\\+([0-9]+)", prop.getPath()));
        assertEquals("GMT+1", FileHelper.loadProperties(prop.getPath()).getString("system.timezone"));
        // A pattern that does not match the value gives null, not the whole value.
        assertNull(FileHelper.readPropertyFromFile("system.timezone", "UTC([0-9]+)", prop.getPath()));
        // A file that does not exist gives null from loadProperties rather than an empty set.
        assertNull(FileHelper.loadProperties(prop.getPath() + ".missing"));
    }

    @Test
    public void deviceTableAndUpdateDataComeFromTheServer() throws Exception {
        StandIns.startServer();
        ExtManager manager = pool.getExtManager();
        // The table is synced from the server before it is loaded; the codename checks below read
        // what loadDeviceData filled in.
        assertTrue(ExtManager.syncDeviceData());
        assertTrue(ExtManager.loadDeviceData());
        assertTrue(ExtManager.getDeviceCodenames().contains("bravo"));
        assertTrue(ExtManager.getDeviceCodenames().contains("vision"));
        // The phone prepared by StandIns is detected as "bravo", and loadUpdateData then runs with
        // that device detected.
        manager.detectDevice();
        assertEquals("bravo", ExtManager.getDeviceCodename());
        assertTrue(manager.loadUpdateData());
        assertTrue(ExtManager.getNgBuilds().contains("1005.6.0"));
        assertTrue(ExtManager.getClassicBuilds().contains("264.0.0"));

        // a model picked earlier is the device again when the state is read anew
        pool.getPrefs().edit().putString("devicename", "vision").commit();
        // Clearing the detected device makes refresh take the codename from the "devicename"
        // preference, so it becomes "vision" instead of the detected "bravo".
        ExtManager.clearDevice();
        pool.refresh();
        assertEquals("vision", ExtManager.getDeviceCodename());
    }

    @Test
    public void rootShellReachesThePhonesCacheThroughSu() throws Exception {
        // The ExtManager is obtained so it exists before SysInterface.initialize runs with the
        // pool.
        pool.getExtManager();
        SysInterface.checkBinaries();
        // Once initialize succeeds, ExtManager reports control as ready.
        assertTrue(SysInterface.initialize(pool));
        assertTrue(ExtManager.isControlReady());
        File card = new File(Environment.getExternalStorageDirectory(), "probe");
        Files.write(card.toPath(), "probe".getBytes(StandardCharsets.UTF_8));
        // The phone path /cache/4ext/probe is this host file under StandIns.PHONE_ROOT; deleting
        // it first keeps a file left by an earlier run from passing the check.
        File onPhone = new File(StandIns.PHONE_ROOT, "cache/4ext/probe");
        onPhone.delete();
        // The folder is made first so the copy has a place to land.
        SysInterface.makeDirs("/cache/4ext");
        SysInterface.copyOverwrite(card.getPath(), "/cache/4ext/probe");
        assertEquals("probe", new String(Files.readAllBytes(onPhone.toPath()), StandardCharsets.UTF_8));
        SysInterface.removeFile("/cache/4ext/probe");
        // removeFile works through the root shell, and the host file is gone afterwards.
        assertFalse(onPhone.exists());
    }
}
