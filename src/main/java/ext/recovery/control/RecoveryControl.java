package ext.recovery.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.crittercism.app.Crittercism;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's launcher and main screen.
 * <p>
 * Start: the licence prompt (ControlHelper.checkEula); once it is accepted, stop() goes on: the
 * root shell and the phone's tools (SysInterface), the trial or what's-new prompt, then openMain():
 * the one-time prompts (crash reports, advanced mode, update check at start) and the loading of the
 * device and update data (InitTask, reported to an InitHandler). The screen shows the device, the
 * installed and the newest recovery and the update state, and starts the jobs: install or update
 * the recovery (RecoveryDownloadThread with a ProgressHandler), the recovery actions screen, the
 * device choice, reboot options, the schedule, bug report, about and changelog, the store links, and
 * leaving the app.
 */
public class RecoveryControl extends Activity implements MessageListener, Stoppable, ActionCallback {

    /** Set when the app's files dir lies in a multi-user path. */
    static boolean multiUser = false;
    static boolean sectorEnabled = false;

    /** The main screen now running. */
    static RecoveryControl app = null;
    static DataPool dataPool = null;
    /** The app's preferences; both names hold the same object. */
    static SharedPreferences prefs = null;
    static SharedPreferences preferences = null;
    /** The dialog on screen; dismissDialog and hideDialog close it. */
    static AlertDialog dialog = null;
    static Intent marketIntent = null;
    static Intent appCenterIntent = null;
    /** Starts the crash reporting with the user's choice. */
    static Thread crashReporter = null;
    /** The recovery download and flash now running. */
    static RecoveryDownloadThread downloadThread = null;
    static boolean debugBuild = false;
    /** Set while the recovery screen is to open as soon as the update data has loaded. */
    static boolean autoRetry = false;
    /** Set by the app's version check at start. */
    static boolean appUpdateAvailable = false;
    static boolean controlUpdateAvailable = false;
    /** Set by the download when the checksum of the zip did not match. */
    static boolean confirmRequired = false;
    static boolean crittercismStarted = false;
    static boolean deviceSelected = false;
    /** Set by the download once the recovery was flashed. */
    static boolean done = false;
    static boolean firstStart = true;
    static boolean running = false;
    /** A reload of the update data waits for the running one. */
    static boolean pendingRefresh = false;
    /** The prompt about waiting work is on screen / is to be shown. */
    static boolean promptShown = false;
    static boolean promptPending = false;
    /** The user chose to load the data again although work is waiting. */
    static boolean startConfirmed = false;
    /** Retries of the running download (ProgressHandler). */
    static int retryCount = 0;
    /** The screen in front (BugReport sets 0). */
    static int currentScreen = 0;
    /** A bug report the user has still to send. */
    static int pendingBugReport = 0;

    private static final int REQUEST_RECOVERY = 1;
    private static boolean busy = false;
    private static boolean rebootPending = false;
    private static boolean updateShown = false;
    /** What the end of a download runs when the recovery was not flashed. */
    private static Runnable finishAction = null;

    Activity activity;
    Context context;
    ExtManager extManager;
    /** Crash reporting is turned on whatever the user chose. */
    boolean forceCrashReporting = false;
    /** After loading the data: show the installer / start the download. */
    boolean pendingDownload = false;
    boolean pendingInstall = false;
    ProgressDialog progressDialog = null;
    /** The build the download fetches; null for the newest. */
    String downloadVersion = null;

