/*
 * Shows a bug report form and sends it together with device diagnostics. The send button's
 * listener gets this activity, and the static helpers take the activity as an argument. sendReport
 * checks the email field, gathers name/value pairs and hands them to SendReportTask.
 * showSendSuccess and showSendFailure close any progress dialog and show a result dialog. Both
 * dialogs sit in static fields that the lifecycle callbacks show again, hide and clear.
 */
package ext.recovery.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class BugReport extends Activity implements AlertOwner {

    /**
     * These are bound in onCreate, and sendReport reads them through the activity it is given.
     */
    EditText actionInput = null;

    EditText descInput = null;
    EditText emailInput = null;
    String packageName;
    DataPool dataPool = null;
    /**
     * These are static, so one dialog of each kind is shared by every instance in the process.
     */
    static ProgressDialog progressDialog;
    static AlertDialog alertDialog;

    /**
     * Closes the progress dialog first so only the result is visible. The message joins two
     * strings with a newline. Storing the dialog in alertDialog lets onResume and onCreate show it
     * again.
     */
    static void showSendSuccess(BugReport report) {
        dismissProgress();
        ExitRunnable listener = new ExitRunnable(report);
        alertDialog = ControlHelper.createPositiveDialog(report,
                report.getString(R.string.reports_bug_mail_send_success) + "\n" + report.getString(R.string.my_email),
                listener);

        alertDialog.show();
    }

    /**
     * Works like showSendFailure's counterpart above, but shows a plain message dialog with the
     * failure text.
     */
    final void showSendFailure() {
        dismissProgress();
        alertDialog = ControlHelper.showMessageDialog(this, getString(R.string.reports_bug_mail_send_fail));

        alertDialog.show();
    }

    /**
     * The runnable's run() is called directly, so it executes on the calling thread.
     */
    static void runReport(BugReport report) {
        new ConfirmSendRunnable(report).run();
    }

    /**
     * Nulling the field makes a second call do nothing, and it stops onResume and onCreate from
     * showing the dialog again.
     */
    static void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    // Collects the form input and device diagnostics, then sends them in the background.
    static void sendReport(BugReport report) {
        // This stays null unless the package lookup succeeds; in that case the "class" pair is
        // left out.
        String appPackage = null;
        // An address shorter than two characters, such as "a", gets a message dialog and nothing
        // is sent; "ab" passes.
        if (report.emailInput.getText().toString().length() < 2) {
            alertDialog = ControlHelper.showMessageDialog(report, report.getString(R.string.reports_bug_mail_must_input_data));
            alertDialog.show();
        } else {
            String recoveryLog;
            // The recovery log is read only when the box is ticked and fetchLastLog returns true.
            // The temporary last_log copy is then deleted whether or not it was read.
            if (((CheckBox) report.findViewById(R.id.report_attachRecoveryLog)).isChecked()) {
                if (SysInterface.fetchLastLog()) {
                    recoveryLog = FileHelper.readFileText(EnvInfo.getTmpDir() + "/last_log");
                } else {
                    recoveryLog = null;
                }
                File lastLog = new File(EnvInfo.getTmpDir() + "/last_log");
                if (lastLog.exists()) {
                    lastLog.delete();
                }
            } else {
                recoveryLog = null;
            }
            List<BasicNameValuePair> list = new ArrayList<>(1);
            try {
                list.add(new BasicNameValuePair("bug_action", report.actionInput.getText().toString()));
                list.add(new BasicNameValuePair("bug_desc", report.descInput.getText().toString()));
                list.add(new BasicNameValuePair("email", report.emailInput.getText().toString()));
                // The version fields are set inside the try. If the lookup throws, versionName is
                // null and "undetected" is sent.
                String versionCode = null;
                String versionName;
                try {
                    versionName = report.getPackageManager().getPackageInfo(report.getPackageName(), 0).versionName;
                    versionCode = String.valueOf(report.getPackageManager().getPackageInfo(report.getPackageName(), 0).versionCode);
                    appPackage = report.getPackageName();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    versionName = null;
                }
                // For example, versionCode 12 and versionName "1.2" give "12, apk_version_name:
                // 1.2".
                if (versionName != null && versionCode != null) {
                    list.add(new BasicNameValuePair("apk_version", versionCode + ", apk_version_name: " + versionName));
                } else {
                    list.add(new BasicNameValuePair("apk_version", "undetected"));
                }
                if (appPackage != null) {
                    list.add(new BasicNameValuePair("class", appPackage));
                }
                SharedPreferences preferences = report.dataPool.getPrefs();
                // Both preference reads default to false when the key is missing.
                String advancedMode = String.valueOf(preferences.getBoolean("app_use_advanced_mode", false));
                String extVersion = EnvInfo.getVersion();
                // A missing version is sent as the literal text "null", whereas real_cache_root
                // and cache_not_mounted are simply left out when null.
                if (extVersion != null) {
                    list.add(new BasicNameValuePair("ext_version", extVersion));
                } else {
                    list.add(new BasicNameValuePair("ext_version", "null"));
                }
                list.add(new BasicNameValuePair("advmode_on", advancedMode));
                list.add(new BasicNameValuePair("root_traditional", String.valueOf(SysInterface.isRootTraditional())));
                list.add(new BasicNameValuePair("edition", report.getString(R.string.edition)));
                report.dataPool.refresh();
                list.add(new BasicNameValuePair("device_name", EnvInfo.getDeviceName()));
                list.add(new BasicNameValuePair("boxes_setup", String.valueOf(SysInterface.isBoxesSetup())));
                list.add(new BasicNameValuePair("package_path", EnvInfo.getPackagePath()));
                list.add(new BasicNameValuePair("app_external", String.valueOf(EnvInfo.isAppExternal())));
                list.add(new BasicNameValuePair("app_use_slow_reboot",
                        String.valueOf(preferences.getBoolean("app_use_slow_reboot", false))));
                String cacheRoot = EnvInfo.getRealCacheRoot();
                if (cacheRoot != null) {
                    list.add(new BasicNameValuePair("real_cache_root", cacheRoot));
                }
                list.add(new BasicNameValuePair("flash_fail_count", String.valueOf(EnvInfo.getFlashFailCount())));
                // The check is on EnvInfo's busybox, but the sent value comes from SysInterface; a
                // missing busybox is sent as "null!".
                if (EnvInfo.getBusybox() != null) {
                    list.add(new BasicNameValuePair("busybox", SysInterface.getBusyboxInfo()));
                } else {
                    list.add(new BasicNameValuePair("busybox", "null!"));
                }
                report.dataPool.refresh();
                list.add(new BasicNameValuePair("shell_exists", String.valueOf(EnvInfo.shellExists())));
                if (EnvInfo.getTmpDir() != null) {
                    list.add(new BasicNameValuePair("tmpDir", EnvInfo.getTmpDir()));
                } else {
                    list.add(new BasicNameValuePair("tmpDir", "null"));
                }
                if (EnvInfo.getShell() != null) {
                    list.add(new BasicNameValuePair("shell", SysInterface.getShellInfo()));
                } else {
                    list.add(new BasicNameValuePair("shell", "null"));
                }
                if (SysInterface.getCacheNotMounted() != null) {
                    list.add(new BasicNameValuePair("cache_not_mounted", SysInterface.getCacheNotMounted()));
                }
                // The log is present only if the box was ticked and both the fetch and the read
                // succeeded.
                if (recoveryLog != null) {
                    list.add(new BasicNameValuePair("recovery_log", recoveryLog));
                }
                if (SysInterface.hasSdext2()) {
                    list.add(new BasicNameValuePair("sdext2_device", SysInterface.getSdext2Device()));
                }
                if (SysInterface.hasSdext()) {
                    list.add(new BasicNameValuePair("sdext_device", SysInterface.getSdextDevice()));
                }
                // The system logs are collected first and read next, and cleanSysLogs runs after
                // both reads.
                if (((CheckBox) report.findViewById(R.id.report_attachSysLogs)).isChecked()) {
                    list.add(new BasicNameValuePair("syslogs", "true"));
                    SysInterface.collectSysLogs();
                    // vol_info is read only if the collected file exists, and it is added only
                    // when the read returns text.
                    if (new File(EnvInfo.getTmpDir() + "/tmp/sys/vol_info").exists()) {
                        String volInfo = FileHelper.readFileText(EnvInfo.getTmpDir() + "/tmp/sys/vol_info");
                        if (volInfo != null) {
                            list.add(new BasicNameValuePair("vol_info", volInfo));
                        }
                    }
                    String volInfoIn = SysInterface.getVolInfoIn();
                    if (volInfoIn != null) {
                        list.add(new BasicNameValuePair("vol_info_in", volInfoIn));
                    }
                    SysInterface.cleanSysLogs();
                } else {
                    list.add(new BasicNameValuePair("syslogs", "false"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                report.showSendFailure();
                return;
            }
            // The single list is passed as the task's only parameter.
            new SendReportTask(report, (byte) 0).execute(new List[]{list});
        }
    }

    @Override
    public final void dismissAlert() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.prepare(this);

        dataPool = ((DataPool) this.getApplication());

        setContentView(R.layout.report);

        RecoveryControl.currentScreen = 0;
        actionInput = (EditText) findViewById(R.id.bug_action);
        descInput = (EditText) findViewById(R.id.bug_desc);
        emailInput = (EditText) findViewById(R.id.bug_email);

        final Button btn = (Button) findViewById(R.id.button1);

        // The listener is given this activity, which the static send helpers then receive.
        btn.setOnClickListener(new SendReportClickListener(this));

        ActivityHelper.finishSetup(this);
        // A dialog is kept only while its instance lives (onDestroy clears it).
        if (alertDialog != null) {
            // Rebinding the owner ties the kept dialog to this new instance before it is shown.
            alertDialog.setOwnerActivity(this);
            alertDialog.show();

        }
        if (progressDialog != null) {
            progressDialog.setOwnerActivity(this);
            progressDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        // The dialogs belong to this instance's window, so both are cleared: a recreated activity
        // must not show them.
        dismissAlert();
        // Both dialogs are closed before super.onDestroy tears down the window.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onSaveInstanceState dismisses the dialogs but keeps their references. If the same
        // instance resumes, for example after a result dialog was up, the dialog is shown again
        // here.
        if (alertDialog != null) {
            alertDialog.setOwnerActivity(this);
            alertDialog.show();

        }
        if (progressDialog != null) {
            progressDialog.setOwnerActivity(this);
            progressDialog.show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Dialogs are dismissed before state is saved so their windows are not tied to an activity
        // about to be torn down; the references are kept so onResume of the same instance can show
        // them again. Any exception here is ignored so saving state still proceeds.
        try {
            if (progressDialog != null) {
                // Unlike dismissProgress, this leaves progressDialog set, so onResume can still
                // find it.
                progressDialog.hide();
                progressDialog.dismiss();
            }
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        } catch (Exception e) {

        }
        super.onSaveInstanceState(outState);
    }

}
