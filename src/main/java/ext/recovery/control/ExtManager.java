/*
 * Keeps static state about the device, the installed recovery version, the helper binaries and the
 * update listings, so every instance and every static caller share one set of values. The
 * constructor must run first: it stores the DataPool, builds the storage, download and control
 * paths, loads the prop settings into preferences, parses the cached device table, finds busybox,
 * sh and su, and reads the saved version. detectDevice matches build identifiers against that
 * table and runs setupDevice, whose first call also probes SD cards, guesses the ROM build and
 * moves the control path onto the cache device. loadUpdateData fetches section and news XML plus
 * build listings, which findUpdateIndex, getNews and saveLatestSeen read. writeControl serialises
 * a DOM into the control file and copies it into the cache directory.
 */
package ext.recovery.control;

import android.content.SharedPreferences;
import android.os.Environment;
import android.text.format.DateFormat;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Almost every field is static, so a second construction overwrites paths and flags that earlier
 * callers still read; only fileHelper, loaded, archive, md5Checker and propExists belong to the
 * instance.
 */
public final class ExtManager {

    /**
     * Created on first use by getUpdateStatus, syncDeviceData, loadUpdateData, downloadBuild or
     * submitZip, then reused by all of them.
     */
    private static ListingClient worker = null;

    /**
     * Assigned in the constructor; static methods such as setDevice, syncDeviceData and getNews
     * dereference it, so they need a constructed instance first.
     */
    private static DataPool dataPool = null;
    private FileHelper fileHelper;
    /**
     * Per-instance flag set by loadUpdateData and cleared by reset or a failed load;
     * findUpdateIndex returns 0 while it is false.
     */
    private boolean loaded = false;
    /**
     * Shared by loadDeviceData and loadUpdateData, so it holds whichever document was parsed last;
     * a failed update load sets it back to null.
     */
    private static Document deviceDoc = null;
    /**
     * One HashMap per "section" element, keyed by version, name, build, main_build,
     * devices_testing, enabled, date and num_downloads, filled by loadUpdateData.
     */
    private static ArrayList sections = null;
    /**
     * One HashMap per "device" element from the device_data file; blank fields have already been
     * given defaults by loadDeviceData.
     */
    private static ArrayList devices = null;
    /**
     * One HashMap per "news" element; blank bounds are stored as "0", which getNews reads as "no
     * limit".
     */
    private static ArrayList news = null;
    /**
     * Null until loadVersionInfo runs; "0000.0.0" marks that no installed recovery version was
     * found.
     */
    private static String extVersion = null;
    private static String extBuild = null;

    /**
     * Static twin of loaded; both are set together at the end of a successful loadUpdateData, and
     * saveLatestSeen and getVersionName check this one.
     */
    private static boolean dataLoaded = false;

    /**
     * Set by setDevice and every successful match in detectDevice; once true, detectDevice skips
     * identifier matching and goes straight to setupDevice.
     */
    private static boolean deviceSelected = false;
    /**
     * Filled by loadDeviceTable with codename to display name; entries are only added, so a reload
     * overwrites matching keys and keeps the rest.
     */
    private static HashMap codenameToName;
    /**
     * Reverse of codenameToName, letting detectDevice accept a marketing name and turn it into a
     * codename.
     */
    private static HashMap nameToCodename;
    /**
     * Result of the last loadDeviceTable; setupDevice uses it to decide whether device properties
     * can be read.
     */
    private static boolean hasDeviceTable = false;
    private FileMatcher archive;
    private Md5Verifier md5Checker = null;
    /**
     * External storage root plus the tools_tmp_dir resource; holds the tools folder, the download
     * folder and the testctrl probe file.
     */
    private static String toolsDirectory = null;
    private static String legacyControlDir = null;
    private static String suPath = null;
    /**
     * Starts on the cache partition, is moved under extDir by the constructor, and is set again
     * from the detected cache device the first time setupDevice runs.
     */
    private static String controlPath = "/cache/4ext/.control";
    private static String cacheDir = "/cache/4ext";
    /**
     * Sits next to the working control file in extDir/control; clearControlFiles deletes it.
     */
    private static String controlInstPath = null;
    /**
     * Holds the selected codename; while detectDevice runs it briefly holds raw build identifiers
     * and ends as a codename or null.
     */
    private static String deviceName = null;
    /**
     * "undetected" when the build.prop copy is missing or reading it throws, null when no property
     * gave a value, otherwise the chosen property value.
     */
    private static String detectedBuild = null;
    /**
     * Download folder under toolsDirectory where the zip is stored and recovery.img, recovery.md5
     * and version are extracted.
     */
    private static String recoveryDir;
    private static boolean controlReady = false;
    private static boolean toolboxPresent = false;
    private static String toolboxPath = null;
    /**
     * Relative default; the constructor first prefixes external storage and then replaces it with
     * the path under toolsDirectory/tools.
     */
    private static String flashImagePath = "/4ext/control/tools/flash_image";
    private static String localFlashImage = null;
    /**
     * Raised by flashImage on each non-zero exit status and cleared by resetFailCount.
     */
    private static int failCount;

    /**
     * Taken from the rc_updatehost resource; baseUrl, commUrl and getUrl are built from it in the
     * constructor.
     */
    private static String host;

    private static String baseUrl;

    /**
     * Endpoint for device_data and update data requests, e.g. baseUrl + "/comm" + ".php".
     */
    private static String commUrl = "";

    private static String getUrl = "";
    private static boolean flashImagePresent = false;

    /**
     * Listings returned by the worker, sorted and then reversed so index 0 holds the highest
     * version by string order.
     */
    private static ArrayList classicBuilds;
    private static ArrayList ngBuilds;

    /**
     * Replaced in the constructor by external storage + "/4ext"; the prop file and the control
     * folder live under it.
     */
    private static String extDir = "/4ext";

    private static String externalStorage = null;

    private static String shellPath = null;
    private static boolean shellAvailable = false;
    private static boolean initialized = false;
    private static boolean localBusyboxPresent = false;
    /**
     * Recomputed from the detected cache device in setupDevice; writeControl removes it before
     * writing a new control file.
     */
    private static String lastLogPath = "/cache/recovery/last_log";

    /**
     * PropSync bound to the DataPool; getSettings creates one lazily if it is still null.
     */
    private static PropSync settings = null;

    private static String cacheDirectory = "/cache";

    /**
     * Copy of cacheDirectory taken when setupDevice detects the cache device, so later changes
     * through setCacheDirectory can be compared against it.
     */
    private static String lastCacheDirectory = "/cache";

    /**
     * Appended to each endpoint name when building the comm, get and request URLs.
     */
    private static String phpSuffix = ".php";

    private static String filesDirPath;
    private static String filesDirAbs = null;

    private static String tag = "";

    /**
     * Last result of checkPropFile for this instance.
     */
    private boolean propExists;

    /**
     * MEDIA_MOUNTED and MEDIA_MOUNTED_READ_ONLY count as usable; the five listed unusable states
     * return false, and states such as MEDIA_CHECKING or MEDIA_BAD_REMOVAL reach the final return.
     */
    public static boolean isStorageMounted() {
        String externalState = Environment.getExternalStorageState();

        if (externalState.equals(Environment.MEDIA_MOUNTED) || externalState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            return true;
        } else if (externalState.equals(Environment.MEDIA_NOFS)) {
            return false;
        } else if (externalState.equals(Environment.MEDIA_REMOVED)) {
            return false;
        } else if (externalState.equals(Environment.MEDIA_SHARED)) {
            return false;
        } else if (externalState.equals(Environment.MEDIA_UNMOUNTABLE)) {
            return false;
        } else if (externalState.equals(Environment.MEDIA_UNMOUNTED)) {
            return false;
        }
        // any other state is treated as usable
        return true;
    }

    /**
     * Returns the placeholder without storing it, so extVersion stays null; getExtBuild, by
     * contrast, writes its "0" default into the field.
     */
    public static String getExtVersion() {
        if (extVersion == null) {
            return "0000.0.0";
        }
        return extVersion;
    }

    /**
     * Updates the statics first, then preferences, then the version properties file, so
     * getExtVersion and getExtBuild see the new values even if a later write fails.
     */
    public final void saveVersion(final String version, final String build) {
        extVersion = version;
        extBuild = build;

        SharedPreferences.Editor editor = dataPool.getPrefs().edit();
        editor.putString("ext_version", extVersion);
        editor.putString("ext_build", extBuild);
        editor.commit();
        fileHelper.writeVersionProperties(version, build);
    }

    /**
     * Precedence for the version is the prop file under external storage plus rc_ext_dir, then
     * fileHelper's cached copy, then preferences; the build has no middle step. A value found in a
     * file is written back to preferences so later runs can fall back to it. Example: the file
     * holds ext.build=12 and preferences hold "0", so extBuild becomes "12" and preferences are
     * updated; with no file value the build comes from preferences, default "0".
     */
    private void loadVersionInfo() {
        SharedPreferences prefs = dataPool.getPrefs();
        extVersion = fileHelper.readPropertyFromFile("ext.version", null, externalStorage + dataPool.getString(R.string.rc_ext_dir));
        if (extVersion == null) {
            extVersion = fileHelper.readCachedVersion();
        }
        extBuild = fileHelper.readPropertyFromFile("ext.build", null, externalStorage + dataPool.getString(R.string.rc_ext_dir));
        if (extBuild == null) {
            extBuild = prefs.getString("ext_build", "0");
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("ext_build", extBuild);
            editor.commit();
        }
        // Checked after both file reads, so the preference default "0000.0.0" is used only when
        // the prop file and the cached copy both gave nothing.
        if (extVersion == null) {
            extVersion = prefs.getString("ext_version", "0000.0.0");
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("ext_version", extVersion);
            editor.commit();
        }

    }