    private InitTask initTask = null;
    private InitHandler initHandler = null;
    private PeriodicCheckThread checkThread = null;
    private boolean restarting = false;
    private boolean deviceListAtStart = false;
    /** The models ticked in the device selection dialog; index 0 is the don't-ask option. */
    private boolean[] modelChecks = null;
    private ArrayList modelCodenames = null;
    /** The one-time prompt on screen: its preference and the value it gets when left unanswered. */
    private String promptKey = null;
    private boolean promptDefault = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so the static helpers reach this instance from the start. onDestroy clears it
        // only if it still points here.
        app = this;
        activity = this;
        context = this;
        running = true;
        dataPool = (DataPool) getApplication();
        prefs = dataPool.getPreferences();
        preferences = prefs;
        AppHelper.setDataPool(dataPool);
        AppHelper.applyLanguage(this);
        // True for debuggable builds only.
        debugBuild = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        appCenterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + getPackageName()));

        setContentView(R.layout.mainscreen_main);
        View.OnClickListener buttons = new View.OnClickListener() {
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.mainscreen_install) {
                    // With the device and update data loaded, the installer opens at once.
                    // Otherwise the download waits for the data to load.
                    if (extManager != null && extManager.isLoaded() && ExtManager.isDataLoaded()) {
                        showInstaller();
                    } else {
                        setDownloadPending(true);
                        startInstallFlow();
                    }
                } else if (id == R.id.mainscreen_recovery) {
                    new CheckUpdateRunnable(RecoveryControl.this).run();
                } else if (id == R.id.mainscreen_select_device) {
                    showControl();
                } else if (id == R.id.mainscreen_reboot) {
                    new RebootOptionsDialog(RecoveryControl.this).show();
                } else if (id == R.id.mainscreen_schedule) {
                    new SaveAndOpenScheduleSettings(RecoveryControl.this).run();
                } else if (id == R.id.mainscreen_bugreport) {
                    new BugReportRunnable(RecoveryControl.this).run();
                } else if (id == R.id.mainscreen_about) {
                    startActivity(new Intent(RecoveryControl.this, About.class));
                } else if (id == R.id.mainscreen_changelog) {
                    new ChangelogRunnable(RecoveryControl.this).run();
                } else if (id == R.id.mainscreen_exit) {
                    confirmExit();
                }
            }
        };
        findViewById(R.id.mainscreen_install).setOnClickListener(buttons);
        findViewById(R.id.mainscreen_recovery).setOnClickListener(buttons);
        findViewById(R.id.mainscreen_select_device).setOnClickListener(buttons);
        findViewById(R.id.mainscreen_reboot).setOnClickListener(buttons);
        findViewById(R.id.mainscreen_schedule).setOnClickListener(buttons);
        findViewById(R.id.mainscreen_bugreport).setOnClickListener(buttons);
        findViewById(R.id.mainscreen_about).setOnClickListener(buttons);
        findViewById(R.id.mainscreen_changelog).setOnClickListener(buttons);
        findViewById(R.id.mainscreen_exit).setOnClickListener(buttons);
        findViewById(R.id.mainscreen_market).setOnClickListener(new MarketLinkClick(this));
        findViewById(R.id.mainscreen_appcenter).setOnClickListener(new AppCenterClick(this));

        // Without an accepted licence, the start stops here.
        if (ControlHelper.checkEula(this)) {
            stop();
        }
    }

    /**
     * The licence is accepted (at once, or by PrefsConfirmListener): the start goes on.
     */
    public void stop() {
        extManager = dataPool.getExtManager();
        SysInterface.checkBinaries();
        SysInterface.initialize(dataPool);
        // The thread is always created. It is started here only when the crash reporting prompt
        // has already been answered.
        crashReporter = new Thread() {
            public void run() {
                startCrittercism(preferences.getBoolean("app_use_crash_reporting", true));
            }
        };
        if (prefs.contains("app_use_crash_reporting")) {
            crashReporter.start();
        }
        refreshViews();

        // The trial prompt cannot be cancelled, so only its buttons go on.
        if (!Helper.getEvalValue()) {
            dialog = new AlertDialog.Builder(this).setMessage(getString(R.string.mainscreen_trial))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.mainscreen_start_trial), new StartTrialClickListener(this))
                    .setNegativeButton(getString(R.string.app_close), new FinishClickListener2(this))
                    .show();
        } else if (!prefs.getBoolean(AppHelper.getVersionCode(dataPool), false)) {
            // Keyed by the version code, so each new version shows its text again until that key
            // is true.
            dialog = ControlHelper.createPositiveDialog(this, getString(R.string.mainscreen_whats_new),
                    new MarkSeenRunnable(this));
            dialog.show();
        } else {
            openMain();
        }
    }

    /**
     * After the trial or what's-new prompt: the one-time prompts, one after the other, then the
     * loading of the data.
     */
    void openMain() {
        firstStart = false;
        refreshViews();
        // With no prompt left, loading starts at once. Otherwise promptDone starts it after the
        // last prompt.
        if (!showNextPrompt()) {
            begin();
        }
    }

    /**
     * The sdcard install's welcome text; its OK goes on to the main screen.
     */
    static void openWelcome(RecoveryControl control) {
        control.dismissDialog();
        dialog = ControlHelper.createPositiveDialog(control, control.getString(R.string.mainscreen_welcome),
                new MarkSeenRunnable(control));
        dialog.show();
    }

    private final DialogInterface.OnDismissListener promptDone = new DialogInterface.OnDismissListener() {
        public void onDismiss(DialogInterface d) {
            if (promptKey == null) {
                // the screen is closing
                return;
            }
            // A prompt left without an answer stores its default, so it is not asked again.
            if (!prefs.contains(promptKey)) {
                prefs.edit().putBoolean(promptKey, promptDefault).commit();
            }
            promptKey = null;
            // Prompts come one per dismiss, in the order given in showNextPrompt.
            if (!showNextPrompt()) {
                begin();
            }
        }
    };

    /**
     * Shows the first one-time prompt not answered yet; false when there is none.
     */
    private boolean showNextPrompt() {
        // The order is crash reporting, advanced mode, then the update check at start. Each prompt
        // is asked until its key exists.
        if (!prefs.contains("app_use_crash_reporting")) {
            CheckBox box = new CheckBox(this);
            box.setText(getString(R.string.pref_crash_reporting_title));
            box.setChecked(true);
            box.setOnCheckedChangeListener(new CrashReportingListener(this));
            dialog = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.ext_crittercism_tos) + "\n" + getString(R.string.ext_crittercism_info)
                            + "\n" + getString(R.string.ext_crittercism_ps))
                    .setView(box).setCancelable(false)
                    .setPositiveButton(getString(R.string.pref_control_ok), new CrashReportingOkClickListener(this)).create();
            promptKey = "app_use_crash_reporting";
            // The box starts checked, so the default for no answer is true as well.
            promptDefault = true;
        } else if (!prefs.contains("app_use_advanced_mode")) {
            dialog = ControlHelper.createConfirmDialog(this, getString(R.string.mainscreen_advanced_prompt),
                    new EnableAdvancedMode(this), new RefreshOnly(this));
            promptKey = "app_use_advanced_mode";
            promptDefault = false;
        } else if (!prefs.contains("app_start_check_updates")) {
            dialog = ControlHelper.createConfirmDialog(this, getString(R.string.mainscreen_update_check_prompt),
                    new RefreshOnly(this), new DisableUpdateCheck(this));
            promptKey = "app_start_check_updates";
            promptDefault = true;
        } else {
            return false;
        }
        // Each prompt hands over to the next one through promptDone.
        dialog.setOnDismissListener(promptDone);
        dialog.show();
        return true;
    }

    /** Loads the data at start unless the user turned that off. */
    private void begin() {
        if (prefs.getBoolean("app_start_check_updates", true)) {
            start();
        } else {
            syncStatus(this);
        }
    }

    /**
     * Loads the device and update data (InitTask, InitHandler); while offline a PeriodicCheckThread
     * waits for the connection. Work waiting for the data is asked about first, unless the user
     * confirmed the start (RecoveryStartTask).
     */
    void start() {
        // A start with work waiting asks first. promptPending records that a start was asked for
        // while the prompt is up.
        if (!startConfirmed && (pendingRefresh || pendingInstall || pendingDownload)) {
            promptPending = true;
            // The prompt is shown only once, until clearPending resets promptShown.
            if (!promptShown) {
                promptShown = true;
                dismissDialog();
                dialog = new AlertDialog.Builder(this).setMessage(getString(R.string.mainscreen_resume_prompt))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.mainscreen_resume),
                                new RunnableClickListener(new RecoveryResumeTask(this)))
                        .setNeutralButton(getString(R.string.mainscreen_start_again),
                                new RunnableClickListener(new RecoveryStartTask(this)))
                        .setNegativeButton(getString(R.string.mainscreen_drop),
                                new RunnableClickListener(new RecoveryResetTask(this)))
                        .show();
            }
            return;
        }
        // The confirmation covers this one start only; the next plain start asks again.
        startConfirmed = false;
        if (initTask != null) {
            // The old load is stopped and its queued messages dropped, so only the new handler's
            // results reach the screen.
            initTask.cancel();
            initHandler.removeCallbacksAndMessages(null);
        }
        initHandler = new InitHandler(this);
        initTask = new InitTask(this, initHandler, activity);
        initTask.start();
        // At most one offline watcher runs, and only when there is no connection. It reports to
        // its own InitHandler.
        if (checkThread == null && !isConnected(this)) {
            checkThread = new PeriodicCheckThread();
            checkThread.attach(new InitHandler(this), activity);
            checkThread.start();
        }
    }

    /** Loads the data again for what is waiting for it (InitHandler carries on with it). */
    void startInstallFlow() {
        startConfirmed = true;
        start();
    }

    /** Loads the data again; while a load runs, the reload waits. */
    void refresh() {
        // A reload during a load is only flagged; the running load is left to finish.
        if (initTask != null && initTask.isAlive()) {
            pendingRefresh = true;
            return;
        }
        extManager.reset();
        startInstallFlow();
    }

    void reloadWithWrite() {
        saveSettings();
        refresh();
    }

    /** Writes the app's recovery settings to the recovery's 4ext.prop. */
    void saveSettings() {
        ExtManager.getSettings().savePrefsToProp();
    }

    /** Starts the main screen afresh. */
    void restart() {
        // Set before finish, so onDestroy does not start Finisher.
        restarting = true;
        finish();
        startActivity(new Intent(this, RecoveryControl.class));
    }

    /** Drops the work waiting for the data. */
    void reset() {
        pendingRefresh = false;
        autoRetry = false;
        setInstallPending(false);
        setDownloadPending(false);
        refreshViews();
    }

    void clearPending() {
        dismissDialog();
        reset();
        // Unlike reset, this also lets the waiting-work prompt appear again.
        promptShown = false;
        promptPending = false;
    }

    void setDownloadPending(boolean pending) {
        pendingDownload = pending;
    }

    void setInstallPending(boolean pending) {
        pendingInstall = pending;
    }

    static void setDownloading(RecoveryControl control, boolean pending) {
        control.setDownloadPending(pending);
    }

    static void setInstalling(RecoveryControl control, boolean pending) {
        control.setInstallPending(pending);
    }

    /** Runs the action, or with none, the waiting install. */
    static void runAction(RecoveryControl control, Runnable action) {
        if (action != null) {
            action.run();
        } else {
            control.install();
        }
    }

    ExtManager getManager() {
        return extManager;
    }

    static boolean isConnected(RecoveryControl control) {
        // The control argument is not used.
        return AppHelper.isNetworkAvailable(null, dataPool);
    }

    /**
     * Shows the state; once the connection is back after an offline start, loads the data; once the
     * data is there, carries out what a notification asked for.
     */
    static void syncStatus(RecoveryControl control) {
        control.refreshViews();
        if (control.checkThread != null && isConnected(control) && !ExtManager.isDataLoaded()) {
            // Cleared first, so the load after coming back online runs only once.
            control.checkThread = null;
            control.startInstallFlow();
        }
        Intent intent = control.getIntent();
        // Notification extras are acted on only once the data has loaded; executeExternalAction
        // removes them.
        if (ExtManager.isDataLoaded() && intent != null && (intent.getBooleanExtra("news_available", false)
                || intent.getBooleanExtra("update_available", false))) {
            new ExternalActionTask(control).run();
        }
    }

    /** What the notification that opened the app asked for: the news, or the new build. */
    void executeExternalAction() {
        Intent intent = getIntent();
        if (intent.getBooleanExtra("news_available", false)) {
            // Removed before acting, so a later syncStatus does not repeat it.
            intent.removeExtra("news_available");
            HashMap item = ExtManager.getNews(prefs.getInt("newsversion", 0));
            if (item != null) {
                // The version is stored before the dialog shows. A "version" that is not a number
                // throws NumberFormatException here.
                prefs.edit().putInt("newsversion", Integer.parseInt((String) item.get("version"))).commit();
                dialog = ControlHelper.createPositiveDialog(this, item.get("name") + "\n\n" + item.get("body"),
                        new RefreshOnly(this));
                dialog.show();
            }
        } else if (intent.getBooleanExtra("update_available", false)) {
            intent.removeExtra("update_available");
            showInstaller();
        }
    }

    void refreshView() {
        refreshViews();
    }

    /** Device, installed and newest recovery, update state. */
    void refreshViews() {
        TextView device = (TextView) findViewById(R.id.mainscreen_device);
        // Null when the main layout is not set; nothing is updated in that case.
        if (device == null) {
            return;
        }
        String name = null;
        if (extManager != null && ExtManager.getDeviceCodename() != null) {
            name = ExtManager.getDeviceDisplayName(ExtManager.getDeviceCodename());
            // With no display name, the codename is shown.
            if (name == null) {
                name = ExtManager.getDeviceCodename();
            }
        }
        device.setText(getString(R.string.mainscreen_device_label,
                name != null ? name : getString(R.string.mainscreen_device_none)));
        TextView installed = (TextView) findViewById(R.id.mainscreen_installed);
        if (ExtManager.isExtRecovery()) {
            installed.setText(getString(R.string.mainscreen_installed_label,
                    versionText(ExtManager.getExtVersion(), ExtManager.getExtBuild())));
        } else {
            installed.setText(getString(R.string.hm_extension_version_not_found));
        }
        // Counts as loaded only with the manager, the data and the ng builds list. An empty list
        // shows the newest version as unknown.
        boolean loaded = extManager != null && extManager.isLoaded() && ExtManager.isDataLoaded()
                && ExtManager.getNgBuilds() != null;
        ((TextView) findViewById(R.id.mainscreen_newest)).setText(getString(R.string.mainscreen_newest_label,
                loaded && !ExtManager.getNgBuilds().isEmpty() ? versionText(ExtManager.getLatestBuild("ng"), null)
                        : getString(R.string.mainscreen_unknown)));

        String state;
        if (loaded) {
            int ng = extManager.getUpdateStatus("ng");
            if (ng == 2) {
                state = getString(R.string.ng_old);
            } else if (ng != 0) {
                state = getString(R.string.ng_new);
            } else if (extManager.getUpdateStatus("testing") != 0 && prefs.getInt("app_updates_check_repo", 0) == 0) {
                state = getString(R.string.ng_testing);
            } else {
                state = getString(R.string.ng_up_to_date);
            }
        } else if (initTask != null && initTask.isAlive()) {
            state = getString(R.string.init_working);
        } else if (!isConnected(this)) {
            state = getString(R.string.warning);
        } else {
            state = getString(R.string.ng_none);
        }
        if (appUpdateAvailable || controlUpdateAvailable) {
            state += "\n" + getString(R.string.mainscreen_app_update);
        }
        ((TextView) findViewById(R.id.mainscreen_state)).setText(state);

        CheckBox advanced = (CheckBox) findViewById(R.id.mainscreen_advanced);
        // Detached first, so setting the box from the preference does not run
        // AdvancedModeToggleListener.
        advanced.setOnCheckedChangeListener(null);
        advanced.setChecked(prefs.getBoolean("app_use_advanced_mode", false));
        advanced.setOnCheckedChangeListener(new AdvancedModeToggleListener(this));
        findViewById(R.id.mainscreen_install).setEnabled(!busy);
    }

    private String versionText(String version, String build) {
        String text = ExtManager.formatVersion(version);
        // A null or empty format falls back to the raw version.
        if (text == null || text.length() == 0) {
            text = version;
        }
        // A build of "0" or null is left out. For example, version "2" with build "0" shows only
        // the version text.
        if (build != null && !build.equals("0")) {
            text = getString(R.string.mainscreen_version_build, text, build);
        }
        return text;
    }

    /** The app itself has an update: the state line tells it, and the store is offered once. */
    void showUpdate() {
        refreshViews();
        // Static, so the store is offered only once per process.
        if (!updateShown) {
            updateShown = true;
            dismissDialog();
            dialog = ControlHelper.createConfirmDialog(this, getString(R.string.mainscreen_app_update_prompt),
                    new MarketLauncher(this), new RefreshOnly(this));
            dialog.show();
        }
    }

    /**
     * True when the device is not known, after asking the user for it.
     */
    boolean checkDevice() {
        if (ExtManager.isDeviceSet()) {
            return false;
        }
        showDeviceList(true);
        return true;
    }

    /**
     * The load stopped because the device is not known: the user picks it.
     */
    static void cancelDownload(RecoveryControl control) {
        control.dismissProgress();
        if (control.initTask != null) {
            control.initTask.cancel();
        }
        syncStatus(control);
        control.checkDevice();
    }

    /** The device choice of the main screen. */
    void showControl() {
        showDeviceList(false);
    }

    /**
     * The device list (layout device_selection). At start (device not detected) it fills
     * deviceselectionmain for DeviceRadioClickListener, from the main screen dialog_radio_group
     * for DeviceSelectListener.
     */
    private void showDeviceList(boolean atStart) {
        deviceListAtStart = atStart;
        dismissDialog();
        // Without the device table, a toast is shown and no list opens.
        if (!ExtManager.loadDeviceData()) {
            showWarning(getString(R.string.connect_error));
            return;
        }
        ArrayList names = ExtManager.getDeviceNames();
        ArrayList codenames = ExtManager.getDeviceCodenames();
        View view = getLayoutInflater().inflate(R.layout.device_selection, null);
        // The layout holds both groups, and only one of them is filled.
        RadioGroup group = (RadioGroup) view.findViewById(atStart ? R.id.deviceselectionmain : R.id.dialog_radio_group);
        for (int i = 0; i < names.size(); i++) {
            RadioButton button = new RadioButton(this);
            button.setText((String) names.get(i));
            group.addView(button);
            // Names and codenames are parallel lists: index i in one matches index i in the other.
            if (codenames.get(i).equals(ExtManager.getDeviceCodename())) {
                button.setChecked(true);
            }
        }
        // Not cancelable, so the user leaves through one of the buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(view).setCancelable(false);
        if (atStart) {
            builder.setPositiveButton(getString(R.string.pref_control_ok), new DeviceRadioClickListener(this, view, codenames));
        } else {
            builder.setPositiveButton(getString(R.string.pref_control_ok), new DeviceSelectListener(this, view, codenames));
        }
        builder.setNeutralButton(getString(R.string.mainscreen_refresh_list), new ControlHolder(this));
        builder.setNegativeButton(getString(R.string.mainscreen_detect), new DeviceDeselectClickListener(this));
        dialog = builder.show();
    }

    /** Fetches the device table again and shows the list again. */
    static void reloadDevices(RecoveryControl control) {
        ExtManager.syncDeviceData();
        // The list reopens in the same mode it was last shown in.
        control.showDeviceList(control.deviceListAtStart);
    }

    /** A device was picked in the list shown at start: the data is loaded for it. */
    void applyDevice() {
        refreshViews();
        startInstallFlow();
    }

    /** A device was picked on the main screen: its data is loaded. */
    void loadDevice() {
        extManager.reset();
        startInstallFlow();
    }

    /** The picked device is dropped and detected again. */
    void resetDevice() {
        ExtManager.clearDevice();
        extManager.reset();
        refreshViews();
        startInstallFlow();
    }

    /** The device models to tick before a download; index 0 is the don't-ask option. */
    private CharSequence[] modelItems() {
        if (!ExtManager.loadDeviceData()) {
            return null;
        }
        ArrayList names = ExtManager.getDeviceNames();
        modelCodenames = ExtManager.getDeviceCodenames();
        // One slot more than there are names, for the don't-ask option at 0. For example, 3 names
        // give 4 items, and item 2 is codename 1.
        CharSequence[] items = new CharSequence[names.size() + 1];
        items[0] = getString(R.string.mainscreen_dont_ask);
        modelChecks = new boolean[items.length];
        // Ticked when the user has already turned the question off.
        modelChecks[0] = !prefs.getBoolean("app_ask_internet", true);
        for (int i = 0; i < names.size(); i++) {
            items[i + 1] = (String) names.get(i);
            modelChecks[i + 1] = modelCodenames.get(i).equals(ExtManager.getDeviceCodename());
        }
        return items;
    }

    /** The device model is asked for before the download is tried again. */
    void showDeviceDialog() {
        CharSequence[] items = modelItems();
        if (items == null) {
            showWarning(getString(R.string.connect_error));
            return;
        }
        new DeviceSelectionDialogTask(this, items, modelChecks).run();
    }

    /** The update starts at once, or after the device model was picked. */
    static void startUpdate(RecoveryControl control) {
        if (ExtManager.isDeviceSet()) {
            control.startDownload();
            return;
        }
        CharSequence[] items = control.modelItems();
        if (items == null) {
            control.showWarning(control.getString(R.string.connect_error));
            return;
        }
        // Posted to the UI thread, because this may run on a worker.
        control.runOnUiThread(new AltDeviceSelectionDialogTask(control, items, control.modelChecks));
    }

    /**
     * The install or update of the recovery: the newest build, downloaded and flashed after the
     * user says so (InternetPermissionClickListener), or the build browser.
     */
    void showInstaller() {
        // Each opening of the installer starts the retries from zero.
        retryCount = 0;
        // Set on each opening. The end of the download runs it when the recovery was not flashed.
        finishAction = new Runnable() {
            public void run() {
                dialog = new AlertDialog.Builder(activity).setMessage(getString(R.string.download_flash_not_ok))
                        .setPositiveButton(getString(R.string.retry), new RecoveryRetryClickListener(RecoveryControl.this))
                        .setNeutralButton(getString(R.string.mainscreen_builds), new UpdateRootClickListener(RecoveryControl.this))
                        .setNegativeButton(getString(R.string.cancel), new FlashFailedCancelClickListener(RecoveryControl.this))
                        .show();
            }
        };
        dismissDialog();
        // A one-element array shared with the listeners, so the don't-ask tick reaches the
        // download button.
        boolean[] checked = new boolean[1];
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(getString(R.string.mainscreen_install_title,
                versionText(ExtManager.getLatestBuild("ng"), null)));
        // The don't-ask box appears only while the question is still on.
        if (prefs.getBoolean("app_ask_internet", true)) {
            builder.setMultiChoiceItems(new CharSequence[] { getString(R.string.mainscreen_dont_ask) }, checked,
                    new InternetMultiChoiceListener(this, checked));
        }
        builder.setPositiveButton(getString(R.string.download), new InternetPermissionClickListener(this, checked));
        builder.setNeutralButton(getString(R.string.mainscreen_builds), new UpdateRootClickListener(this));
        builder.setNegativeButton(getString(R.string.cancel), new CancelDismissClickListener(this));
        dialog = builder.show();
    }

    void install() {
        startDownload();
    }

    /**
     * The download after the device dialog: a ticked model becomes the device; without the data
     * for it, the data is loaded first.
     */
    void startDownload() {
        if (modelChecks != null) {
            // Starts at 1 because index 0 is the don't-ask option. The first ticked model wins.
            for (int i = 1; i < modelChecks.length; i++) {
                if (modelChecks[i]) {
                    // The manager is reset only when the device actually changes.
                    if (!modelCodenames.get(i - 1).equals(ExtManager.getDeviceCodename())) {
                        ExtManager.setDevice((String) modelCodenames.get(i - 1));
                        extManager.reset();
                    }
                    deviceSelected = true;
                    break;
                }
            }
            // Dropped, so a later download does not reuse these ticks.
            modelChecks = null;
        }
        // Without the data, the download waits on pendingInstall until a load has run.
        if (!extManager.isLoaded() || !ExtManager.isDataLoaded()) {
            setInstallPending(true);
            startInstallFlow();
            return;
        }
        download(null);
    }

    /** Downloads and flashes the build (null: the newest). */
    void download(String version) {
        // Kept for retryConnect, which repeats the same build.
        downloadVersion = version;
        downloadThread = new RecoveryDownloadThread(this, new ProgressHandler(this), activity);
        downloadThread.start();
    }

    /** The same download once more (ProgressHandler's retries). */
    void retryConnect() {
        download(downloadVersion);
    }

    static Runnable getFinishAction() {
        return finishAction;
    }

    static Thread getWorker() {
        return downloadThread;
    }

    /** The download has ended or was cancelled. */
    static void cancelWork(RecoveryControl control) {
        downloadThread = null;
        setBusy(control, false);
    }

    /** The recovery was flashed. */
    void showDone() {
        // Busy is cleared before the views refresh, so install is enabled again.
        cancelWork(this);
        syncStatus(this);
        dismissDialog();
        dialog = ControlHelper.createPositiveDialog(this, getString(R.string.flash_success), new RefreshTask(this));
        dialog.show();
    }

    static void showConfirm(RecoveryControl control, String text, Runnable action) {
        control.dismissDialog();
        dialog = ControlHelper.createConfirmDialog(control, text, action, new RefreshOnly(control));
        dialog.show();
    }

    /** While busy (a download runs) the install control is off. */
    static void setBusy(boolean state) {
        // This variant does not refresh the views; the next refreshViews shows the change.
        busy = state;
    }

    static void setBusy(RecoveryControl control, boolean state) {
        busy = state;
        control.refreshView();
    }

    /** The build browser was opened: a reboot into the new recovery is offered on return. */
    static void setRebootPending(boolean pending) {
        rebootPending = pending;
    }

    /** Opens the recovery actions screen. */
    void openRecovery() {
        startActivityForResult(new Intent(this, Recovery.class), REQUEST_RECOVERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is a view id and the result codes are resource ids; BugReport has to
        // use the same values.
        if (requestCode == R.id.bugreport) {
            // Any other result keeps the report pending and offers to open it again.
            if (resultCode == R.string.bugreport_sent_result || resultCode == RESULT_OK) {
                pendingBugReport = 0;
            } else {
                pendingBugReport = 1;
                dismissDialog();
                dialog = ControlHelper.createConfirmDialog(this, getString(R.string.mainscreen_report_not_sent),
                        new OpenBugReport(this), new RefreshOnly(this));
                dialog.show();
            }
        } else if (requestCode == REQUEST_RECOVERY) {
            // The result codes are resource integers, and Recovery has to return them unchanged.
            if (resultCode == R.integer.aro_ext_boot_done || resultCode == R.integer.aro_ext_return_recovery) {
                // the boot image is flashed, or the user asked for the recovery: reboot into it
                AppHelper.startReboot(this, "reboot_recovery");
            } else if (resultCode == R.integer.aro_ext_wipe_done || (resultCode == R.integer.aro_ext_return
                    && data != null && data.getBooleanExtra("script_written", false))) {
                // the actions are queued; the user reboots by hand
                dismissDialog();
                // Reached for aro_ext_return only when the script was written; otherwise no
                // message shows.
                dialog = ControlHelper.createPositiveDialog(this, getString(R.string.message_done), new RefreshTask(this));
                dialog.show();
            }
            // Runs for every result of the actions screen, cancel included.
            syncStatus(this);
        }
    }

    /**
     * A reboot option's text from RebootOptionsDialog (layout reboot_options) → the reboot.
     */
    void reboot(String choice) {
        String mode = null;
        // Matched by the shown text, so these strings must equal the dialog's labels. Unknown text
        // only closes the dialog.
        if (choice.equals(getString(R.string.reboot_option_recovery))) {
            mode = "reboot_recovery";
        } else if (choice.equals(getString(R.string.reboot_option_bootloader))) {
            mode = "reboot_bootloader";
        } else if (choice.equals(getString(R.string.reboot_option_reboot))) {
            mode = "reboot";
        } else if (choice.equals(getString(R.string.reboot_option_hot))) {
            mode = "reboot_hot";
        } else if (choice.equals(getString(R.string.reboot_option_power_off))) {
            mode = "power_off";
        }
        // The dialog is closed before the reboot starts.
        execute();
        if (mode != null) {
            AppHelper.startReboot(this, mode);
        }
    }

    private void confirmExit() {
        dismissDialog();
        dialog = new AlertDialog.Builder(this).setMessage(getString(R.string.mainscreen_exit_prompt))
                .setPositiveButton(getString(R.string.pref_control_yes), new ExitConfirmClickListener(this))
                .setNegativeButton(getString(R.string.pref_control_no), new ExitDeclineClickListener(this))
                .show();
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /** The crash reporting starts, on or off as given. */
    static void startCrittercism(boolean enabled) {
        crittercismStarted = true;
        // The opt-out flag is the inverse of the user's choice.
        Crittercism.setOptOutStatus(!enabled);
    }

    void enableCrashReporting() {
        prefs.edit().putBoolean("app_use_crash_reporting", true).commit();
        Crittercism.setOptOutStatus(false);
    }

    public void showMessage(String message) {
        showMessage(message, Toast.LENGTH_LONG);
    }

    void showMessage(String message, int duration) {
        Toast.makeText(this, message, duration).show();
    }

    void showWarning(String message) {
        showMessage(message, Toast.LENGTH_LONG);
    }

    void showError(String message) {
        dismissDialog();
        dialog = ControlHelper.showMessageDialog(this, message);
    }

    void dismissDialog() {
        if (dialog != null) {
            // dismiss can throw when its window is already gone; the field is cleared either way.
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog = null;
        }
    }

    void hideDialog() {
        dismissDialog();
    }

    void dismissProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }

    /** A dialog's callback (reboot options, message dialogs): it closes. */
    public void execute() {
        dismissDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaced so that getIntent returns the new notification's extras.
        setIntent(intent);
        // extManager stays null until stop has run, that is, before the licence is accepted.
        if (extManager != null) {
            syncStatus(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (extManager != null) {
            refreshViews();
        }
        if (rebootPending) {
            // Cleared first, so the options show only once.
            rebootPending = false;
            new RebootOptionsDialog(this).show();
        }
    }

    @Override
    protected void onDestroy() {
        running = false;
        // Cleared before the dialog is dismissed, so promptDone neither stores a default nor opens
        // the next prompt.
        promptKey = null;
        dismissDialog();
        dismissProgress();
        // A newer instance may already have taken app.
        if (app == this) {
            app = null;
        }
        if (isFinishing() && !restarting) {
            // leaving the app: the root shell is closed and the process ends
            startActivity(new Intent(this, Finisher.class));
        }
        super.onDestroy();
    }
}
