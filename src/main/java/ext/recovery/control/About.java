package ext.recovery.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * About: the app's version, credits, help links and changelog.
 */
public class About extends Activity {

    /** The dialog on screen: the about dialog, or the credits once they are opened from it. */
    static AlertDialog aboutDialog;
    private ChangelogDialog changelogDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Language goes first so that every string loaded and every layout inflated below uses the
        // chosen language.
        ActivityHelper.prepare(this);
        // Opened with changelog=true the changelog alone is shown, and closing it closes About.
        if (getIntent().getBooleanExtra("changelog", false)) {
            showDetails(true);
            // Returning here leaves aboutDialog unset, so cleanUp then has only the changelog to
            // dismiss.
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.report_about, null);
        ((TextView) view.findViewById(R.id.about_version_text)).setText(
                getString(R.string.about_version, AppHelper.getVersionName((DataPool) getApplication())));
        view.findViewById(R.id.about_changelog_btn).setOnClickListener(new AboutClickListener(this));
        view.findViewById(R.id.about_thanks_btn).setOnClickListener(new AboutThanksClickListener(this));
        view.findViewById(R.id.about_website_btn).setOnClickListener(new AboutLinkClickListener(this));
        view.findViewById(R.id.about_help_btn).setOnClickListener(new AboutHelpClickListener(this));
        view.findViewById(R.id.about_help_link).setOnClickListener(new AboutLinkListener(this));
        // The field is static, so it holds the dialog of the last About created; cleanUp sets it
        // back to null.
        aboutDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setView(view)
                .setOnCancelListener(new AboutCancelListener(this))
                .create();
        aboutDialog.show();
    }

    /**
     * Shows the changelog; with finishOnClose its close button (and back) also finish this activity.
     */
    void showDetails(boolean finishOnClose) {
        changelogDialog = new ChangelogDialog(this, new ControlHelper(this, finishOnClose));
        if (finishOnClose) {
            changelogDialog.setOnCancelListener(new AboutCancelListener(this));
        }
        changelogDialog.show();
    }

    void closeDialog() {
        if (changelogDialog != null) {
            changelogDialog.dismiss();
            changelogDialog = null;
        }
    }

    /**
     * Closes the changelog first, then the about dialog. Both fields end null, so a second call
     * does nothing.
     */
    void cleanUp() {
        closeDialog();
        if (aboutDialog != null) {
            aboutDialog.dismiss();
            aboutDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, so no dialog outlives the activity's window.
        cleanUp();
        super.onDestroy();
    }
}