    /**
     * Scans devices for the entry whose "codename" equals deviceName and returns the value for
     * propertyKey. Returns null when the list is missing or empty, no device is selected, nothing
     * matches, or the scan throws, since every exception here is swallowed. Callers that call
     * methods on the result depend on the selected codename being in the table.
     */
    public static String getDeviceProperty(final String propertyKey) {
        if (devices == null) {
            return null;
        }
        if (devices.isEmpty()) {
            return null;
        }
        if (deviceName == null) {
            return null;
        }

        try {
            for (int idx = 0; idx < devices.size(); idx++) {
                if (((String) ((HashMap) devices.get(idx)).get("codename")).equals(deviceName)) {
                    return (String) ((HashMap) devices.get(idx)).get(propertyKey);
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * On success both lookup maps are filled from the device list. On failure deviceName is
     * cleared only when no devicename is saved in preferences, so a saved choice survives a
     * missing table.
     */
    private boolean loadDeviceTable() {
        if (loadDeviceData() && devices != null) {
            for (int idx = 0; idx < devices.size(); idx++) {
                codenameToName.put((String) ((HashMap) devices.get(idx)).get("codename"), (String) ((HashMap) devices.get(idx)).get("name"));
                nameToCodename.put((String) ((HashMap) devices.get(idx)).get("name"), (String) ((HashMap) devices.get(idx)).get("codename"));
            }
            return true;
        } else {

            if (dataPool.getPrefs().getString("devicename", null) == null) {
                deviceName = null;
            }
            return false;
        }
    }

    /**
     * Does nothing unless dataLoaded is set. Lists are cleared in place, so references already
     * handed out by getClassicBuilds or getNgBuilds become empty; sections and news are kept.
     */
    public final void reset() {

        if (dataLoaded) {
            dataLoaded = false;
            loaded = false;
            if (devices != null) {
                devices.clear();
            }

            if (classicBuilds != null) {
                classicBuilds.clear();
            }
            if (ngBuilds != null) {
                ngBuilds.clear();
            }
        }
    }

    /**
     * Returns names in the same order as devices, so an index here matches the index from
     * getDeviceCodenames; devices must already be loaded.
     */
    public static ArrayList getDeviceNames() {

        ArrayList names = new ArrayList();
        for (int idx = 0; idx < devices.size(); idx++) {
            names.add((String) ((HashMap) devices.get(idx)).get("name"));
        }

        return names;
    }

    public static ArrayList getDeviceCodenames() {

        ArrayList names = new ArrayList();
        for (int idx = 0; idx < devices.size(); idx++) {
            names.add((String) ((HashMap) devices.get(idx)).get("codename"));
        }

        return names;
    }
    private static String busyboxPath = null;
    private static boolean busyboxAvailable = false;

    /**
     * Searches /system/xbin, then /system/bin, then /system/sbin. findShell is called while
     * busyboxAvailable is still true, and only afterwards is the flag cleared when no path was
     * found, so the final flag reflects whether a busybox path exists.
     */
    private static void findBusybox() {
        busyboxPath = null;
        if (new File("/system/xbin/busybox").exists()) {
            busyboxPath = "/system/xbin/busybox";
        } else if (new File("/system/bin/busybox").exists()) {
            busyboxPath = "/system/bin/busybox";
        }

        busyboxAvailable = true;
        if (busyboxPath == null) {
            if (new File("/system/sbin/busybox").exists()) {
                busyboxPath = "/system/sbin/busybox";
            }
            busyboxAvailable = true;
        }
        findShell();
        if (busyboxPath == null) {
            busyboxAvailable = false;
        }
        
    }

    /**
     * Searches again only while the flag is false; after one success later calls return the cached
     * true without checking the file.
     */
    public static boolean ensureBusybox() {
        if (!busyboxAvailable) {
            findBusybox();
        }
        return busyboxAvailable;
    }

    /**
     * Order matters here: dataPool is stored first because loadDeviceData, setDevice and PropSync
     * read it, and deviceDataPath and extDbPath are set before loadDeviceTable parses the table.
     */
    public ExtManager(final DataPool pool) {

        dataPool = pool;

        fileHelper = new FileHelper(pool);
        loaded = false;

        mountPoint = null;
        filesDirPath = pool.getFilesDir().getAbsoluteFile().getAbsolutePath();
        filesDirAbs = " ";
        if (pool.getFilesDir() != null) {
            filesDirAbs = pool.getFilesDir().getAbsolutePath();
        }
        if (filesDirAbs != null) {
            if (filesDirAbs.contains("u")) {
                RecoveryControl.multiUser = true;
            }
            // Any of these substrings in the files-dir path sets onSdcard, e.g. a path under
            // /mnt/asec.
            if (filesDirAbs.contains("sdcard") || filesDirAbs.contains("android") || filesDirAbs.contains("asec") || filesDirAbs.contains("mnt/sdcard")) {
                onSdcard = true;
            }
        }
        // Both files sit in the app's private files directory: device_data is the device table and
        // extDB caches the last update response.
        deviceDataPath = pool.getFilesDir().getAbsoluteFile() + "/device_data";
        extDbPath = pool.getFilesDir().getAbsoluteFile() + "/extDB";

        // Every storage path below is built from this root, so it is read before extDir,
        // toolsDirectory and the legacy folder are derived.
        externalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();

        flashImagePath = externalStorage + flashImagePath;

        controlReady = false;
        toolboxPresent = false;
        initialized = false;

        extDir = externalStorage + "/4ext";
        File extDirFile = new File(extDir);
        if (!extDirFile.exists()) {
            extDirFile.mkdirs();
        }

        // A default prop file is written when none exists, so loadPropToPrefs always has a file to
        // copy into preferences.
        File propFile = new File(extDir + "/4ext.prop");
        settings = new PropSync(pool);
        if (!propFile.exists()) {
            PropSync.writeDefaultProp();
        }
        settings.loadPropToPrefs();

        // Working control file on external storage; writeControl copies it to controlPath, which
        // setupDevice later points at the cache device.
        controlPath = extDir + "/control/.control";
        controlInstPath = extDir + "/control/.control.inst";

        File ctrlDirFile = new File(extDir + "/control");
        if (!ctrlDirFile.exists()) {
            ctrlDirFile.mkdirs();
        }


        // The maps must exist before loadDeviceTable fills them.
        codenameToName = new HashMap();
        nameToCodename = new HashMap();

        hasDeviceTable = loadDeviceTable();

        // Creates the tools folder and the download folder up front; the legacy move below and
        // checkToolbox expect the tools folder to exist.
        toolsDirectory = externalStorage + pool.getString(R.string.tools_tmp_dir);
        File toolsDirFile = new File(toolsDirectory + "/tools");
        if (!toolsDirFile.exists() || !toolsDirFile.isDirectory()) {
            toolsDirFile.mkdirs();
        }

        recoveryDir = toolsDirectory + "/download";
        File recoveryDirFile = new File(recoveryDir);
        if (!recoveryDirFile.exists() || !recoveryDirFile.isDirectory()) {
            recoveryDirFile.mkdirs();
        }


        // move tools out of the old control directory, then drop it
        legacyControlDir = Environment.getExternalStorageDirectory().getPath() + "/4EXTControl";
        // Runs after toolsDirectory/tools has been created so the rename targets have a parent;
        // renameTo results are not checked, and the legacy folder is deleted either way.
        File toolboxFile = new File(legacyControlDir + "/tools/toolbox");
        if (toolboxFile.exists()) {
            toolboxFile.renameTo(new File(toolsDirectory + "/tools/toolbox"));
        }
        File busyboxFile = new File(legacyControlDir + "/tools/busybox");
        if (busyboxFile.exists()) {
            busyboxFile.renameTo(new File(toolsDirectory + "/tools/busybox"));
        }
        ControlHelper.deleteRecursive(new File(legacyControlDir));

        host = pool.getString(R.string.rc_updatehost);
        baseUrl = "http://" + host;

        commUrl = baseUrl + "/comm" + phpSuffix;
        getUrl = baseUrl + "/get" + phpSuffix;

        String requestUrl = baseUrl + "/request" + phpSuffix;

        SharedPreferences prefs = pool.getPrefs();

        // Parses the table again and restores the saved devicename only if that codename is in the
        // freshly loaded list, marking it selected through setDevice.
        if (loadDeviceData()) {

            if (devices != null) {
                if (prefs.getString("devicename", null) != null) {
                    if (getDeviceCodenames().contains(prefs.getString("devicename", null))) {
                        setDevice(prefs.getString("devicename", null));
                    }
                }
            }
        }

        findBusybox();

        // This toolbox lives in the app's files directory, not in the tools folder on storage;
        // checkToolbox later tests the same path.
        toolboxPath = ExtManager.dataPool.getFilesDir().getAbsolutePath() + "/toolbox";
        File testFile = new File(toolboxPath);
        if (testFile.exists()) {
            toolboxPresent = true;
        } else {
            toolboxPresent = false;
        }

        findShell();

        suPath = null;

        // Looks in /system/xbin, /system/bin, then /system/sbin, and falls back to the bare name
        // "su", which leaves lookup to the shell's PATH.
        if (new File("/system/xbin/su").exists()) {
            suPath = "/system/xbin/su";
        } else if (new File("/system/bin/su").exists()) {
            suPath = "/system/bin/su";

        }

        if (suPath == null) {
            if (new File("/system/sbin/su").exists()) {
                suPath = "/system/sbin/su";
            }
        }

        if (suPath == null) {
            suPath = "su";
        }

        // Every SysInterface command is then run as su -c with the path found above.
        SysInterface.setShellArgs(new String[]{suPath, "-c"});


        // Final flash_image location, under toolsDirectory/tools; flashImage uses it when present
        // and falls back to localFlashImage in the files directory.
        flashImagePath = toolsDirectory + "/tools/flash_image";
        File flashImgFile = new File(flashImagePath);
        if (flashImgFile.exists()) {
            flashImagePresent = true;
        } else {
            flashImagePresent = false;
        }

        String eraseImagePath = pool.getFilesDir() + "/erase_image";

        localFlashImage = pool.getFilesDir() + "/flash_image";

        File extDirFile2 = new File(extDir);
        if (!extDirFile2.exists()) {
            extDirFile2.mkdirs();
        }

        dataLoaded = false;
        md5Checker = new Md5Verifier();

        // Runs last because it reads externalStorage, dataPool and fileHelper, which are all set
        // by now.
        loadVersionInfo();
    }

    /**
     * Prefers /system/xbin/sh, then /system/bin/sh; only when neither exists and
     * /data/local/tmp/sh exists with busybox at /data/local/tmp/busybox is that copy used.
     */
    private static void findShell() {
        shellPath = null;

        if (new File("/system/xbin/sh").exists()) {
            shellPath = "/system/xbin/sh";
        } else if (new File("/system/bin/sh").exists()) {
            shellPath = "/system/bin/sh";
        }

        shellAvailable = true;
        if (shellPath == null && new File("/data/local/tmp/sh").exists() && busyboxPath.equalsIgnoreCase("/data/local/tmp/busybox")) {
            shellPath = "/data/local/tmp/sh";
            shellAvailable = true;
        } else if (!shellAvailable) {
            if (!shellAvailable && busyboxAvailable) {
                shellPath = busyboxPath + " sh";
                shellAvailable = true;
            } else {
                shellAvailable = false;
            }
        }
    }

    /**
     * Calls setDevice with the current name, which persists it and marks it selected, then lets a
     * saved devicename win when device_selected is true. Everything inside the initialized guard
     * runs once per process; the tar setting at the end runs on every call.
     */
    private boolean setupDevice(boolean ensuredDetection) {

        setDevice(deviceName);
        SharedPreferences prefs = dataPool.getPrefs();
        if (prefs.getBoolean("device_selected", false)) {
            setDevice(prefs.getString("devicename", null));
        }


        // Any value not containing "false" marks the device as having an internal SD card;
        // loadDeviceData stores "false" for a blank field.
        if (!getDeviceProperty("internal_sdcard").contains("false")) {
            internalSdcard = true;
        } else {
            internalSdcard = false;
        }

        if (!initialized) {
            initialized = true;
            // Probes the ext_sd path, then /storage/sdcard1, recording whichever is found in
            // mountPoint; only if both fail is the generic findSdcard tried, which leaves
            // mountPoint unchanged.
            if (internalSdcard) {
                if (!(sdcardMounted = SysInterface.findVolume(extSdPath))) {
                    if (sdcardMounted = SysInterface.findVolume(sdcard1Path)) {
                        mountPoint = sdcard1Path;
                    }
                } else {
                    mountPoint = extSdPath;
                }
                if (!sdcardMounted) {
                    try {
                        sdcardMounted = SysInterface.findSdcard();
                    } catch (Exception ex) {
                    }
                }
            }

            // work out the ROM name from a copy of build.prop
            try {
                // Works on a copy in extDir and deletes it after reading. Each property read
                // passes a pattern; the one for ro.cm.version allows digits, dots and dashes
                // before the first letter, while the others need the value to begin with a letter.
                SysInterface.copyOverwrite("/system/build.prop", extDir + "/build.prop");
                String buildPropPath = extDir + "/build.prop";
                File buildPropFile = new File(buildPropPath);
                String aokpVersion = null;
                String buildVersion = null;
                String detectedVersion = null;
                String androidId = null;
                String displayId = null;
                String modVersion = null;
                String romVersion = null;
                String cmVersion = null;
                if (!buildPropFile.exists()) {
                    detectedBuild = new String("undetected");
                } else {
                    aokpVersion = fileHelper.readPropertyFromFile("ro.aokp.version", "(^[a-zA-Z]+.*)", buildPropPath);
                    buildVersion = fileHelper.readPropertyFromFile("ro.build.description", "(^[a-zA-Z]+.*)", buildPropPath);
                    detectedVersion = fileHelper.readPropertyFromFile("ro.product.version", "(^[a-zA-Z]+.*)", buildPropPath);
                    androidId = fileHelper.readPropertyFromFile("ro.build.id", "(^[a-zA-Z]+.*)", buildPropPath);
                    displayId = fileHelper.readPropertyFromFile("ro.build.display.id", "(^[a-zA-Z]+.*)", buildPropPath);
                    modVersion = fileHelper.readPropertyFromFile("ro.modversion", "(^[a-zA-Z]+.*)", buildPropPath);
                    romVersion = fileHelper.readPropertyFromFile("ro.build.romversion", "(^[a-zA-Z]+.*)", buildPropPath);
                    cmVersion = fileHelper.readPropertyFromFile("ro.cm.version", "(^[0-9\\.-]*[a-zA-Z]+.*)", buildPropPath);
                    buildPropFile.delete();

                    // Precedence: display id, then build id, when it matches the prefix pattern;
                    // then the two version properties; then ro.modversion unless it contains "=";
                    // otherwise product version, description, romversion, display id, build id.
                    // Example: modversion "a=b", product version null, description "xyz" gives
                    // "xyz".
                    if (displayId != null && displayId.matches("MIUI.*")) {
                        detectedBuild = displayId;
                    } else if (androidId != null && androidId.matches("MIUI.*")) {
                        detectedBuild = androidId;
                    } else if (cmVersion != null) {
                        detectedBuild = cmVersion;
                    } else if (aokpVersion != null) {
                        detectedBuild = aokpVersion;
                    } else if (modVersion != null) {
                        if (!modVersion.contains("=")) {
                            detectedBuild = modVersion;
                        } else {
                            if (detectedVersion != null) {
                                detectedBuild = detectedVersion;
                            } else if (buildVersion != null) {
                                detectedBuild = buildVersion;
                            } else if (romVersion != null) {
                                detectedBuild = romVersion;
                            } else if (displayId != null) {
                                detectedBuild = displayId;
                            } else if (androidId != null) {
                                detectedBuild = androidId;
                            } else {
                                detectedBuild = null;
                            }
                        }
                    } else {
                        if (detectedVersion != null) {
                            detectedBuild = detectedVersion;
                        } else if (buildVersion != null) {
                            detectedBuild = buildVersion;
                        } else if (romVersion != null) {
                            detectedBuild = romVersion;
                        } else if (displayId != null) {
                            detectedBuild = displayId;
                        } else if (androidId != null) {
                            detectedBuild = androidId;
                        } else {
                            detectedBuild = null;
                        }
                    }
                }
            } catch (Exception ioex) {
                detectedBuild = new String("undetected");
            }
            // cacheDir, controlPath and lastLogPath are all derived from the detected cache
            // device; e.g. "/cache" gives controlPath "/cache/4ext/.control".
            SysInterface.detectVolumes();
            cacheDirectory = SysInterface.findCacheDevice(true);
            lastLogPath = cacheDirectory + "/recovery/last_log";
            cacheDir = cacheDirectory + "/4ext";
            controlPath = cacheDir + "/.control";

            lastCacheDirectory = cacheDirectory;

            // Collects whether any preference changed so the prop file is rewritten once at the
            // end instead of after each edit.
            boolean propChanged = false;
            DataPool pool = dataPool;
            SharedPreferences poolPrefs = pool.getPrefs();
            SharedPreferences.Editor editor = poolPrefs.edit();

            // The outer read defaults to true and the inner one to false, so both pass only when
            // the key is absent; the device's "son" value then decides the stored value.
            if (poolPrefs.getBoolean("ext_system_device_son", true)) {
                if (!poolPrefs.getBoolean("ext_system_device_son", false)) {
                    if (hasDeviceTable) {

                        if (getDeviceProperty("son").equals("true")) {
                            editor.putBoolean("ext_system_device_son", true);
                            editor.commit();
                            propChanged = true;
                        } else if (getDeviceProperty("son").equals("false")) {
                            if (poolPrefs.getBoolean("ext_system_device_son", true) == true) {
                                editor.putBoolean("ext_system_device_son", false);
                                editor.commit();
                                propChanged = true;
                            }
                        }
                    }
                }
            }
            boolean oldLibInclude = false;

            if (hasDeviceTable) {
                // While the key exists it is removed and put back with its own value, and the
                // format key is written with its current value or false, so propChanged is set on
                // every first run where the key is present.
                if (poolPrefs.contains("ext_backups_saga_include_lib")) {
                    oldLibInclude = poolPrefs.getBoolean("ext_backups_saga_include_lib", false);
                    editor.remove("ext_backups_saga_include_lib");
                    editor.putBoolean("ext_backups_saga_include_lib", oldLibInclude);
                    editor.putBoolean("ext_format_saga_include_lib", poolPrefs.getBoolean("ext_format_saga_include_lib", false));
                    editor.commit();
                    propChanged = true;
                }
            }
            // Runs only when the installed recovery counts as compatible with version "1005.2.0"
            // build "58"; the should_autoset_timeformat flag makes the 24-hour copy happen once.
            if (isCompatible("1005.2.0", "58")) {
                if (poolPrefs.getBoolean("should_autoset_timeformat", true)) {
                    editor.putBoolean("should_autoset_timeformat", false);
                    if (DateFormat.is24HourFormat(pool)) {
                        editor.putBoolean("ext_system_time_use_24h", true);
                    } else {
                        editor.putBoolean("ext_system_time_use_24h", false);
                    }
                    editor.commit();
                    propChanged = true;
                }
            }
            if (propChanged) {
                PropSync ps = new PropSync(pool);
                // Writes the changed preferences back into the prop file so both stores agree.
                ps.savePrefsToProp();
            }
        }

        // For codenames containing either substring, tar backups are turned off once, recorded by
        // the marker preference, and the prop file is rewritten.
        if (deviceName.contains("bravo") || deviceName.contains("mahimahi")) {
            SharedPreferences poolPrefs = dataPool.getPrefs();
            if (!poolPrefs.getBoolean("scriptshit_turned_tar_off", false)) {
                SharedPreferences.Editor editor = poolPrefs.edit();
                editor.putBoolean("ext_backups_use_tar", false);
                editor.putBoolean("scriptshit_turned_tar_off", true);
                editor.commit();
                PropSync ps = new PropSync(dataPool);
                ps.savePrefsToProp();
            }
        }
        return true;
    }
    private static boolean internalSdcard = false;
    private static boolean sdcardMounted = false;
    private static String extSdPath = "/mnt/sdcard/ext_sd";
    private static String sdcard1Path = "/storage/sdcard1";
    public static String mountPoint = null;

    /**
     * Does nothing when the device has no internal SD card. With a known mountPoint only that
     * volume is rechecked; otherwise it runs the same ext_sd, sdcard1 and findSdcard sequence as
     * setupDevice.
     */
    public static void updateSdcardPath() {
        if (!internalSdcard) {
            return;
        }
        if (mountPoint != null) {
            mountPoint.length();
            sdcardMounted = SysInterface.findVolume(mountPoint);
        } else {
            if (!(sdcardMounted = SysInterface.findVolume(extSdPath))) {
                if (sdcardMounted = SysInterface.findVolume(sdcard1Path)) {
                    mountPoint = sdcard1Path;
                }
            } else {
                mountPoint = extSdPath;
            }
            if (!sdcardMounted) {
                try {
                    sdcardMounted = SysInterface.findSdcard();
                } catch (Exception ex) {
                }
            }
        }
    }
    private static boolean onSdcard = false;
    private static ArrayList sdPaths = null;

    /**
     * Version info is regenerated through fileHelper first when it is unknown or the placeholder.
     * The device table is reloaded, and without it detection fails. A device already selected goes
     * straight to setupDevice; otherwise BOARD, DEVICE and MODEL are each tried as a codename and
     * then as a display name, and finally three build.prop properties.
     */
    public final boolean detectDevice() {

        if (extVersion != null) {
            if (extVersion.contentEquals("0000.0.0")) {
                fileHelper.writeVersionInfo();
                loadVersionInfo();
            }
        } else {
            fileHelper.writeVersionInfo();
            loadVersionInfo();
        }

        hasDeviceTable = loadDeviceTable();
        if (!hasDeviceTable) {
            return false;
        }
        if (deviceSelected) {
            setupDevice(true);
            return true;
        }

        // try the build identifiers first, then build.prop values
        deviceName = android.os.Build.BOARD;

        // A direct codename hit keeps deviceName; a display-name hit swaps it for the codename.
        // Example: MODEL "Foo Phone" mapped to "foo" leaves deviceName "foo".
        if (codenameToName.containsKey(deviceName)) {
            deviceSelected = true;
            setupDevice(true);
            return true;
        } else if (nameToCodename.containsKey(deviceName)) {
            deviceSelected = true;
            deviceName = (String) nameToCodename.get(deviceName);
            setupDevice(true);
            return true;
        }

        deviceName = android.os.Build.DEVICE;

        if (codenameToName.containsKey(deviceName)) {
            deviceSelected = true;
            setupDevice(true);
            return true;
        } else if (nameToCodename.containsKey(deviceName)) {
            deviceSelected = true;
            deviceName = (String) nameToCodename.get(deviceName);
            setupDevice(true);
            return true;
        }

        deviceName = android.os.Build.MODEL;

        if (codenameToName.containsKey(deviceName)) {
            deviceSelected = true;
            setupDevice(true);
            return true;
        } else if (nameToCodename.containsKey(deviceName)) {
            deviceSelected = true;
            deviceName = (String) nameToCodename.get(deviceName);
            setupDevice(true);
            return true;
        }

        deviceName = android.os.Build.BOARD;

        if (codenameToName.containsKey(deviceName)) {
            deviceSelected = true;
            setupDevice(true);
            return true;
        } else if (nameToCodename.containsKey(deviceName)) {
            deviceSelected = true;
            deviceName = (String) nameToCodename.get(deviceName);
            setupDevice(true);
            return true;
        }

        deviceName = android.os.Build.DEVICE;

        if (codenameToName.containsKey(deviceName)) {
            deviceSelected = true;
            setupDevice(true);
            return true;
        } else if (nameToCodename.containsKey(deviceName)) {
            deviceSelected = true;
            deviceName = (String) nameToCodename.get(deviceName);
            setupDevice(true);
            return true;
        }

        deviceName = android.os.Build.MODEL;

        if (codenameToName.containsKey(deviceName)) {
            deviceSelected = true;
            setupDevice(true);
            return true;
        } else if (nameToCodename.containsKey(deviceName)) {
            deviceSelected = true;
            deviceName = (String) nameToCodename.get(deviceName);
            setupDevice(true);
            return true;
        }

        // Reads the live /system/build.prop directly rather than the copy made by setupDevice;
        // these branches return setupDevice's own result.
        String propPath = "/system/build.prop";
        try {

            deviceName = FileHelper.readPropertyFromFile("ro.product.board", "(.*)", propPath);
            if (deviceName != null) {
                if (codenameToName.containsKey(deviceName)) {
                    deviceSelected = true;
                    return setupDevice(true);
                } else if (nameToCodename.containsKey(deviceName)) {
                    deviceSelected = true;
                    deviceName = (String) nameToCodename.get(deviceName);
                    return setupDevice(true);
                }
            }

            deviceName = FileHelper.readPropertyFromFile("ro.build.product", "(.*)", propPath);
            if (deviceName != null) {
                if (codenameToName.containsKey(deviceName)) {
                    deviceSelected = true;
                    return setupDevice(true);
                } else if (nameToCodename.containsKey(deviceName)) {
                    deviceSelected = true;
                    deviceName = (String) nameToCodename.get(deviceName);
                    return setupDevice(true);
                }
            }

            deviceName = FileHelper.readPropertyFromFile("ro.product.device", "(.*)", propPath);
            if (deviceName != null) {
                if (codenameToName.containsKey(deviceName)) {
                    deviceSelected = true;
                    return setupDevice(true);
                } else if (nameToCodename.containsKey(deviceName)) {
                    deviceSelected = true;
                    deviceName = (String) nameToCodename.get(deviceName);
                    return setupDevice(true);
                }
            }


        } catch (Exception ex) {
            // Any exception while reading build.prop clears the selection just as a failed match
            // does, so callers only see false.
            ex.printStackTrace();

            deviceName = null;
            deviceSelected = false;
            return false;
        }
        deviceName = null;
        deviceSelected = false;
        return false;
    }

    /**
     * Returns 0 for no update, 1 for a newer build and 2 for a public release of the installed testing version.
     */
    private int findUpdateIndex(final String buildType) {
        // Versions are compared as plain strings, so "1005.10.0" sorts below "1005.9.0". Lists are
        // in descending order, so the first qualifying entry decides.
        String current = "";
        if (loaded == false) {
            return 0;
        }

        // A null extVersion becomes "", which every non-empty version exceeds, so any classic
        // listing entry then reports an update. Example: installed "1005.2.0", list ["1006.0.0",
        // ...] gives 1.
        if (buildType.equalsIgnoreCase("classic")) {
            current = extVersion;
            String latest = "";
            if (extVersion == null) {
                extVersion = "";
            }
            for (int idx = 0; idx < classicBuilds.size(); idx++) {

                if (((String) classicBuilds.get(idx)).compareTo(extVersion) > 0) {
                    latest = (String) classicBuilds.get(idx);
                    return 1;
                }
            }

        } else if (buildType.equalsIgnoreCase("ng")) {
            current = extVersion;
            String latest = "";
            boolean hasPublic = false;

            for (int idx = 0; idx < ngBuilds.size(); idx++) {
                if (((String) ngBuilds.get(idx)).compareTo(extVersion) > 0
                        && getSectionValue((String) ngBuilds.get(idx), "build").equals("0")) {
                    latest = (String) ngBuilds.get(idx);
                    return 1;
                }
                if (!extBuild.equalsIgnoreCase("0")) {
                    if (((String) ngBuilds.get(idx)).compareTo(extVersion) == 0) {
                        if (getSectionValue((String) ngBuilds.get(idx), "build").equals("0")) {
                            latest = (String) ngBuilds.get(idx);
                            return 2;

                        }
                    }
                }
                hasPublic = true;
            }
            if (extVersion.length() < 8 && hasPublic) {

                return 1;
            }

        } else if (buildType.equalsIgnoreCase("testing")) {
            current = extVersion;
            current = extBuild;
            String latest = "";

            for (int idx = 0; idx < ngBuilds.size(); idx++) {
                if (extBuild.equalsIgnoreCase("0")) {

                    if (((String) ngBuilds.get(idx)).compareTo(extVersion) > 0
                            && !getSectionValue((String) ngBuilds.get(idx), "build").equals("0")) {
                        latest = (String) ngBuilds.get(idx);
                        return 1;
                    }
                } else {
                    int currbuild = 0;
                    int newbuild = 0;

                    try {
                        currbuild = Integer.parseInt(extBuild);
                        newbuild = Integer.parseInt(getSectionValue((String) ngBuilds.get(idx), "build"));
                    } catch (Exception ex) {
                        return 0;
                    }
                    if (((String) ngBuilds.get(idx)).compareTo(extVersion) == 0 && currbuild < newbuild
                            || ((String) ngBuilds.get(idx)).compareTo(extVersion) > 0
                            && !getSectionValue((String) ngBuilds.get(idx), "build").equals("0")) {
                        latest = (String) ngBuilds.get(idx);
                        return 1;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Returns the value from the first section whose version matches case-insensitively and holds
     * the key; "" when none does. sections must already be loaded.
     */
    private static String getSectionValue(final String version, final String what) {
        for (int idx = 0; idx < sections.size(); idx++) {
            if (((HashMap) sections.get(idx)).containsKey("version")) {
                if (((String) ((HashMap) sections.get(idx)).get("version")).equalsIgnoreCase(version)) {
                    if (((HashMap) sections.get(idx)).containsKey(what)) {
                        return (String) ((HashMap) sections.get(idx)).get(what);
                    }

                }
            }
        }

        return "";
    }

    /**
     * Ends the process through System.exit(1) when extVersion is null. Otherwise true only for a
     * real version of at least 8 characters: "1005.2.0" gives true, "123.1.0" gives false.
     */
    public static boolean hasVersion() {

        if (extVersion == null) {
            System.exit(1);
        }

        if (!extVersion.equals("0000.0.0")) {

            if (extVersion.length() >= 8) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the worker if needed but computes nothing until update data is loaded; before that
     * every build type reports 0.
     */
    public final int getUpdateStatus(final String buildType) {
        if (worker == null) {
            worker = new ListingClient(dataPool);
        }

        if (loaded) {

            return findUpdateIndex(buildType);
        }

        return 0;
    }
    private static String deviceDataPath;

    /**
     * Each failure path deletes the cached file so the next syncDeviceData starts clean. Blank
     * fields get defaults, e.g. an empty display_height becomes "800" and boot_block becomes
     * "boot".
     */
    public static boolean loadDeviceData() {
        File deviceDataFile = new File(deviceDataPath);
        if (deviceDataFile.exists()) {

            String devicedataText = FileHelper.readFileText(deviceDataPath);
            if (devicedataText == null) {

                deviceDataFile.delete();
                return false;
            }
            try {
                deviceDoc = XmlHelper.parse(devicedataText);
                if (deviceDoc == null) {

                    if (deviceDataFile.exists()) {
                        deviceDataFile.delete();
                    }

                    return false;
                }

                devices = new ArrayList();
                Document doc = deviceDoc;
                NodeList deviceNodes = doc.getElementsByTagName("device");
                int deviceCount = 0;

                for (int idx = 0; idx < deviceNodes.getLength(); idx++) {

                    deviceCount++;
                    HashMap hm = new HashMap();
                    Element element = (Element) deviceNodes.item(idx);
                    hm.put("codename", XmlHelper.childText(element, "codename"));
                    hm.put("name", XmlHelper.childText(element, "name"));
                    hm.put("cache", XmlHelper.childText(element, "cache"));
                    hm.put("sdcard", XmlHelper.childText(element, "sdcard"));
                    hm.put("internal_sdcard", XmlHelper.childText(element, "internal_sdcard"));
                    hm.put("efs_wipe", XmlHelper.childText(element, "efs_wipe"));
                    hm.put("blocksize", XmlHelper.childText(element, "blocksize"));
                    hm.put("wimax", XmlHelper.childText(element, "wimax"));
                    hm.put("display_height", XmlHelper.childText(element, "display_height"));
                    hm.put("display_width", XmlHelper.childText(element, "display_width"));
                    hm.put("button_lights_config", XmlHelper.childText(element, "button_lights_config"));
                    hm.put("son", XmlHelper.childText(element, "son"));
                    hm.put("system_lib", XmlHelper.childText(element, "system_lib"));
                    hm.put("system_lib2", XmlHelper.childText(element, "system_lib2"));
                    hm.put("recovery_block", XmlHelper.childText(element, "recovery_block"));
                    hm.put("boot_block", XmlHelper.childText(element, "boot_block"));
                    if (((String) hm.get("system_lib2")).length() == 0) {
                        hm.put("system_lib2", "false");
                    }
                    if (((String) hm.get("system_lib")).length() == 0) {
                        hm.put("system_lib", "false");
                    }

                    if (((String) hm.get("internal_sdcard")).length() == 0) {
                        hm.put("internal_sdcard", "false");
                    }
                    if (((String) hm.get("button_lights_config")).length() == 0) {
                        hm.put("button_lights_config", "false");
                    }

                    if (((String) hm.get("blocksize")).length() == 0) {
                        hm.put("blocksize", "0");
                    }

                    if (((String) hm.get("recovery_block")).length() == 0) {
                        hm.put("recovery_block", "recovery");
                    }

                    if (((String) hm.get("boot_block")).length() == 0) {
                        hm.put("boot_block", "boot");
                    }
                    if (((String) hm.get("wimax")).length() == 0) {
                        hm.put("wimax", "false");
                    }
                    if (((String) hm.get("son")).length() == 0) {
                        hm.put("son", "false");
                    }

                    if (((String) hm.get("display_height")).length() == 0) {
                        hm.put("display_height", "800");
                    }

                    if (((String) hm.get("display_width")).length() == 0) {
                        hm.put("display_width", "480");
                    }
                    devices.add(hm);
                }
                // Fewer than 4 device elements deletes the file and returns false, although
                // devices already holds the parsed entries.
                if (deviceCount < 4) {
                    deviceDataFile.delete();
                    return false;
                }
                // More than one sd_path element is needed to keep the file; with one or none the
                // file is deleted but true is still returned, so this data stays in memory while
                // the next load finds no file. Paths of length 0 or 1 are skipped.
                sdPaths = new ArrayList();
                NodeList sdcardNodes = doc.getElementsByTagName("sd_path");
                if (sdcardNodes == null) {
                    deviceDataFile.delete();
                } else if (sdcardNodes.getLength() > 1) {
                    for (int idx = 0; idx < sdcardNodes.getLength(); idx++) {
                        Element hmsd = (Element) sdcardNodes.item(idx);
                        String sdcardPath = XmlHelper.childText(hmsd, "path");
                        if (sdcardPath != null) {
                            if (sdcardPath.length() > 1) {
                                sdPaths.add(sdcardPath);
                            }
                        }
                    }
                } else {
                    deviceDataFile.delete();
                }
                // Uses internalSdcard from an earlier setupDevice; during the constructor it is
                // still false, so no probe happens then.
                if (!sdcardMounted) {
                    if (internalSdcard) {
                        updateSdcardPath();
                    }
                }
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();

                deviceDataFile.delete();
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * Needs a network; the extc_enableBetaControl resource picks the test request. The download
     * goes to a ".new" file, and only after verification is the old file deleted and the new one
     * renamed into place. The table is not parsed here, so a loadDeviceData call is needed to use
     * it.
     */
    public static boolean syncDeviceData() {
        if (!AppHelper.isNetworkAvailable(null, dataPool)) {
            return false;
        }
        if (worker == null) {
            worker = new ListingClient(dataPool);
        }
        Md5FileDownloader df;
        if (dataPool.getString(R.string.extc_enableBetaControl).equals("true")) {
            df = new Md5FileDownloader(commUrl, "?request=device_data_test2",
                    "device_data_test.xml",
                    "unknown",
                    deviceDataPath + ".new");
        } else {
            df = new Md5FileDownloader(commUrl, "?request=device_data",
                    "device_data.xml",
                    "unknown",
                    deviceDataPath + ".new");
        }
        if (df.downloadAndVerify()) {
            File deviceDataFile = new File(deviceDataPath);
            if (deviceDataFile.exists()) {
                deviceDataFile.delete();
            }
            File newDeviceDataFile = new File(deviceDataPath + ".new");
            newDeviceDataFile.renameTo(new File(deviceDataPath));
            SharedPreferences.Editor editor = dataPool.getPrefs().edit();
            Date newDate = new Date();
            // Stored as day.month; getMonth is zero-based, hence the +1, e.g. 7 March becomes
            // "7.3".
            editor.putString("last_sync_device_data", String.valueOf(String.valueOf(newDate.getDate()) + "." + String.valueOf(newDate.getMonth() + 1)));
            editor.commit();
            return true;
        }
        return false;
    }
    private static String extDbPath;

    /**
     * Starts from "0" so the first entry always beats it, then keeps the highest version by string
     * order; for an equal version with a non-"0" build, the smaller build string replaces the
     * stored one. Example: a single entry "1005.3.0" with build "0" saves version "1005.3.0" and
     * build "0". Nothing is saved while bld is still "-1".
     */
    public final void saveLatestSeen() {
        String latest = "0";
        String bld = "-1";

        if (dataLoaded) {
            for (int idx = 0; idx < ngBuilds.size(); idx++) {
                if (((String) ngBuilds.get(idx)).compareTo(latest) > 0) {
                    latest = (String) ngBuilds.get(idx);
                    bld = getSectionValue((String) ngBuilds.get(idx), "build");
                } else if (((String) ngBuilds.get(idx)).compareTo(latest) == 0) {
                    if (!getSectionValue((String) ngBuilds.get(idx), "build").equals("0")) {
                        if (bld.compareTo(getSectionValue((String) ngBuilds.get(idx), "build")) > 0) {
                            latest = (String) ngBuilds.get(idx);
                            bld = getSectionValue((String) ngBuilds.get(idx), "build");
                        }
                    }
                }
            }
            if (!bld.equals("-1")) {
                SharedPreferences.Editor editor = dataPool.getPrefs().edit();
                editor.putString("latest_seen_version", latest);
                editor.putString("latest_seen_build", bld);
                editor.commit();
            }
        }
    }

    /**
     * Needs a selected device because section builds and testing lists are per codename. The
     * cached extDB is deleted first, so a failed fetch leaves no stale copy; the response is
     * written to disk and read back before parsing.
     */
    public final boolean loadUpdateData() {

        if (deviceName == null) {
            return false;
        }
        String response = null;

        if (worker == null) {
            worker = new ListingClient(dataPool);
        }

        File xmlFile = new File(extDbPath);
        if (xmlFile.exists()) {
            xmlFile.delete();
        }

        response = HttpUtils.fetchContent(commUrl + "?request=data");

        if (response == null) {
            
            return false;
        }

        FileHelper.writeText(extDbPath, response);

        deviceDoc = null;

        if (!new File(extDbPath).exists()) {
            return false;
        }

        String content = FileHelper.readFileText(extDbPath);
        if (content != null) {
            try {
                deviceDoc = XmlHelper.parse(content);

                sections = new ArrayList();
                Document doc = deviceDoc;
                NodeList sectionNodes = doc.getElementsByTagName("section");

                for (int idx = 0; idx < sectionNodes.getLength(); idx++) {

                    HashMap hashMap = new HashMap();
                    Element element = (Element) sectionNodes.item(idx);
                    hashMap.put("version", XmlHelper.childText(element, "internal_version"));
                    hashMap.put("name", XmlHelper.childText(element, "name"));
                    hashMap.put("build", XmlHelper.childText(element, "build"));
                    hashMap.put("main_build", XmlHelper.childText(element, "build"));
                    hashMap.put("devices_testing", XmlHelper.childText(element, "devices_testing"));
                    // A device-specific "<codename>_build" child overrides the generic build,
                    // while main_build keeps the generic value. Example: foo_build "7" and build
                    // "3" give build "7", main_build "3"; an empty foo_build falls back to "3".
                    if (deviceName != null) {
                        hashMap.put("build", XmlHelper.childText(element, deviceName + "_build"));
                    }
                    if (((String) hashMap.get("build")).length() == 0) {
                        hashMap.put("build", XmlHelper.childText(element, "build"));
                    }
                    hashMap.put("enabled", XmlHelper.childText(element, "enabled"));
                    hashMap.put("date", XmlHelper.childText(element, "Date"));
                    hashMap.put("num_downloads", XmlHelper.childText(element, "num_downloads"));
                    if (XmlHelper.childText(element, "min_apk_version").length() > 1) {
                        hashMap.put("min_apk_version", XmlHelper.childText(element, "min_apk_version"));
                    }
                    // An empty build becomes "0", which findUpdateIndex and saveLatestSeen treat
                    // as a public release.
                    if (((String) hashMap.get("build")).length() == 0) {
                        hashMap.put("build", "0");
                    }
                    if (((String) hashMap.get("main_build")).length() == 0) {
                        hashMap.put("main_build", (String) hashMap.get("build"));
                    } else {
                        // testing builds only count for the devices they were published for
                        if (((String) hashMap.get("devices_testing")).length() != 0) {
                            // A section with a main build and a non-empty devices_testing list is
                            // treated as public for devices not named there, unless the list
                            // contains "all".
                            if (!((String) hashMap.get("devices_testing")).contains(deviceName)) {
                                if (!((String) hashMap.get("devices_testing")).contains("all")) {
                                    hashMap.put("build", "0");
                                }
                            }
                        }
                    }
                    if (((String) hashMap.get("enabled")).length() == 0) {
                        hashMap.put("enabled", "true");
                    }
                    sections.add(hashMap);

                }
                // Defaults give each news item an "all" device list, open "0" bounds and level
                // "low", matching the tests in getNews.
                news = new ArrayList();
                NodeList newsNodes = doc.getElementsByTagName("news");

                for (int idx = 0; idx < newsNodes.getLength(); idx++) {
                    HashMap hashMap = new HashMap();
                    Element element = (Element) newsNodes.item(idx);
                    hashMap.put("version", XmlHelper.childText(element, "version"));
                    hashMap.put("name", XmlHelper.childText(element, "name"));
                    hashMap.put("date", XmlHelper.childText(element, "date"));
                    hashMap.put("body", XmlHelper.childText(element, "body"));
                    hashMap.put("updater", XmlHelper.childText(element, "updater"));
                    hashMap.put("control", XmlHelper.childText(element, "control"));
                    hashMap.put("devices", XmlHelper.childText(element, "devices"));
                    hashMap.put("minversion", XmlHelper.childText(element, "minversion"));
                    hashMap.put("maxversion", XmlHelper.childText(element, "maxversion"));
                    hashMap.put("min_ext_version", XmlHelper.childText(element, "min_ext_version"));
                    hashMap.put("max_ext_version", XmlHelper.childText(element, "max_ext_version"));
                    hashMap.put("level", XmlHelper.childText(element, "level"));
                    hashMap.put("min_ext_build", XmlHelper.childText(element, "min_ext_build"));
                    hashMap.put("max_ext_build", XmlHelper.childText(element, "max_ext_build"));
                    if (XmlHelper.childText(element, "extend").length() > 1) {
                        hashMap.put("extend", XmlHelper.childText(element, "extend"));
                    }
                    if (XmlHelper.childText(element, "test").length() > 1) {
                        hashMap.put("test", XmlHelper.childText(element, "test"));
                    }
                    if (((String) hashMap.get("devices")).length() == 0) {
                        hashMap.put("devices", "all");
                    }
                    if (((String) hashMap.get("minversion")).length() == 0) {
                        hashMap.put("minversion", "0");
                    }
                    if (((String) hashMap.get("maxversion")).length() == 0) {
                        hashMap.put("maxversion", "0");
                    }
                    if (((String) hashMap.get("min_ext_version")).length() == 0) {
                        hashMap.put("min_ext_version", "0");
                    }
                    if (((String) hashMap.get("max_ext_version")).length() == 0) {
                        hashMap.put("max_ext_version", "0");
                    }
                    if (((String) hashMap.get("min_ext_build")).length() == 0) {
                        hashMap.put("min_ext_build", "0");
                    }
                    if (((String) hashMap.get("max_ext_build")).length() == 0) {
                        hashMap.put("max_ext_build", "0");
                    }
                    if (((String) hashMap.get("level")).length() == 0) {
                        hashMap.put("level", "low");
                    }
                    news.add(hashMap);

                }
                // Sorting ascending and then reversing leaves index 0 as the highest string;
                // getLatestBuild reads that entry. A null listing is left null.
                classicBuilds = worker.getListing("classic", deviceName);
                ngBuilds = worker.getListing("ng", deviceName);
                if (classicBuilds != null) {
                    Collections.sort(classicBuilds);
                }
                if (ngBuilds != null) {
                    Collections.sort(ngBuilds);
                }
                if (classicBuilds != null) {
                    Collections.reverse(classicBuilds);
                }
                if (ngBuilds != null) {
                    Collections.reverse(ngBuilds);
                }
                // Both flags are set only after every section, news item and listing is in place.
                dataLoaded = true;
                this.loaded = true;
                return true;

            } catch (Exception ex) {
                // handled below by resetting the loaded state
            }
        }

        // Any parse failure ends here; the lists built so far stay assigned, but the flags say the
        // data is not loaded.
        this.loaded = false;

        deviceDoc = null;

        dataLoaded = false;

        return false;
    }

    public static ArrayList getSdPaths() {
        return sdPaths;
    }

    public static ArrayList getClassicBuilds() {
        return classicBuilds;
    }

    public static ArrayList getNgBuilds() {
        return ngBuilds;
    }

    /**
     * "ng" is tested before "classic", so a type containing both counts as ng. A missing or empty
     * list, or any other type, returns the installed version. Example: ng list ["1006.0.0",
     * "1005.0.0"] returns "1006.0.0".
     */
    public static String getLatestBuild(String type) {
        String latest = "";
        if (type.contains("ng")) {
            if (ngBuilds == null) {
                return extVersion;
            }
            if (ngBuilds.isEmpty()) {
                return extVersion;
            }
            latest = (String) ngBuilds.get(0);
        } else if (type.contains("classic")) {
            if (classicBuilds == null) {
                return extVersion;
            }
            if (classicBuilds.isEmpty()) {
                return extVersion;
            }
            latest = (String) classicBuilds.get(0);
        } else {
            return extVersion;
        }
        return latest;
    }

    /**
     * Needs recovery.md5 in the download folder; the hash file is deleted before comparing, so a
     * second call returns false until the zip is extracted again. Both hashes must be readable for
     * matches to run.
     */
    public final boolean verifyDownload() {
        boolean verified = false;
        if (new File(recoveryDir + "/recovery.md5").exists()) {
            String actualMd5 = md5Checker.md5OfFile(recoveryDir + "/recovery.img");
            String expectedMd5 = md5Checker.readHashFile(recoveryDir + "/recovery.md5");
            new File(recoveryDir + "/recovery.md5").delete();
            if (actualMd5 != null && expectedMd5 != null) {
                md5Checker.setActualHash(actualMd5);
                md5Checker.setExpectedHash(expectedMd5);
                verified = md5Checker.matches();
            }
        }
        return verified;
    }

    public static void deleteDownloadedZip() {
        File zipFile = new File(recoveryDir + "/" + dataPool.getString(R.string.download_zip_file));
        if (zipFile.exists()) {
            zipFile.delete();
        }
    }

    /**
     * Any exception from the recursive delete is swallowed; callers get no result.
     */
    public static void cleanDownloadDir() {
        try {
            ControlHelper.deleteRecursiveQuietly(new File(recoveryDir));
        } catch (Exception ex) {
        }
    }

    /**
     * recovery.md5 is extracted only after recovery.img succeeds, and both are required; the
     * version file is optional. On failure the zip is deleted.
     */
    public final boolean extractDownload() {
        archive = new FileMatcher(recoveryDir + "/" + dataPool.getString(R.string.download_zip_file), recoveryDir);
        boolean extracted;
        if (archive.extractMatching("recovery.img") && archive.extractMatching("recovery.md5")) {
            archive.extractMatching("version");
            new File(recoveryDir + "/" + dataPool.getString(R.string.download_zip_file));
            extracted = true;
        } else {
            new File(recoveryDir + "/" + dataPool.getString(R.string.download_zip_file)).delete();
            extracted = false;
        }
        return extracted;
    }

    public static String getToolsDirectory() {
        return toolsDirectory;
    }

    public static boolean flashImage(String target, String imagePath) {
        // prefer the downloaded flash_image tool, fall back to the bundled one
        if (SysInterface.runFlashImage(new File(flashImagePath).exists() ? flashImagePath : localFlashImage, target, imagePath) != 0) {
            failCount++;
            return false;
        }
        return true;
    }

    /**
     * The worker downloads "<version>.zip" for the selected codename and reports progress to the
     * listener.
     */
    public static void downloadBuild(DownloadListener listener, String version) {
        if (worker == null) {
            worker = new ListingClient(dataPool);
        }
        worker.download(listener, version + ".zip", deviceName);
    }

    public static String getDeviceName() {
        return deviceName;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    /**
     * A null name only clears the in-memory codename and leaves preferences and deviceSelected as
     * they were; a real name is persisted and marks the device as selected.
     */
    public static void setDevice(String name) {
        deviceName = name;
        if (name != null) {
            SharedPreferences.Editor editor = dataPool.getPrefs().edit();
            editor.putBoolean("device_selected", true);
            editor.putString("devicename", name);
            editor.commit();
            deviceSelected = true;
        }
    }

    /**
     * Forgets the device, so the next detectDevice looks for it again.
     */
    public static void clearDevice() {
        // Preferences keep device_selected and devicename, so setupDevice can still restore the
        // saved device.
        deviceName = null;
        deviceSelected = false;
    }

    public static ArrayList getSections() {
        return sections;
    }

    public static boolean isDataLoaded() {
        return dataLoaded;
    }

    public static boolean isDeviceSelected() {
        return deviceSelected;
    }

    /**
     * Only sets the flag to true; a failed check leaves whatever value was stored before.
     */
    public static boolean checkControlReady() {
        if (toolboxPresent && SysInterface.hasRootAccess()) {
            controlReady = true;
        }
        return controlReady;
    }

    /**
     * Refreshes the flag from disk; when the toolbox is missing it makes sure the tools folder
     * exists for a later copy.
     */
    public static boolean checkToolbox() {
        if (new File(toolboxPath).exists()) {
            toolboxPresent = true;
        } else {
            toolboxPresent = false;
            File toolsDir = new File(toolsDirectory + "/tools");
            if (!toolsDir.exists()) {
                toolsDir.mkdirs();
            }
        }
        return toolboxPresent;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getCommUrl() {
        return commUrl;
    }

    public static String getGetUrl() {
        return getUrl;
    }

    public static boolean checkFlashImage() {
        if (new File(flashImagePath).exists()) {
            flashImagePresent = true;
        } else {
            flashImagePresent = false;
        }
        return flashImagePresent;
    }

    public static String getFlashImagePath() {
        return flashImagePath;
    }

    /**
     * Searches again only while no path is known; the result can still be null when no busybox
     * exists.
     */
    public static String getBusyboxPath() {
        if (busyboxPath == null) {
            findBusybox();
        }
        return busyboxPath;
    }

    /**
     * Returns null for a codename not present in the loaded table.
     */
    public static String getDeviceDisplayName(String codename) {
        return (String) codenameToName.get(codename);
    }

    public final boolean checkPropFile() {
        propExists = new File(extDir + "/4ext.prop").exists();
        return propExists;
    }

    public static DataPool getDataPool() {
        return dataPool;
    }

    public static String getExtDir() {
        return extDir;
    }

    /**
     * True when either library variant is found by SysInterface, enabled for the device and
     * supported by the installed version. Example: system_lib "true", systemLibFound set and
     * installed "1005.3.0" pass isCompatible("1005.2.0", "43") because the installed version is
     * higher.
     */
    public static boolean supportsSystemLib() {
        return SysInterface.systemLibFound && !getDeviceProperty("system_lib").equals("false") && isCompatible("1005.2.0", "43")
                || SysInterface.systemLib2Found && !getDeviceProperty("system_lib2").equals("false") && isCompatible("1005.7.0", "8");
    }

    public static String getDetectedBuild() {
        return detectedBuild;
    }

    /**
     * Tests for a folder with this name under the backup directory on external storage.
     */
    public static boolean hasCwmBackup(String name) {
        return new File(externalStorage + "/clockworkmod/backup/" + name).exists();
    }

    public static String getExternalStorage() {
        return externalStorage;
    }

    public static boolean checkShell() {
        findShell();
        return shellAvailable;
    }

    public static String getShellPath() {
        return shellPath;
    }

    public static String getSuPath() {
        return suPath;
    }

    /**
     * Returns the first news entry newer than the given version that applies to this device, app and recovery.
     */
    public static HashMap getNews(int lastSeenVersion) {
        // Items are checked in stored order and the first match ends the search. Version is parsed
        // as an int; the device test needs "all" or an exact codename; app version and recovery
        // bounds are string comparisons where "0" means no bound. An item that throws, e.g. a
        // non-numeric version, is skipped.
        if (news != null) {
            for (int idx = 0; idx < news.size(); idx++) {
                try {
                    HashMap item = (HashMap) news.get(idx);
                    if (Integer.parseInt((String) item.get("version")) > lastSeenVersion
                            && (((String) item.get("devices")).contains("all")
                            || ((String) item.get("devices")).contentEquals(deviceName))
                            && ((String) item.get("minversion")).compareToIgnoreCase(AppHelper.getVersionCode(dataPool)) <= 0
                            && (((String) item.get("maxversion")).equals("0")
                            || ((String) item.get("maxversion")).compareToIgnoreCase(AppHelper.getVersionCode(dataPool)) >= 0)
                            && (((String) item.get("max_ext_version")).equals("0")
                            || ((String) item.get("max_ext_version")).compareToIgnoreCase(extVersion) >= 0)
                            && (((String) item.get("min_ext_version")).equals("0")
                            || ((String) item.get("min_ext_version")).compareToIgnoreCase(extVersion) <= 0)
                            && (((String) item.get("max_ext_build")).equals("0")
                            || ((String) item.get("max_ext_build")).compareToIgnoreCase(extBuild) >= 0)
                            && (((String) item.get("min_ext_build")).equals("0")
                            || ((String) item.get("min_ext_build")).compareToIgnoreCase(extBuild) <= 0)) {
                        // With app_news_check_type 1 only critical items are shown; a non-critical
                        // first match returns null instead of continuing. Example: last seen 5,
                        // item "6" with level "low" and check type 1 gives null.
                        return dataPool.getPrefs().getInt("app_news_check_type", 0) == 1
                                && !((String) item.get("level")).equals("critical") ? null
                                : item;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * A version shorter than 8 characters passes whenever a real recovery version is installed. An
     * installed version equal or higher passes. Example for an older one: installed "1005.0.0",
     * wanted "1005.2.0" gives groups 1005, 0, 0 and passes; installed "1005.1.0" fails on its
     * non-zero second group.
     */
    public static boolean isVersionCompatible(String version) {
        boolean compatible = false;
        if (getExtVersion() != null) {
            String current = getExtVersion();
            if (version.length() < 8 && hasVersion()) {
                compatible = true;
            } else if (current.compareToIgnoreCase(version) < 0) {
                // an older installed final release still counts when its year part is not behind
                Pattern pattern = Pattern.compile("([0-9]{4})\\.([0-9]+)\\.([0-9]+).*");
                Matcher wanted = pattern.matcher(version);
                Matcher installed = pattern.matcher(current);
                if (wanted.find() && installed.find()) {
                    String wantedMajor = wanted.group(1);
                    String wantedRc = wanted.group(2);
                    String wantedBeta = wanted.group(3);
                    String installedMajor = installed.group(1);
                    String installedRc = installed.group(2);
                    String installedBeta = installed.group(3);
                    if (wantedMajor != null && wantedRc != null && wantedBeta != null && installedMajor != null
                            && installedRc != null && installedBeta != null
                            && installedMajor.compareToIgnoreCase(wantedMajor) >= 0 && installedRc.equals("0")
                            && installedBeta.equals("0")) {
                        compatible = true;
                    }
                }
            } else {
                compatible = true;
            }
        }
        return compatible;
    }

    /**
     * Same rules as isVersionCompatible, but an equal version also compares builds: same length
     * and not lower, or longer. Example: installed "1005.2.0" build "58" against build "43"
     * passes; build "100" against "58" passes by length; build "0" against "58" fails.
     */
    public static boolean isCompatible(String version, String build) {
        boolean compatible = false;
        if (getExtVersion() != null) {
            String current = getExtVersion();
            String currentBuild = getExtBuild();
            if (version.length() < 8 && hasVersion()) {
                compatible = true;
            } else if (current.compareToIgnoreCase(version) < 0) {
                Pattern pattern = Pattern.compile("([0-9]{4})\\.([0-9]+)\\.([0-9]+).*");
                Matcher wanted = pattern.matcher(version);
                Matcher installed = pattern.matcher(current);
                if (wanted.find() && installed.find()) {
                    String wantedMajor = wanted.group(1);
                    String wantedRc = wanted.group(2);
                    String wantedBeta = wanted.group(3);
                    String installedMajor = installed.group(1);
                    String installedRc = installed.group(2);
                    String installedBeta = installed.group(3);
                    if (wantedMajor != null && wantedRc != null && wantedBeta != null && installedMajor != null
                            && installedRc != null && installedBeta != null
                            && installedMajor.compareToIgnoreCase(wantedMajor) >= 0 && installedRc.equals("0")
                            && installedBeta.equals("0")) {
                        compatible = true;
                    }
                }
            } else if (current.compareToIgnoreCase(version) != 0
                    || (currentBuild.length() == build.length() && currentBuild.compareToIgnoreCase(build) >= 0)
                    || currentBuild.length() > build.length()) {
                compatible = true;
            }
        }
        return compatible;
    }

    public static String getVersionName(String version) {
        if (dataLoaded) {
            ArrayList sectionList = sections;
            for (int idx = 0; idx < sectionList.size(); idx++) {
                if (((String) ((HashMap) sectionList.get(idx)).get("version")).equalsIgnoreCase(version)) {
                    return (String) ((HashMap) sectionList.get(idx)).get("name");
                }
            }
        }
        String name;
        if (version == null) {
            name = null;
        } else {
            Pattern touchPattern = Pattern.compile("([0-9]{4})\\.([0-9]+)\\.([0-9]+).*");
            Pattern classicPattern = Pattern.compile("([0-9]{3})\\.([0-9]+)\\.([0-9]+).*");
            Matcher touchMatcher = touchPattern.matcher(version);
            Matcher classicMatcher = classicPattern.matcher(version);
            if (touchMatcher.find()) {
                String major = touchMatcher.group(1);
                String rc = touchMatcher.group(2);
                String beta = touchMatcher.group(3);
                name = "4EXT Recovery Touch " + major.charAt(0) + "." + major.charAt(1) + "." + major.charAt(2) + "."
                        + major.charAt(3);
                if (!rc.equalsIgnoreCase("0")) {
                    name = name + " RC " + rc;
                }
                if (!beta.equalsIgnoreCase("0")) {
                    name = name + " Beta " + beta;
                }
            } else if (classicMatcher.find()) {
                String major = classicMatcher.group(1);
                String rc = classicMatcher.group(2);
                String beta = classicMatcher.group(3);
                name = "4EXT Recovery " + major.charAt(0) + "." + major.charAt(1) + "." + major.charAt(2);
                if (!rc.equalsIgnoreCase("0")) {
                    name = name + " RC " + rc;
                }
                if (!beta.equalsIgnoreCase("0")) {
                    name = name + " Beta " + beta;
                }
            } else {
                name = "";
            }
        }
        return name;
    }

    public static String formatVersion(String version) {
        String formatted;
        if (version == null) {
            formatted = null;
        } else {
            Pattern touchPattern = Pattern.compile("([0-9]{4})\\.([0-9]+)\\.([0-9]+).*");
            Pattern classicPattern = Pattern.compile("([0-9]{3})\\.([0-9]+)\\.([0-9]+).*");
            Matcher touchMatcher = touchPattern.matcher(version);
            Matcher classicMatcher = classicPattern.matcher(version);
            if (touchMatcher.find()) {
                String major = touchMatcher.group(1);
                String rc = touchMatcher.group(2);
                String beta = touchMatcher.group(3);
                formatted = String.valueOf(major.charAt(0)) + "." + major.charAt(1) + "." + major.charAt(2) + "."
                        + major.charAt(3);
                if (!rc.equalsIgnoreCase("0")) {
                    formatted = formatted + " RC " + rc;
                }
                if (!beta.equalsIgnoreCase("0")) {
                    formatted = formatted + " Beta " + beta;
                }
            } else if (classicMatcher.find()) {
                String major = classicMatcher.group(1);
                String rc = classicMatcher.group(2);
                String beta = classicMatcher.group(3);
                formatted = String.valueOf(major.charAt(0)) + "." + major.charAt(1) + "." + major.charAt(2);
                if (!rc.equalsIgnoreCase("0")) {
                    formatted = formatted + " RC " + rc;
                }
                if (!beta.equalsIgnoreCase("0")) {
                    formatted = formatted + " Beta " + beta;
                }
            } else {
                formatted = "";
            }
        }
        return formatted;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean checkLocalBusybox() {
        if (new File(dataPool.getFilesDir().getAbsoluteFile() + "/busybox").exists()) {
            localBusyboxPresent = true;
        } else {
            localBusyboxPresent = false;
        }
        return localBusyboxPresent;
    }

    /**
     * Returns false without touching anything when external storage is unusable. The control file
     * is also removed through SysInterface, covering a controlPath on the cache device.
     */
    public static boolean clearControlFiles() {
        boolean cleared;
        if (!isStorageMounted()) {
            cleared = false;
        } else {
            File instFile = new File(controlInstPath);
            if (instFile.exists()) {
                instFile.delete();
            }
            File controlFile = new File(controlPath);
            if (controlFile.exists()) {
                controlFile.delete();
            }
            SysInterface.removeFile(controlPath);
            cleared = true;
        }
        return cleared;
    }

    /**
     * Clears old control files and the recovery log, ensures the control folder (writing a default
     * prop file when it was missing), transforms the DOM into extDir/control/.control, copies it
     * to controlPath with mode 774 and deletes the local copy. Success requires copying it back to
     * testctrl; a transform error returns false.
     */
    public static boolean writeControl(Document document) {
        boolean written = false;
        clearControlFiles();
        SysInterface.removeFile(lastLogPath);
        if (isStorageMounted()) {
            File ctrlDir = new File(extDir + "/control");
            if (!ctrlDir.exists()) {
                ctrlDir.mkdirs();
                new PropSync(dataPool);
                PropSync.writeDefaultProp();
            }
            DOMSource source = new DOMSource(document);
            try {
                PrintStream stream = new PrintStream(extDir + "/control/.control");
                StreamResult result = new StreamResult(stream);
                TransformerFactory.newInstance().newTransformer().transform(source, result);
            } catch (Exception ex) {
                ex.printStackTrace();
                return written;
            }
            SysInterface.makeDirs(cacheDir);
            SysInterface.copyOverwrite(extDir + "/control/.control", controlPath);
            SysInterface.chmod(controlPath, "774");
            File localControl = new File(extDir + "/control/.control");
            if (localControl.exists()) {
                localControl.delete();
            }
            // copy the control file back to check that it was written
            SysInterface.copyFile(controlPath, toolsDirectory + "/testctrl");
            File testCopy = new File(toolsDirectory + "/testctrl");
            if (testCopy.exists()) {
                testCopy.delete();
                written = true;
            }
        }
        return written;
    }

    public static String getControlPath() {
        return controlPath;
    }

    public static boolean isControlReady() {
        return controlReady;
    }

    public static void setControlReady(boolean ready) {
        controlReady = true;
    }

    public static int getFailCount() {
        return failCount;
    }

    public static String getLocalFlashImage() {
        return localFlashImage;
    }

    /**
     * Stores "0" on first call when no build is known, so later direct reads of extBuild are
     * non-null.
     */
    public static String getExtBuild() {
        if (extBuild == null) {
            extBuild = "0";
        }
        return extBuild;
    }

    /**
     * A build other than "0" marks a testing build; extBuild must already be set, e.g. by
     * loadVersionInfo or getExtBuild.
     */
    public static boolean hasBuildNumber() {
        return !extBuild.contentEquals("0");
    }

    public static void resetFailCount() {
        failCount = 0;
    }

    public static String getLastLogPath() {
        return lastLogPath;
    }

    public static String getCacheDirectory() {
        return cacheDirectory;
    }

    public static void setCacheDirectory(String directory) {
        cacheDirectory = directory;
    }

    public static String getCacheDir() {
        return cacheDir;
    }

    public static String getLastCacheDirectory() {
        return lastCacheDirectory;
    }

    public static PropSync getSettings() {
        try {
            if (settings == null) {
                settings = new PropSync(dataPool);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return settings;
    }

    public static String getFilesDirPath() {
        return filesDirPath;
    }

    public static void setShellPath(String path) {
        shellPath = path;
    }

    public static void setTag(String value) {
        tag = value;
    }

    public static String getTag() {
        return tag;
    }

    public static boolean isOnSdcard() {
        return onSdcard;
    }

    public static String getFilesDirAbs() {
        return filesDirAbs;
    }

    /**
     * The external card's mount point is used only when the device has an internal card and a card
     * was found; otherwise the primary external storage root is returned.
     */
    public static String getSdcardRoot() {
        return internalSdcard && sdcardMounted ? mountPoint : externalStorage;
    }

    public static boolean hasInternalSdcard() {
        return internalSdcard;
    }

    public static boolean isExternalSdAvailable() {
        return sdcardMounted && internalSdcard;
    }

    /**
     * Needs both internal_sdcard and sdcard properties present and not "false" for the selected
     * device.
     */
    public static boolean hasBothSdcards() {
        return getDeviceProperty("internal_sdcard") != null && !getDeviceProperty("internal_sdcard").equals("false")
                && getDeviceProperty("sdcard") != null && !getDeviceProperty("sdcard").equals("false");
    }

    public static boolean hasWimax() {
        return getDeviceProperty("wimax") != null && getDeviceProperty("wimax").equals("true");
    }

    /**
     * Needs both recovery.img and the version file; when either is missing the whole download
     * folder is deleted as a side effect.
     */
    public static boolean hasDownloadedImage() {
        boolean present;
        if (new File(recoveryDir + "/recovery.img").exists() && new File(recoveryDir + "/version").exists()) {
            present = true;
        } else {
            cleanDownloadDir();
            present = false;
        }
        return present;
    }

    /**
     * Null when no version file exists; otherwise ext.version from the extracted version file.
     */
    public static String getDownloadedVersion() {
        return new File(recoveryDir + "/version").exists()
                ? FileHelper.readPropertyFromFile("ext.version", null, recoveryDir + "/version") : null;
    }

    public static String getDownloadedBuild() {
        return new File(recoveryDir + "/version").exists()
                ? FileHelper.readPropertyFromFile("ext.build", null, recoveryDir + "/version") : null;
    }

    public static String getRecoveryDir() {
        return recoveryDir;
    }

    /**
     * Maps an Android storage path to the path the recovery sees.
     */
    public static String toRecoveryPath(String path) {
        // The greedy prefix makes the last match win. "/storage/sdcard1/a/b.zip" gives
        // "/internal_sdcard/ext_sd/a/b.zip"; "/mnt/sdcard/x.zip" gives "/internal_sdcard/x.zip" on
        // devices with an internal card and "/sdcard/x.zip" otherwise; a path with no sdcard part
        // gives "".
        String result;
        if (path == null) {
            result = "";
        } else {
            String pathCopy = new String(path);
            Pattern externalPattern = Pattern.compile(".*(sdcard/ext_sd/|sdcard1/)(.*)");
            Pattern sdcardPattern = Pattern.compile(".*sdcard[0]?/(.*)");
            Matcher externalMatcher = externalPattern.matcher(pathCopy);
            if (externalMatcher.find() && externalMatcher.groupCount() > 1) {
                result = "/internal_sdcard/ext_sd/" + externalMatcher.group(2);
            } else {
                Matcher sdcardMatcher = sdcardPattern.matcher(pathCopy);
                result = sdcardMatcher.find()
                        ? internalSdcard ? "/internal_sdcard/" + sdcardMatcher.group(1) : "/sdcard/" + sdcardMatcher.group(1)
                        : "";
            }
        }
        return result;
    }

    /**
     * Same matching as toRecoveryPath but for display: "/mnt/sdcard/ext_sd/a.zip" gives "external
     * SD: a.zip", and a path with no sdcard part is returned unchanged.
     */
    public static String toDisplayPath(String path) {
        String result;
        if (path == null) {
            result = "";
        } else {
            Pattern externalPattern = Pattern.compile(".*(sdcard/ext_sd/|sdcard1/)(.*)");
            Pattern sdcardPattern = Pattern.compile(".*sdcard[0]?/(.*)");
            Matcher externalMatcher = externalPattern.matcher(path);
            if (externalMatcher.find() && externalMatcher.groupCount() > 1) {
                result = new String("external SD: " + externalMatcher.group(2));
            } else {
                Matcher sdcardMatcher = sdcardPattern.matcher(path);
                result = sdcardMatcher.find()
                        ? internalSdcard ? new String("internal SD: " + sdcardMatcher.group(1)) : new String(sdcardMatcher.group(1))
                        : new String(path);
            }
        }
        return result;
    }

    public static boolean checkBusyboxFile() {
        return checkLocalBusybox();
    }

    public static void cleanDownloads() {
        cleanDownloadDir();
    }

    /**
     * Same as clearControlFiles, including the false result when storage is not mounted.
     */
    public static boolean clearControl() {
        return clearControlFiles();
    }

    public static void clearDownload() {
        deleteDownloadedZip();
    }

    /**
     * Flashes the image to the named partition ("recovery" or "boot"); a failure raises the fail count.
     */
    public static boolean flashPartition(String partition, String imagePath) {
        return flashImage(partition, imagePath);
    }

    /**
     * Same value as getDeviceName: the selected codename, not the display name.
     */
    public static String getDeviceCodename() {
        return deviceName;
    }

    public static String getDownloadDir() {
        return recoveryDir;
    }

    public static String getDownloadBuild() {
        return getDownloadedBuild();
    }

    public static String getDownloadVersion() {
        return getDownloadedVersion();
    }

    /**
     * The recovery's own folder on the cache device, while getRecoveryCacheDir returns the cache
     * mount itself.
     */
    public static String getExtCacheDir() {
        return cacheDir;
    }

    public static String getRecoveryCacheDir() {
        return cacheDirectory;
    }

    /**
     * SysInterface.findCacheDevice stores a temporary cache mount here and returns it through
     * getCacheDir().
     */
    public static void setCacheDir(String dir) {
        cacheDir = dir;
    }

    /**
     * Returns the PropSync settings object, not SharedPreferences.
     */
    public static PropSync getPrefs() {
        return getSettings();
    }

    public static String getSdcardPath() {
        return getSdcardRoot();
    }

    public static String getVersionLabel(String version) {
        return formatVersion(version);
    }

    public static boolean hasBackup(String name) {
        return hasCwmBackup(name);
    }

    public static boolean hasExtBuild() {
        return hasBuildNumber();
    }

    public static boolean hasInternalAndSdcard() {
        return hasBothSdcards();
    }

    public static boolean hasSystemLib() {
        return supportsSystemLib();
    }

    public static boolean isDeviceSet() {
        return deviceSelected;
    }

    /**
     * True once a recovery version is known (the default "0000.0.0" means none was found).
     */
    public static boolean isExtRecovery() {
        return !getExtVersion().equals("0000.0.0");
    }

    public static boolean isFlashImagePresent() {
        return checkFlashImage();
    }

    public static boolean isInternalSdcard() {
        return internalSdcard;
    }

    /**
     * Is the installed recovery version the given one or newer.
     */
    public static boolean isNewer(String version) {
        return isVersionCompatible(version);
    }

    /**
     * Delegates to hasDownloadedImage, so a false result also empties the download folder.
     */
    public static boolean isRecoveryPresent() {
        return hasDownloadedImage();
    }

    public static boolean isSdcardMounted() {
        return sdcardMounted;
    }

    public static boolean isToolboxAvailable() {
        return toolboxPresent;
    }

    public static boolean isWimax() {
        return hasWimax();
    }

    /**
     * True once setupDevice has run its one-time detection, so InitTask only reloads the device
     * table instead of detecting again.
     */
    public static boolean isDetectionDone() {
        return initialized;
    }

    /**
     * Returns the cached flag without running the toolbox and root checks again.
     */
    public static boolean isReady() {
        return controlReady;
    }

    public static String toInternalPath(String path) {
        return toRecoveryPath(path);
    }

    /**
     * Hands the thread the download of the given version's zip and starts it.
     */
    public final void submitZip(DownloadThread thread, String version) {
        // The worker starts the thread on "<version>.zip" for the selected codename.
        if (worker == null) {
            worker = new ListingClient(dataPool);
        }
        worker.startDownload(thread, version + ".zip", deviceName);
    }

}
