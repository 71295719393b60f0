package ext.recovery.control;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The application: holds what every screen, service and helper shares (the preferences, the
 * ExtManager and the recovery script being built).
 */
public class DataPool extends Application {

    /**
     * This is set in onCreate, so getInstance returns null before the Application is created.
     */
    private static DataPool instance = null;

    private SharedPreferences preferences;
    private ExtManager extManager = null;
    private RecoveryScript backupScript = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is assigned before AppHelper.setDataPool runs, so getInstance already returns
        // this during that call.
        instance = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        AppHelper.setDataPool(this);
    }

    public static DataPool getInstance() {
        return instance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * Returns the same object as getPreferences.
     */
    public SharedPreferences getPrefs() {
        return preferences;
    }

    /** Sets up the ExtManager (storage, device table, URLs, tools) once. */
    public void init() {
        if (extManager == null) {
            extManager = new ExtManager(this);
        }
    }

    public ExtManager getExtManager() {
        init();
        return extManager;
    }

    /** Loads what a service started on its own needs: the language, the ExtManager and the shell. */
    public void loadSettings() {
        AppHelper.applyLanguage(this);
        init();
        SysInterface.initialize(this);
    }

    /** Reads the device and storage state again. */
    public void refresh() {
        // Unlike init, this always replaces the ExtManager. Callers holding the old one keep their
        // stale copy.
        extManager = new ExtManager(this);
    }

    public boolean isRecoveryReady() {
        return ExtManager.isControlReady();
    }

    public RecoveryScript getBackupScript() {
        // The script is built on first use and kept until setBackupScript replaces it. Passing
        // null makes the next call build a fresh one.
        if (backupScript == null) {
            backupScript = new RecoveryScript(this);
        }
        return backupScript;
    }

    public void setBackupScript(RecoveryScript script) {
        backupScript = script;
    }
}
