/*
 * Drives the bug-report and About screens under Robolectric, starting from the main
 * RecoveryControl activity. startMain clicks through the alert dialogs that come up at start, and
 * each test then builds BugReport or About from the Intent the main screen started. openReport
 * fills the form. send clicks send, confirms, and polls the main looper until a result dialog is
 * showing. stored finds the saved report by matching its random description.
 * BugReport.alertDialog, BugReport.progressDialog and About.aboutDialog are static fields read
 * across steps, so startMain clears alertDialog before anything else runs.
 */
package ext.recovery.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * J23 (send a bug report) and its rules: the e-mail check, attachments on and off, send failure;
 * J24 (About: version, credits, links and the changelog).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * A fresh main activity for each test; openReport and the About tests take the Intents it
     * starts from its shadow.
     */
    private RecoveryControl main;

    /** The app as the user starts it: the licence accepted and the start prompts answered. */
    @Before
    public void startMain() throws Exception {
        StandIns.setUpPhone();
        StandIns.startServer();
        // The field is static, so without this reset send and the asserts could read a dialog left
        // over from an earlier test method.
        BugReport.alertDialog = null;
        main = Robolectric.buildActivity(RecoveryControl.class).setup().get();
        // At most ten rounds. Each round idles the main looper and answers the newest dialog. The
        // loop stops at the first round where the top dialog is not a showing AlertDialog, and a
        // ProgressDialog, which is an AlertDialog subclass, is left alone rather than clicked.
        for (int i = 0; i < 10; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Dialog shown = ShadowDialog.getLatestDialog();
            if (!(shown instanceof AlertDialog) || shown instanceof ProgressDialog || !shown.isShowing()) {
                break;
            }
            // The positive button is preferred; when it is missing or not visible, the neutral
            // button is clicked instead, so dialogs with only a neutral button are answered too.
            View button = ((AlertDialog) shown).getButton(DialogInterface.BUTTON_POSITIVE);
            (button != null && button.getVisibility() == View.VISIBLE ? button
                    : ((AlertDialog) shown).getButton(DialogInterface.BUTTON_NEUTRAL)).performClick();
        }
    }

    /** The report screen as the main screen's button opens it, with the form filled in. */
    private BugReport openReport(String email, boolean recoveryLog, boolean sysLogs) {
        // The main screen starts BugReport for a result, and building BugReport from that same
        // Intent keeps any extras the main screen put in it.
        main.findViewById(R.id.mainscreen_bugreport).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        BugReport report = Robolectric.buildActivity(BugReport.class, intent).setup().get();
        ((EditText) report.findViewById(R.id.bug_action)).setText("flashed a zip");
        ((EditText) report.findViewById(R.id.bug_desc)).setText(UUID.randomUUID().toString());
        ((EditText) report.findViewById(R.id.bug_email)).setText(email);
        ((CheckBox) report.findViewById(R.id.report_attachRecoveryLog)).setChecked(recoveryLog);
        ((CheckBox) report.findViewById(R.id.report_attachSysLogs)).setChecked(sysLogs);
        // The description is a random UUID, so stored can tell this report apart from any other
        // file already in the reports directory.
        return report;
    }

    /** Clicks send, confirms the e-mail and waits for the result dialog. */
    private static String send(BugReport report) throws Exception {
        // button1 is the send button; with a valid e-mail it first shows a confirmation whose text
        // must contain report_confirm_send.
        report.findViewById(R.id.button1).performClick();
        assertTrue(message(BugReport.alertDialog).contains(report.getString(R.string.report_confirm_send)));
        BugReport.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls for up to 60000 ms. The result counts only once progressDialog is null and
        // alertDialog is showing, so a send that is still running does not pass.
        StandIns.idleUntil(60000, () -> BugReport.progressDialog == null && BugReport.alertDialog != null
                && BugReport.alertDialog.isShowing());
        return message(BugReport.alertDialog);
    }

    /**
     * The full message a successful send shows: the success string and the my_email string joined
     * by a newline, which the tests compare as a whole.
     */
    private static String sent(BugReport report) {
        return report.getString(R.string.reports_bug_mail_send_success) + "\n" + report.getString(R.string.my_email);
    }

    /**
     * String.valueOf gives the text "null" when the message view holds no text, rather than
     * throwing.
     */
    private static String message(AlertDialog dialog) {
        return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    /** The changelog on screen (the main screen behind may show its own dialogs meanwhile). */
    private static Dialog changelog() {
        // Every shown dialog is searched, not only the latest, and only a changelog that is still
        // showing is returned.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ChangelogDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        throw new AssertionError("no changelog on screen");
    }

    /** The stored report that carries this report's description, or null. */
    private static Properties stored(BugReport report) throws Exception {
        // Each file under StandIns.REPORTS is loaded as a Properties file, and the first one whose
        // bug_desc equals this description is returned. listFiles gives null when the directory is
        // absent, and that case is treated as empty.
        String desc = ((EditText) report.findViewById(R.id.bug_desc)).getText().toString();
        File[] files = StandIns.REPORTS.listFiles();
        for (File file : files == null ? new File[0] : files) {
            Properties p = new Properties();
            try (FileInputStream in = new FileInputStream(file)) {
                p.load(in);
            }
            if (desc.equals(p.getProperty("bug_desc"))) {
                return p;
            }
        }
        return null;
    }

    /** J23: the typed report and the recovery's last_log reach the report server; OK closes the screen. */
    @Test
    public void sendReport() throws Exception {
        // The random text lets the recovery_log assert prove that this test's last_log was the one
        // sent.
        String lastLog = "recovery log " + UUID.randomUUID();
        File log = new File(StandIns.PHONE_ROOT, "cache/recovery/last_log");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), (lastLog + "\n").getBytes(StandardCharsets.UTF_8));
        // vol_info starts with the same random text, so its separate vol_info key can be checked
        // as well.
        File volInfo = new File(StandIns.PHONE_ROOT, "cache/4ext/vol_info");
        volInfo.getParentFile().mkdirs();
        Files.write(volInfo.toPath(), ("volumes " + lastLog).getBytes(StandardCharsets.UTF_8));
        BugReport report = openReport("user@mail.example", true, true);

        assertEquals(sent(report), send(report));
        Properties p = stored(report);
        assertEquals("flashed a zip", p.getProperty("bug_action"));
        assertEquals("user@mail.example", p.getProperty("email"));
        assertTrue(p.getProperty("recovery_log"), p.getProperty("recovery_log").contains(lastLog));
        assertEquals("true", p.getProperty("syslogs"));
        assertTrue(p.getProperty("vol_info").startsWith("volumes " + lastLog));
        // The copies of last_log and vol_info under EnvInfo.getTmpDir() must be gone once the send
        // has finished.
        assertFalse(new File(EnvInfo.getTmpDir(), "last_log").exists());
        assertFalse(new File(EnvInfo.getTmpDir(), "tmp/sys/vol_info").exists());

        // OK on the success dialog finishes the screen and sets the result code to the id of the
        // bugreport_sent_result string.
        BugReport.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(report.isFinishing());
        assertEquals(R.string.bugreport_sent_result, shadowOf(report).getResultCode());
    }

    /** An e-mail of fewer than two characters is refused; unticked attachments are not sent. */
    @Test
    public void emailCheckAndNoAttachments() throws Exception {
        // "a" is one character, so send stops at the contact-missing note and no progress dialog
        // is created; "ab" then passes the check.
        BugReport report = openReport("a", false, false);
        report.findViewById(R.id.button1).performClick();
        assertEquals(report.getString(R.string.report_contact_missing), message(BugReport.alertDialog));
        assertNull(BugReport.progressDialog);

        ((EditText) report.findViewById(R.id.bug_email)).setText("ab");
        assertEquals(sent(report), send(report));
        Properties p = stored(report);
        assertEquals("ab", p.getProperty("email"));
        // With both boxes unticked, the recovery_log key is absent altogether, while syslogs is
        // still stored, as the text false.
        assertNull(p.getProperty("recovery_log"));
        assertEquals("false", p.getProperty("syslogs"));
    }

    /** Turning the phone with the e-mail note open: the new screen does not show the old screen's note. */
    @Test
    public void turningThePhoneDropsTheOpenNote() throws Exception {
        main.findViewById(R.id.mainscreen_bugreport).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // The controller is kept so that recreate can rebuild the activity the way a configuration
        // change does.
        ActivityController<BugReport> report = Robolectric.buildActivity(BugReport.class, intent).setup();
        report.get().findViewById(R.id.button1).performClick(); // no e-mail typed
        AlertDialog note = BugReport.alertDialog;
        assertTrue(note.isShowing());
        // After the rebuild, the old note must be dismissed and the static field cleared.
        report.recreate();
        assertFalse(note.isShowing());
        assertNull(BugReport.alertDialog);
    }

    /** With the report server down the failure dialog shows and the screen stays open. */
    @Test
    public void sendFailure() throws Exception {
        BugReport report = openReport("user@mail.example", false, false);
        // The server is stopped only after the form is filled, so the send itself fails. The
        // failure text replaces the success text, and the screen does not finish.
        StandIns.stopServer();
        assertEquals(report.getString(R.string.reports_bug_mail_send_fail), send(report));
        assertFalse(report.isFinishing());
    }

    /** J24: the main screen's Changelog opens the changelog alone; closing it closes About. */
    @Test
    public void changelogFromMainScreen() throws Exception {
        main.findViewById(R.id.mainscreen_changelog).performClick();
        About about = Robolectric.buildActivity(About.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Dialog changelog = changelog();
        File copy = new File(about.getFilesDir(), "changelog.html");
        assertTrue(new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8).contains("Changelog"));
        assertEquals("file://" + copy, shadowOf((WebView) changelog.findViewById(R.id.changelog_webview)).getLastLoadedUrl());

        // When the changelog is opened from the main screen, closing it also finishes About; the
        // next test checks the opposite case.
        changelog.findViewById(R.id.changelog_close).performClick();
        assertFalse(changelog.isShowing());
        assertTrue(about.isFinishing());
    }

    /**
     * About itself, from the main screen's About: the version, the help link, the changelog
     * (closing it keeps About), the credits; cancelling About finishes it.
     */
    @Test
    public void aboutDialog() throws Exception {
        main.findViewById(R.id.mainscreen_about).performClick();
        About about = Robolectric.buildActivity(About.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The About dialog is reached through About's static field.
        AlertDialog dialog = About.aboutDialog;
        assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.about_version_text)).getText().toString());
        dialog.findViewById(R.id.about_help_link).performClick();
        // The help link starts an activity whose data is the help_tip_url string.
        assertEquals(about.getString(R.string.help_tip_url), shadowOf(about).getNextStartedActivity().getDataString());

        dialog.findViewById(R.id.about_changelog_btn).performClick();
        Dialog changelog = changelog();
        changelog.findViewById(R.id.changelog_close).performClick();
        assertFalse(changelog.isShowing());
        // When the changelog is opened from About's own button, closing it leaves About running.
        assertFalse(about.isFinishing());

        dialog.findViewById(R.id.about_thanks_btn).performClick();
        // The credits text is read through About.aboutDialog as it stands now, while the cancel
        // below goes to the first dialog, which is kept in dialog.
        assertTrue(message(About.aboutDialog).startsWith("Thanks to everyone"));
        dialog.cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Cancelling the About dialog and then idling the looper must finish the activity.
        assertTrue(about.isFinishing());
    }
}
