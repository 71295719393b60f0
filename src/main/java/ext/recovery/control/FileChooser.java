/*
 * Lets the user browse storage and pick a file whose extension matches a mask, which is ".zip"
 * unless the intent gives file_mask. onCreate chooses a root from the storage mode and the sdcard
 * state and starts a LoaderThread through startScan. For a given directory, loadDirectory builds
 * one listing, pushes it onto the static dirStack and posts it to the list on the UI thread. Back
 * pops cached listings or rescans the parent, and finishes once it leaves the root; picking a file
 * starts a ThemeCheckThread. The current directory, root, storage mode, listings and dialogs are
 * static, so they outlive a recreated activity.
 */
package ext.recovery.control;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FileChooser extends ListActivity implements ActionCallback {
    /**
     * Only the latest theme check is kept; each file click replaces it without waiting for the
     * previous one.
     */
    private static ThemeCheckThread themeInstaller = null;

    ListActivity self = null;
    Context context = null;

    /**
     * When true, a directory is listed only if AppHelper.containsFileMatching finds the mask in
     * it; seeded from app_hide_useless.
     */
    boolean hideUseless = false;
    static boolean ngTheme = false;

    SharedPreferences prefs = null;
    TextView titleView = null;

    /**
     * The directory being shown; since it is static, it survives recreation and is set to the root
     * only when null.
     */
    protected static File currentDir = null;
    protected static File rootDir = null;
    /**
     * 0 uses ExtManager.getSdcardPath() as root and any other value uses getExternalStorage(); it
     * is forced to 1 when an internal sdcard is present but not mounted.
     */
    protected static int storageMode = 0;

    /**
     * Used as a regular expression against each file's extension, dot included.
     */
    private static String fileMask = null;

    protected ColoredListAdapter adapter = null;
    static LinearLayout rootLayout = null;

    static AlertDialog alertDialog = null;
    static ProgressDialog progressDialog = null;
    static ProgressDialog busyDialog = null;

    /**
     * One List of FileItem per scanned level; the last element is the listing being shown, and
     * onBackPressed pops it.
     */
    static ArrayList dirStack = null;

    /**
     * startScan joins this thread before replacing it, so scans started by this instance do not
     * overlap.
     */
    private LoaderThread scanThread = null;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.filechooser);

        AppHelper.applyLanguage(this);

        self = this;
        context = this;

        if (!ExtManager.isSdcardMounted() && ExtManager.hasInternalAndSdcard()) {
            ExtManager.updateSdcardPath();
        }

        prefs = ((DataPool) getApplication()).getPrefs();

        if (prefs.getBoolean("app_hide_useless", false)) {
            hideUseless = true;
        }

        final CheckBox checkBox = (CheckBox) findViewById(R.id.file_hide_useless);

        if (hideUseless) {
            checkBox.setChecked(true);
        }

        titleView = (TextView) findViewById(R.id.TextViewTitle);

        final LinearLayout layDev = (LinearLayout) findViewById(R.id.storage_selection_line);
        final Spinner spDev = (Spinner) findViewById(R.id.file_storage_select);

        ExtManager.updateSdcardPath();

        // Default root from storageMode; the branches below may override it.
        if (storageMode == 0) {
            rootDir = new File(ExtManager.getSdcardPath());
        } else {
            rootDir = new File(ExtManager.getExternalStorage());
        }

        final boolean internalSdcard = ExtManager.isInternalSdcard();
        final boolean internalSdcardMounted = ExtManager.isSdcardMounted();

        // Three cases: an internal sdcard that is not mounted forces external storage and locks
        // the selector; an internal sdcard that is mounted lets the spinner choose; otherwise the
        // selector line is hidden and external storage is used.
        if (internalSdcard && !internalSdcardMounted) {
            storageMode = 1;
            spDev.setSelection(storageMode);
            spDev.setEnabled(false);
            rootDir = new File(ExtManager.getExternalStorage());
        } else if (internalSdcard && internalSdcardMounted) {
            spDev.setSelection(storageMode);
            spDev.setOnItemSelectedListener(new StorageSelectedListener(this));
        } else {
            layDev.setVisibility(View.GONE);
            rootDir = new File(ExtManager.getExternalStorage());
        }

        // Kept from an earlier instance when set, so reopening the chooser shows the last
        // directory again.
        if (currentDir == null) {
            currentDir = new File(rootDir.getAbsolutePath());
        }

        rootLayout = (LinearLayout) findViewById(R.id.filemgr_linear);
        rootLayout.setOnTouchListener(new HighlightTouchListener(this));
        rootLayout.setOnClickListener(new UpClickListener(this));

        checkBox.setOnCheckedChangeListener(new HideUselessListener(this));

        ngTheme = getIntent().getBooleanExtra("ng_theme", false);

        final String title = getIntent().getStringExtra("title");
        if (title != null) {
            titleView.setText(title);
        }

        // Example: with no file_mask extra the mask is ".zip", which accepts ".zip" but not
        // ".ZIP", because String.matches is case-sensitive.
        fileMask = getIntent().getStringExtra("file_mask");
        if (fileMask == null) {
            fileMask = ".zip";
        }

        // A busy dialog still set is shown again (one of a destroyed instance was dismissed and
        // cleared in its onDestroy).
        if (busyDialog != null) {
            busyDialog.setOwnerActivity(this);
            busyDialog.show();
        }
        // Fresh setup: a busy dialog is shown, the adapter is seeded with an up-one-level entry
        // pointing at the root's parent, the stack is reset and a scan starts.
        if (dirStack == null || adapter == null) {
            busyDialog = ControlHelper.createProgressDialog(this,
                    getString(R.string.filemgr_title),
                    getString(R.string.filemgr_scan_message));
            busyDialog.show();

            final List items = new ArrayList();
            items.add(0, new FileItem(getString(R.string.filemgr_up_one_level), "..", new File(
                    rootDir.getAbsolutePath()).getParent()));

            adapter = new ColoredListAdapter(this, R.layout.fileitem, items);
            setListAdapter(adapter);

            dirStack = new ArrayList();

            startScan();
        } else {
            setListAdapter(adapter);
        }

    }

    /**
     * Waits on the caller's thread for this instance's previous scan thread, retrying join after
     * an interrupt, and only then starts a new LoaderThread.
     */
    final void startScan() {
        if (scanThread != null) {
            boolean retry = true;
            while (retry) {
                try {
                    scanThread.join();
                    retry = false;
                    scanThread = null;
                } catch (InterruptedException e) {
                }
            }
        }
        scanThread = new LoaderThread(this);
        scanThread.start();
    }

    @SuppressWarnings("unchecked")
    protected final void loadDirectory(File currentDir) {
        // listFiles() returns null for a path it cannot list; the for-each then throws, the catch
        // swallows it, and an empty listing is still pushed and shown.
        File[] files = currentDir.listFiles();
        final List dirs = new ArrayList();
        final List fils = new ArrayList();

        try {
            for (final File sFile : files) {
                // A directory whose name starts with a dot fails this test and falls to the file
                // branch, where it is listed only if its name, read as an extension, matches the
                // mask.
                if (sFile.isDirectory() && sFile.getName().charAt(0) != '.') {
                    if (!hideUseless
                            || AppHelper.containsFileMatching(sFile, fileMask)) {
                        final Date lastModDate = new Date(sFile.lastModified());
                        final DateFormat formater = DateFormat
                                .getDateInstance(DateFormat.MEDIUM);

                        final String subTitle = new StringBuilder().append(getString(R.string.filemgr_content_date))
                                .append(" ")
                                .append(formater.format(lastModDate))
                                .toString();

                        dirs.add(new FileItem(new StringBuilder()
                                .append(sFile.getName())
                                .append("/")
                                .toString(), subTitle, sFile.getAbsolutePath()));
                    }
                } else {
                    String extension = new String("");
                    // The extension runs from the last dot, so "rom.v2.zip" gives ".zip"; a name
                    // with no dot gives "", which the default ".zip" mask rejects.
                    if (sFile.getName().lastIndexOf('.') != -1) {
                        extension = sFile.getName().substring(
                                sFile.getName().lastIndexOf('.'));
                    }
                    if (extension.matches(fileMask)) {
                        final Date lastModDate = new Date(sFile.lastModified());
                        final DateFormat formater = DateFormat
                                .getDateInstance(DateFormat.MEDIUM);

                        // Size is in whole KiB by integer division: 1536 bytes show as 1 KiB and
                        // anything under 1024 bytes as 0 KiB.
                        final String subTitle = new StringBuilder().append(getString(R.string.filemgr_content_date))
                                .append(" ")
                                .append(formater.format(lastModDate))
                                .append(", ") //$NON-NLS-1$
                                .append(getString(R.string.filemgr_content_size))
                                .append(" ")
                                .append(sFile.length() / 1024)
                                .append(" KiB")
                                .toString(); //$NON-NLS-1$

                        fils.add(new FileItem(sFile.getName(), subTitle,
                                sFile.getAbsolutePath()));
                    }
                }
            }
        } catch (final Exception e) {
        }

        // Directories and files are sorted separately by FileItem's ordering and then joined, so
        // all directories come before all files.
        Collections.sort(dirs);
        Collections.sort(fils);
        dirs.addAll(fils);

        // The listing is pushed before the update is queued; runOnUiThread makes the adapter
        // change happen on the UI thread.
        dirStack.add(dirs);
        runOnUiThread(new FileChooserUpdateRunnable(this, dirs));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dialogs still held in the static fields are attached to this instance and shown again;
        // dismissDialogs nulls them so they are not shown again.
        if (busyDialog != null) {
            busyDialog.setOwnerActivity(this);
            busyDialog.show();
        }
        if (progressDialog != null) {
            progressDialog.setOwnerActivity(this);
            progressDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialogs belong to this instance's window: a recreated activity must not show them.
        dismissDialogs();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int result, Intent data) {
        super.onActivityResult(requestCode, result, data);

        // RESULT_OK from a started activity closes the chooser too; a cancel leaves it on the
        // current directory.
        switch (result) {
            case RESULT_OK:
                finish();
                break;
            case RESULT_CANCELED:
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // With cached parent listings, back pops the current one and shows the previous listing
        // again without a rescan.
        if (dirStack.size() > 1) {
            dirStack.remove(dirStack.size() - 1);

            currentDir = new File(currentDir.getParent());

            adapter = new ColoredListAdapter(this, R.layout.fileitem,
                    (List<FileItem>) dirStack.get(dirStack.size() - 1));

            setListAdapter(adapter);

            setTitle(new StringBuilder().append(getString(R.string.filemgr_appname))
                    .append(" ").append(currentDir.getName()).toString());
        } else {
            // At the first cached level, back rescans the parent while the parent's path still
            // contains the root path as a substring: with root /sdcard, current /sdcard/a rescans
            // /sdcard, but current /sdcard has parent "/" and finishes, with currentDir reset to
            // null.
            if (currentDir.getParent().contains(rootDir.getAbsolutePath())) {

                if (dirStack.size() == 1) {
                    dirStack.clear();
                }
                currentDir = new File(currentDir.getParent());

                startScan();

                setTitle(new StringBuilder().append(getString(R.string.filemgr_appname))
                        .append(" ").append(currentDir.getName()).toString());
            } else {
                if (dirStack.size() != 0) {
                    dirStack.clear();
                }
                currentDir = null;
                finish();
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        FileItem clickedItem = adapter.getEntry(position);

        final File file = new File(clickedItem.getPath());
        // Directories open by starting a rescan; files delete .tmp/currentTheme under the tools
        // directory first and then start the theme check.
        if (file.isDirectory()) {
            currentDir = new File(clickedItem.getPath());

            startScan();

            final File tmpFile = new File(clickedItem.getPath());

            setTitle(new StringBuilder().append(getString(R.string.filemgr_appname))
                    .append(" ").append(tmpFile.getName()).toString());
        } else {
            // we might prepare a theme
            ControlHelper.deleteRecursive(new File(ExtManager.getToolsDirectory()
                    + "/.tmp/currentTheme"));
            themeInstaller = new ThemeCheckThread(this, new FileChooserHandler(this), self, file);
            themeInstaller.start();
        }
    }

    /**
     * Nulling each field after dismissing it keeps onCreate and onResume from showing that dialog
     * again.
     */
    public static void dismissDialogs() {
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (busyDialog != null) {
            busyDialog.hide();
            busyDialog.dismiss();
            busyDialog = null;
        }
    }

    /**
     * ActionCallback hook that dismisses and forgets the current alert dialog, if any.
     */
    @Override
    public final void execute() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

}
