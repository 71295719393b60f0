/*
 * Lists clockworkmod backup folders from internal storage and, when it is mounted, the sd card,
 * and runs restore, rename, delete, verify and format actions on them through dialogs. loadBackups
 * scans a fixed set of backup directories. It infers from file names which partitions and file
 * system types each backup holds, and fills the static entries list that BackupAdapter shows, with
 * header rows for each storage. Context menu items are told apart by their title. Restore may
 * first verify files through scanFiles, which runs BackupVerifyTask over pendingFiles one file at
 * a time, and then builds the option dialog in showRestoreOptions. Dialogs, the selected backup
 * and the verify thread live in static fields so they survive activity recreation, and the
 * lifecycle methods dismiss, cancel or reattach them.
 */
package ext.recovery.control;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BackupChooser extends ListActivity implements View.OnClickListener, ActionCallback {
	/**
	 * Shared preferences taken from the DataPool application in onCreate; static, so the static
	 * helpers and later instances read the same object.
	 */
	protected static SharedPreferences prefs;
	static DataPool dataPool;
	/**
	 * Rows shown in the list, in display order. Static, so a recreated activity reuses the last
	 * scan instead of scanning again.
	 */
	private static List entries = null;
	private BackupAdapter adapter = null;
	ListActivity listActivity = null;
	static RecoveryScript backupScript = null;
	/**
	 * The one dialog currently open for this screen, of any kind; every dialog is stored here so
	 * that the lifecycle methods and execute() can dismiss it or show it again.
	 */
	static AlertDialog dialog = null;
	/**
	 * Checked state of each restore option, keyed by the option's label text; rebuilt on every
	 * call to showRestoreOptions.
	 */
	static HashMap optionStates = null;
	static boolean initialized = false;
	/**
	 * Absolute paths still to be verified; the verify thread always works on the last element.
	 * Null means no verification is in progress, which scanFiles uses to tell a fresh scan from a
	 * continued one.
	 */
	static ArrayList pendingFiles = null;
	static BackupVerifyTask scanThread = null;
	/**
	 * Number of files queued by the last fresh scan in scanFiles.
	 */
	static int fileCount = 0;
	/**
	 * Cleared at the start of each fresh scan; when set, scanFiles and showErrorDialog show the
	 * integrity failure dialog once one file or none is left.
	 */
	static boolean autoMode = false;
	/**
	 * File name to lower-case checksum for the backup being verified, filled by prepareVerify;
	 * replaced by an empty map at the start of each fresh scan.
	 */
	static HashMap fileInfoMap = null;
	/**
	 * Backup chosen for restore; set from the context menu and consumed, then cleared, by
	 * showRestoreOptions.
	 */
	static UpdateEntry selectedBackup = null;
	/**
	 * True when the list holds only the "no backups found" row; onResume then skips registering
	 * the context menu.
	 */
	private static Boolean listEmpty = false;
	private static TextView statusText = null;
	File backupDir;
	CharSequence[] optionLabels;
	boolean[] optionChecked;
	ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A non-null saved state means the activity is being recreated, so the scan is skipped
		// further down.
		boolean restored = false;
		if (savedInstanceState != null)
			restored = true;
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppHelper.applyLanguage(this);
		setContentView(R.layout.backup_chooser);

		// When the sd card is not mounted on a device that has both internal storage and an sd
		// card, the stored sd card path is refreshed before any path is built from it.
		if (!ExtManager.isSdcardMounted() && ExtManager.hasInternalAndSdcard()) {
			ExtManager.updateSdcardPath();
		}

		// The folder comes from the launching intent's "dir" extra and falls back to the external
		// storage root.
		String path = getIntent().getStringExtra("dir");
		if (path != null) {
			backupDir = new File(path);
		} else {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
			backupDir = new File(path);
		}

		listActivity = this;

		// The application object is cast to DataPool, so the app's manifest must declare that
		// class as its application.
		dataPool = (DataPool) getApplication();
		prefs = dataPool.getPrefs();

		prefs.getInt("color_row1", getResources().getColor(R.color.row1));
		prefs.getInt("color_row2", getResources().getColor(R.color.row2));

		Button buRestore = (Button) findViewById(R.id.backup_btn);
		buRestore.setOnClickListener(this);
		buRestore.setFocusableInTouchMode(true);
		buRestore.setFocusable(true);
		buRestore.requestFocus();

		// Looked up before loadBackups runs, because the scan writes the name of each directory
		// into this label while it works.
		statusText = (TextView) findViewById(R.id.dir_label);

		// On recreation the static entries list from the previous instance is shown again;
		// otherwise the backup folders are scanned.
		if (restored) {
			adapter = new BackupAdapter(this, R.layout.row, entries);
			setListAdapter(adapter);
		} else {
			if (backupDir != null)
				loadBackups();
		}

		String label = getIntent().getStringExtra("title");
		if (label != null)
			statusText.setText(label);
		
		// A title mentioning backup creation is replaced by the create-backup text plus the mode:
		// tar when the "ext_backups_use_tar" preference is set, yaffs otherwise.
		if (getIntent().getStringExtra("title") != "" && (getIntent().getStringExtra("title").contains(
				getString(R.string.create_backup_) )|| getIntent().getStringExtra("title").contains("backup")))
			if (prefs.getBoolean("ext_backups_use_tar", false))
				statusText.setText(getString(R.string.create_backup_) + " | Backup mode: tar");
			else
				statusText.setText(getString(R.string.create_backup_) + " | Backup mode: yaffs");

		backupScript = dataPool.getBackupScript();

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog.setOwnerActivity(this);
			progressDialog.show();
		}

		if (adapter != null)
			adapter.notifyDataSetChanged();

		this.getListView().invalidateViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving state cancels a running verify thread and closes dialogs; onResume attaches the
		// cancelled thread to a new handler, and onStart shows the dialog again.
		if (scanThread != null && scanThread.isAlive())
			scanThread.cancel();
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		// A dialog dismissed when state was saved is shown again when this instance starts again;
		// onDestroy drops it, so a new instance never shows one made for an earlier window.
		if (dialog != null && !dialog.isShowing()) {
			dialog.setOwnerActivity(this);
			dialog.show();
		}
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.applyLanguage(this);
		// The layout is set again on each resume, which creates new views, so the list's context
		// menu, the button listener and statusText are all bound again below.
		setContentView(R.layout.backup_chooser);
		// A verify thread cancelled when state was saved gets a new handler bound to this
		// instance, so it can still report back.
		if (scanThread != null && scanThread.isCancelled())
			scanThread.attach(new BackupChooserHandler(this, (byte) 0), this);

		if (!listEmpty)
			registerForContextMenu(getListView());

		Button buBackup = (Button) findViewById(R.id.backup_btn);
		buBackup.setOnClickListener(this);
		buBackup.setFocusableInTouchMode(true);
		buBackup.setFocusable(true);
		buBackup.requestFocus();

		statusText = (TextView) findViewById(R.id.dir_label);
		if (getIntent().getStringExtra("title") != "" && (getIntent().getStringExtra("title").contains(
				getString(R.string.create_backup_))|| getIntent().getStringExtra("title").contains("backup")) ) {
			if (prefs.getBoolean("ext_backups_use_tar", false))
				statusText.setText(getString(R.string.create_backup_) + " | Backup mode: tar");
			else
				statusText.setText(getString(R.string.create_backup_) + " | Backup mode: yaffs");
		}

		if (progressDialog != null) {
			progressDialog.setOwnerActivity(this);
			progressDialog.show();
		}
	}

	@Override
	public void onDestroy() {
		// A running verify thread is cancelled so that it does not report to a destroyed activity.
		if (scanThread != null && scanThread.isAlive())
			scanThread.cancel();
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		// The dialog belongs to this instance's window, so a recreated activity cannot show it.
		execute();
		super.onDestroy();
	}

	protected final void loadBackups() {
		// Backups are searched for under "clockworkmod" on external storage and, if the sd card is
		// mounted, on the sd card too: eight folders each, so eight or sixteen paths in all.
		String backupPath = new StringBuilder().append(ExtManager.getExternalStorage()).append("/clockworkmod")
				.toString();
		String sdcardPath = new StringBuilder().append(ExtManager.getSdcardPath()).append("/clockworkmod").toString();
		String[] backupDirs = new String[] { backupPath + "/backup", backupPath + "/advanced/cache",
				backupPath + "/advanced/boot", backupPath + "/advanced/system", backupPath + "/advanced/data",
				backupPath + "/advanced/sd-ext", backupPath + "/advanced/sd-ext2", backupPath + "/advanced/wimax" };
		String[] sdCardbackupDirs = new String[] { sdcardPath + "/backup", sdcardPath + "/advanced/cache",
				sdcardPath + "/advanced/boot", sdcardPath + "/advanced/system", sdcardPath + "/advanced/data",
				sdcardPath + "/advanced/sd-ext", sdcardPath + "/advanced/sd-ext2", sdcardPath + "/advanced/wimax" };
		if (ExtManager.isSdcardMounted()) {
			backupDirs = SysInterface.concat(backupDirs, sdCardbackupDirs);
		}

		// Any exception during the scan is swallowed further down, and the adapter is still built
		// from whatever has been collected by then.
		entries = new ArrayList();
		try {
			Calendar cal = Calendar.getInstance();
			String lastCategory = null;

			ArrayList partitions = null;

			for (String dirPath : backupDirs) {
				// The previous directory's backups are sorted and put under a header row carrying
				// its category text and an empty name; that empty name is what keeps
				// onCreateContextMenu from opening a menu on the header.
				if (partitions != null && partitions.size() > 0) {
					Collections.sort(partitions);
					partitions.add(0, new UpdateEntry(lastCategory, "", "", "", "", false, false, false, false, false,
							false, false, false, 0, 0, 0, 0, false, null, 0));
					entries.addAll(partitions);
				}
				// Reset before the existence check, so a missing directory contributes nothing and
				// the list already flushed is not added twice.
				partitions = new ArrayList();
				File path = new File(dirPath);

				if (!path.exists())
					continue;

				final File pathFiles[] = path.listFiles();

				statusText.setText(getString(R.string.path_) + path.getName());

				for (File ff : pathFiles) {

					// Only visible subfolders count as backups; plain files and names starting
					// with '.' are skipped.
					if (!ff.isDirectory() || ff.getName().charAt(0) == '.') {
						continue;
					}

					Date lastModDate = new Date(ff.lastModified());
					DateFormat formater = DateFormat.getDateInstance(DateFormat.DEFAULT);
					DateFormat timeFormater = DateFormat.getTimeInstance(DateFormat.DEFAULT);
					formater.format(lastModDate);

					// The date and hour of the folder's last change are stored in the entry, next
					// to the formatted date and time.
					cal.setTime(lastModDate);
					int backupYear = cal.get(Calendar.YEAR);
					int backupMonth = cal.get(Calendar.MONTH);
					int backupDay = cal.get(Calendar.DAY_OF_MONTH);
					int backupHour = cal.get(Calendar.HOUR_OF_DAY);
					cal.get(Calendar.MINUTE);

					String data[] = ff.list();

					// An empty folder is not listed.
					if (data.length == 0) {
						continue;
					}

					String foundParts = null;
					String fsType = null;
					boolean hasBoot = false;
					boolean hasData = false;
					boolean hasSystem = false;
					boolean hasSystemLib = false;
					boolean hasCache = false;
					boolean hasSdExt = false;
					boolean hasSdExt2 = false;
					boolean isTar = false;
					boolean hasWimax = false;
					boolean hasDataExt4 = false;
					boolean hasDataExt3 = false;
					boolean hasSystemExt4 = false;
					boolean hasSystemExt3 = false;
					boolean hasCacheExt4 = false;
					boolean hasCacheExt3 = false;
					boolean hasSdExt2Ext3 = false;
					boolean hasSdExt2Ext4 = false;
					boolean hasSdExtExt3 = false;
					boolean hasSdExtExt4 = false;

					for (String file : data) {
						if (file == null) {
							continue;
						}

						// The flags are reassigned for each file name rather than accumulated, so
						// after the loop they describe only the last name. The entry's partition
						// flags are therefore recomputed from foundParts below.
						hasBoot = (file.matches(".*boot.*"));
						hasData = (file.matches(".*data.*"));
						hasSystem = (file.matches(".*system[^_].*"));
						hasSystemLib = (file.matches(".*system_lib.*"));
						hasCache = (file.matches(".*cache.*"));
						hasSdExt = (file.matches(".*sd.*ext[^2].*"));
						hasSdExt2 = (file.matches(".*sd.*ext2.*"));
						// Once any file name contains "tar", the whole backup is treated as tar
						// for every later name.
						if (!isTar)
							isTar = (file.matches(".*tar.*"));
						// For tar backups a name such as "data.ext4.tar" also marks the file
						// system of that partition; these ext flags are kept across files and used
						// only when no fsinfo result exists.
						if (isTar) {
							hasBoot = (file.matches(".*boot.*"));
							hasData = (file.matches(".*data.*"));
							if (hasData) {
								hasDataExt4 = (file.matches(".*ext4.*"));
								hasDataExt3 = (file.matches(".*ext3.*"));
							}

							hasSystem = (file.matches(".*system.*"));
							if (hasSystem) {
								hasSystemExt4 = (file.matches(".*ext4.*"));
								hasSystemExt3 = (file.matches(".*ext3.*"));
							}
							hasSystemLib = (file.matches(".*system_lib.*"));
							if (hasSystemLib) {
								file.matches(".*ext4.*");
								file.matches(".*ext3.*");
							}
							hasCache = (file.matches(".*cache.*"));
							if (hasCache) {
								hasCacheExt4 = (file.matches(".*ext4.*"));
								hasCacheExt3 = (file.matches(".*ext3.*"));
							}

							hasSdExt = (file.matches(".*sd.*ext[^2].*"));
							if (hasSdExt) {
								hasSdExtExt4 = (file.matches(".*ext4.*"));
								hasSdExtExt3 = (file.matches(".*ext3.*"));
							}
							hasSdExt2 = (file.matches(".*sd.*ext2.*"));
							if (hasSdExt2) {
								hasSdExt2Ext4 = (file.matches(".*ext4.*"));
								hasSdExt2Ext3 = (file.matches(".*ext3.*"));
							}
						} else {
							hasBoot = (file.matches(".*boot.*"));
							hasData = (file.matches(".*data.*"));
							hasSystem = (file.matches(".*system[^_].*"));
							hasSystemLib = (file.matches(".*system_lib.*"));
							hasCache = (file.matches(".*cache.*"));
							hasSdExt = (file.matches(".*sd.*ext[^2].*"));
							hasSdExt2 = (file.matches(".*sd.*ext2.*"));
						}
						hasWimax = (file.matches(".*wimax.*"));

						// Two extensions are stripped from a matching name, so "system.ext4.tar"
						// becomes "system" and "boot.img" becomes "boot"; the result is appended
						// to the comma-separated partition text.
						if (hasBoot || hasData || hasSystem || hasCache || hasSdExt || hasSdExt2 || hasWimax) {
							int p = file.lastIndexOf('.');
							if (p != -1)
								file = file.substring(0, p);
							p = file.lastIndexOf('.');
							if (p != -1)
								file = file.substring(0, p);

							if (foundParts == null)
								foundParts = new StringBuilder().append(getString(R.string.partitions_)).append(" ")
										.append(file).toString();
							else
								foundParts = new StringBuilder().append(foundParts).append(", ").append(file)
										.toString();

							String fstypes = null;

							// An fsinfo file in the backup folder takes precedence: it yields
							// "ext4, ext3", "ext4" or "ext3" depending on which of the two it
							// mentions, and any read error leaves fstypes null.
							File fsinfo_file = new File(new StringBuilder().append(ff.getAbsolutePath())
									.append("/fsinfo").toString());
							if (fsinfo_file.exists()) {
								try {
									String ext4_is_in_partitions = FileHelper.readMatchingGroup(fsinfo_file.getAbsolutePath(),
											".*(ext4)");
									String ext3_is_in_partitions = FileHelper.readMatchingGroup(fsinfo_file.getAbsolutePath(),
											".*(ext3)");
									if (ext4_is_in_partitions != null && ext3_is_in_partitions != null)
										fstypes = "ext4, ext3";
									else if (ext4_is_in_partitions != null)
										fstypes = "ext4";
									else if (ext3_is_in_partitions != null)
										fstypes = "ext3";
									else
										fstypes = null;
								} catch (Exception e) {
								}
							}

							// Without an fsinfo result, tar names decide: any ext4 flag gives
							// "ext4", and an ext3 flag is appended only after an ext4 one. A tar
							// backup with only ext3 names therefore ends up with the "ext3"
							// default below.
							if (fstypes == null && isTar) {
								if (hasDataExt4 || hasSystemExt4 || hasCacheExt4 || hasSdExtExt4 || hasSdExt2Ext4) {
									fstypes = "ext4";
								}
								if (hasDataExt3 || hasSystemExt3 || hasCacheExt3 || hasSdExtExt3 || hasSdExt2Ext3) {
									if (fstypes != null)
										fstypes = fstypes + ", ext3";
								}
							}

							if (fstypes == null)
								fstypes = "ext3";

							// The stored type text reads, for example, "Type: tar | ext4" or
							// "Type: yaffs2 | ext3".
							if (isTar)
								fsType = "Type: tar | " + fstypes;
							else
								fsType = "Type: yaffs2 | " + fstypes;
						}
					}

					if (dirPath != null) {
						// The category shown in header rows is the storage root followed by "/",
						// prefixed with "external: " or "internal: " when the sd card is mounted.
						// A path under neither root gets an empty storage part.
						String storage = dirPath.startsWith(ExtManager.getSdcardPath()) ? new String(ExtManager.getSdcardPath()
								+ "/") : dirPath.startsWith(ExtManager.getExternalStorage()) ? new String(
								ExtManager.getExternalStorage() + "/") : "";
						String location = "";
						if (ExtManager.isSdcardMounted())
							location = dirPath.contains(sdcardPath) ? "external: " : "internal: ";
						lastCategory = new String(location + storage);
					}

					// A folder with no file named after a known partition is listed as an entire
					// backup, with no partition flags set and no type text.
					if (foundParts == null)
						partitions.add(new UpdateEntry(lastCategory, ff.getName(), getString(R.string.last_modified_) + " "
								+ formater.format(lastModDate) + ", " + timeFormater.format(lastModDate), ff
								.getAbsolutePath(), getString(R.string.entire), hasBoot, hasSystem, hasData, hasCache,
								hasSdExt, hasSdExt2, hasSystemLib, hasWimax, backupYear, backupMonth, backupDay,
								backupHour, false, null, lastModDate.getTime()));
					else {
						hasBoot = foundParts.matches(".*boot.*");
						hasData = foundParts.matches(".*data.*");
						// foundParts has its extensions stripped, so a partition name can end the
						// string: ".*system" covers "…, system". ".*system[^_].*" covers "system,
						// data" without matching "system_lib" alone.
						hasSystem = (foundParts.matches(".*system") || foundParts.matches(".*system[^_].*"));
						hasSystemLib = (foundParts.matches(".*system_lib.*"));
						hasCache = foundParts.matches(".*cache.*");
						// The optional group lets "sd-ext" match at the end of the text and after
						// a comma, as in "sd-ext, sd-ext2", while "sd-ext2" on its own does not
						// match.
						hasSdExt = foundParts.matches(".*sd.*ext([^2].*|^)?");
						hasSdExt2 = foundParts.matches(".*sd.*ext2.*");
						hasWimax = foundParts.matches(".*wimax.*");

						partitions.add(new UpdateEntry(lastCategory, ff.getName(), getString(R.string.last_modified_) + " "
								+ formater.format(lastModDate) + ", " + timeFormater.format(lastModDate), ff
								.getAbsolutePath(), foundParts, hasBoot, hasSystem, hasData, hasCache, hasSdExt,
								hasSdExt2, hasSystemLib, hasWimax, backupYear, backupMonth, backupDay, backupHour,
								isTar, fsType, lastModDate.getTime()));
					}
				}
			}

			if (partitions != null && partitions.size() > 0) {
				Collections.sort(partitions);
				entries.addAll(partitions);
			}

			// With nothing found, one placeholder row is shown and the context menu is removed so
			// it cannot open on that row.
			if (entries.isEmpty()) {
				entries.add(new UpdateEntry("", getString(R.string.no_backups_found), "", "", "", false, false,
						false, false, false, false, false, false, 0, 0, 0, 0, false, null, 0));
				unregisterForContextMenu(getListView());
				listEmpty = true;
			} else {
				listEmpty = false;
				registerForContextMenu(getListView());
			}
		} catch (Exception ex) {
		}

		adapter = new BackupAdapter(this, R.layout.row, entries);
		setListAdapter(adapter);

		if (getIntent().getStringExtra("title").contains(getString(R.string.create_backup_))|| getIntent().getStringExtra("title").contains("backup")) {
			if (prefs.getBoolean("ext_backups_use_tar", false))
				statusText.setText(getString(R.string.create_backup_) + " | Backup mode: tar");
			else
				statusText.setText(getString(R.string.create_backup_) + " | Backup mode: yaffs");
		}
	}

	@Override
	public void onListItemClick(ListView parent, View view, int position, long id) {
		AppHelper.applyLanguage(this);
		// Only rows built with a type text react to a plain click, by opening the same context
		// menu a long press opens; header rows and entire backups do nothing.
		if (entries != null && ((UpdateEntry) entries.get(position)).getFsTypes() != null)
			openContextMenu(view);
	}

	public final void showRestoreOptions() {
		UpdateEntry info = selectedBackup;
		AppHelper.applyLanguage(this);

		// The selection is cleared at once; info keeps the chosen backup for the rest of this
		// method and is handed to the dialog's listeners.
		clearSelection();
		// Tar backups are refused when ExtManager.isNewer("226.0.0") is false.
		if (info.isTar() && !ExtManager.isNewer("226.0.0")) {
			showMessage(getString(R.string.unable_tar));
			backupScript.reset();
			return;
		}

		backupScript.reset();
		optionStates = new HashMap();

		HashMap pointers = new HashMap();
		int partitionCount = 0;
		int i = 0;
		// Boot, system, data, cache, sd-ext, sd-ext2 and wimax each add one option; system_lib is
		// not counted.
		if (info.hasBoot())
			partitionCount = 1;
		if (info.hasSystem())
			++partitionCount;
		if (info.hasData())
			++partitionCount;
		if (info.hasCache())
			++partitionCount;
		if (info.hasSdExt())
			++partitionCount;
		if (info.hasSdExt2())
			++partitionCount;
		if (info.hasWimax())
			++partitionCount;

		if (partitionCount == 0) {
			showMessage(getString(R.string.no_partition));
			return;
		}

		// If ExtManager.isNewer("226.0.0") is false, at least four partitions are required before
		// a restore is offered.
		if (!ExtManager.isNewer("226.0.0") && partitionCount < 4) {
			showMessage(getString(R.string.unable_partitions));
			return;
		}

		if (prefs.getBoolean("app_use_advanced_mode", false)) {
			// Advanced mode is already on inside this branch, so this first branch is taken only
			// when ExtManager.isNewer("220.0.0") is false. It offers four fixed options: stay,
			// backup, select partitions and the one at index 3, which is tracked under the
			// select_all key and the "restore_dlg_all" preference.
			if (!prefs.getBoolean("app_use_advanced_mode", false) || !ExtManager.isNewer("220.0.0")) {

				partitionCount += 4;

				optionChecked = new boolean[partitionCount];
				optionLabels = new CharSequence[partitionCount];

				pointers.put(Integer.valueOf(R.string.stay), Integer.valueOf(0));
				pointers.put(Integer.valueOf(R.string.backup), Integer.valueOf(1));
				pointers.put(Integer.valueOf(R.string.select_all), Integer.valueOf(3));
				pointers.put(Integer.valueOf(R.string.restore_option_selectpartitions), Integer.valueOf(2));

				optionLabels[0] = getString(R.string.stay);
				optionLabels[1] = getString(R.string.backup);
				optionLabels[2] = getString(R.string.restore_option_selectpartitions);
				optionLabels[3] = getString(R.string.restore_option_autoinstall);

				optionChecked[0] = prefs.getBoolean("recovery_stay", false);
				optionChecked[1] = prefs.getBoolean("restore_dlg_backup", true);
				optionChecked[2] = prefs.getBoolean("restore_dlg_install", false);
				optionChecked[3] = prefs.getBoolean("restore_dlg_all", true);

				i = 4;
			} else {
				// Here advanced mode is on and ExtManager.isNewer("220.0.0") is true, so both
				// checks below hold and two superwipe options fill indexes 4 and 5. For a boot,
				// system and data backup that gives 3 + 6 = 9 options, with boot at 6, system at 7
				// and data at 8.
				partitionCount += 6;
				i = 6;

				optionChecked = new boolean[partitionCount];
				optionLabels = new CharSequence[partitionCount];
				pointers.put(Integer.valueOf(R.string.stay), Integer.valueOf(0));
				pointers.put(Integer.valueOf(R.string.backup), Integer.valueOf(1));
				pointers.put(Integer.valueOf(R.string.select_all), Integer.valueOf(3));
				pointers.put(Integer.valueOf(R.string.restore_option_selectpartitions), Integer.valueOf(2));

				optionLabels[0] = getString(R.string.stay);
				optionLabels[1] = getString(R.string.backup);
				optionLabels[2] = getString(R.string.restore_option_selectpartitions);
				optionLabels[3] = getString(R.string.restore_option_autoinstall);

				if (prefs.getBoolean("app_use_advanced_mode", false) && ExtManager.isNewer("220.0.0")) {

					optionLabels[4] = getString(R.string.recovery_option_ext3_superwipe);
					optionLabels[5] = getString(R.string.recovery_option_ext4_superwipe);
					pointers.put(Integer.valueOf(R.string.selected_action_restore_h), Integer.valueOf(4));
					pointers.put(Integer.valueOf(R.string.selected_action_restore_i), Integer.valueOf(5));
				}

				optionChecked[0] = prefs.getBoolean("recovery_stay", false);
				optionChecked[1] = prefs.getBoolean("restore_dlg_backup", true);
				optionChecked[2] = prefs.getBoolean("restore_dlg_install", false);
				optionChecked[3] = prefs.getBoolean("restore_dlg_all", true);

				if (prefs.getBoolean("app_use_advanced_mode", false) && ExtManager.isNewer("220.0.0")) {
					optionChecked[4] = prefs.getBoolean("recovery_dlg_superwipe_ext3", false);
					optionChecked[5] = prefs.getBoolean("recovery_dlg_superwipe_ext4", false);
					// Only one of the two superwipe options may start checked; if both preferences
					// are set, the ext4 one is unchecked.
					if (optionChecked[4] && optionChecked[5]) {
						optionChecked[5] = false;
						prefs.edit().putBoolean("recovery_dlg_superwipe_ext4", false);
					}
				}

			}

			// one option per partition found in the backup, following the fixed options
			int index = i;
			if (info.hasBoot()) {
				pointers.put(Integer.valueOf(R.string.pref_system_customize_boot_key), Integer.valueOf(index));
				optionLabels[index] = getString(R.string.pref_system_customize_boot_key);
				optionChecked[index] = prefs.getBoolean("restore_dlg_boot", true);
				++index;
			}
			if (info.hasSystem()) {
				pointers.put(Integer.valueOf(R.string.pref_system_customize_system_key), Integer.valueOf(index));
				optionLabels[index] = getString(R.string.pref_system_customize_system_key);
				optionChecked[index] = prefs.getBoolean("restore_dlg_system", true);
				++index;
			}
			if (info.hasData()) {
				pointers.put(Integer.valueOf(R.string.pref_system_customize_data_key), Integer.valueOf(index));
				optionLabels[index] = getString(R.string.pref_system_customize_data_key);
				optionChecked[index] = prefs.getBoolean("restore_dlg_data", true);
				++index;
			}
			if (info.hasCache()) {
				pointers.put(Integer.valueOf(R.string.pref_system_customize_cache_key), Integer.valueOf(index));
				optionLabels[index] = getString(R.string.pref_system_customize_cache_key);
				optionChecked[index] = prefs.getBoolean("restore_dlg_cache", true);
				++index;
			}
			if (info.hasSdExt()) {
				pointers.put(Integer.valueOf(R.string.pref_system_customize_sd_ext_key), Integer.valueOf(index));
				optionLabels[index] = getString(R.string.pref_system_customize_sd_ext_key);
				optionChecked[index] = prefs.getBoolean("restore_dlg_sdext", true);
				++index;
			}
			if (info.hasSdExt2()) {
				pointers.put(Integer.valueOf(R.string.pref_system_customize_sd_ext2_key), Integer.valueOf(index));
				optionLabels[index] = getString(R.string.pref_system_customize_sd_ext2_key);
				optionChecked[index] = prefs.getBoolean("restore_dlg_sdext2", true);
				++index;
			}
			if (info.hasWimax()) {
				pointers.put(Integer.valueOf(R.string.pref_system_customize_wimax_key), Integer.valueOf(index));
				optionLabels[index] = getString(R.string.pref_system_customize_wimax_key);
				optionChecked[index] = prefs.getBoolean("restore_dlg_wimax", false);
			}

			for (int b = 0; b < optionLabels.length; ++b) {
				optionStates.put((String) optionLabels[b], Boolean.valueOf(optionChecked[b]));
			}

			// the "all" option is checked only when every partition option is checked; if so, all are checked
			boolean allSelected = true;
			for (int k = i; k < optionLabels.length; ++k) {
				if (!optionLabels[k].toString().equals(getString(R.string.recovery_option_ext3_superwipe))
						&& !optionLabels[k].toString().equals(getString(R.string.recovery_option_ext4_superwipe))
						&& !optionChecked[k])
					allSelected = false;
			}
			if (!allSelected) {
				optionChecked[((Integer) pointers.get(Integer.valueOf(R.string.select_all)))
						.intValue()] = false;
			} else {
				optionChecked[((Integer) pointers.get(Integer.valueOf(R.string.select_all)))
						.intValue()] = true;
				for (int k = i; k < optionLabels.length; ++k) {
					if (!optionLabels[k].toString().equals(getString(R.string.recovery_option_ext3_superwipe))
							&& !optionLabels[k].toString().equals(getString(R.string.recovery_option_ext4_superwipe)))
						optionChecked[k] = true;
				}
			}
		} else {
			// Without advanced mode only stay, backup and select partitions are offered, with no
			// per-partition options.
			optionLabels = new CharSequence[3];
			optionLabels[0] = getString(R.string.stay);
			pointers.put(Integer.valueOf(R.string.stay), Integer.valueOf(0));
			optionLabels[1] = getString(R.string.backup);
			optionLabels[2] = getString(R.string.restore_option_selectpartitions);
			pointers.put(Integer.valueOf(R.string.backup), Integer.valueOf(1));
			pointers.put(Integer.valueOf(R.string.restore_option_selectpartitions), Integer.valueOf(2));
			optionChecked = new boolean[3];
			optionChecked[0] = prefs.getBoolean("recovery_stay", false);
			optionChecked[1] = prefs.getBoolean("restore_dlg_backup", true);
			optionChecked[2] = prefs.getBoolean("restore_dlg_install", false);
		}

		// i marks where partition options begin; in the basic layout it stays 0 and becomes the
		// select-partitions index plus one, which is 3.
		if (i == 0)
			i = ((Integer) pointers.get(Integer.valueOf(R.string.restore_option_selectpartitions)))
					.intValue() + 1;

		for (int b = 0; b < optionLabels.length; ++b) {
			optionStates.put((String) optionLabels[b], Boolean.valueOf(optionChecked[b]));
		}

		String[] prefKeys = null;
		// The superwipe keys are included only when the superwipe options were added; the fixed
		// keys come first, followed by boot through wimax.
		if (pointers.containsKey(Integer.valueOf(R.string.selected_action_restore_h)))
			prefKeys = new String[] { "recovery_stay", "restore_dlg_backup", "restore_dlg_install",
					"restore_dlg_all", "recovery_dlg_superwipe_ext3", "recovery_dlg_superwipe_ext4",
					"restore_dlg_boot", "restore_dlg_system", "restore_dlg_data", "restore_dlg_cache",
					"restore_dlg_sdext", "restore_dlg_sdext2", "restore_dlg_wimax" };
		else
			prefKeys = new String[] { "recovery_stay", "restore_dlg_backup", "restore_dlg_install",
					"restore_dlg_all", "restore_dlg_boot", "restore_dlg_system", "restore_dlg_data",
					"restore_dlg_cache", "restore_dlg_sdext", "restore_dlg_sdext2", "restore_dlg_wimax" };

		// The dialog cannot be dismissed by back or by touching outside it, so it ends only
		// through restore or cancel.
		dialog = new AlertDialog.Builder(listActivity)
				.setTitle(new StringBuilder().append(getString(R.string.restore_from_)).append(" ")
						.append(info.getName()).toString())
				.setMultiChoiceItems(optionLabels, optionChecked,
						new SelectionListener(this, pointers, i, prefKeys))
				.setPositiveButton(getString(R.string.menu_restore),
						new RestoreClickListener(this, info, i, prefKeys))
				.setNegativeButton(getString(R.string.cancel), new RestoreCancelClickListener(this))
				.setCancelable(false).show();
	}

	static void clearSelection() {
		selectedBackup = null;
		pendingFiles = null;
	}

	final void scanFiles(String backupPath) {
		if (pendingFiles != null) {
			// Continuing a scan: when two or more paths are left, the last one, which has just
			// been verified, is removed and a thread starts on the new last path. For [a, b, c], c
			// is checked first, then b with a count of 2, then a with a count of 1.
			if (!pendingFiles.isEmpty() && pendingFiles.size() != 1) {
				AppHelper.acquireWakeLock();
				pendingFiles.remove(pendingFiles.size() - 1);
				scanThread = new BackupVerifyTask(this, new BackupChooserHandler(this, (byte) 0), listActivity,
						(String) pendingFiles.get(pendingFiles.size() - 1), pendingFiles.size());
				scanThread.start();
			} else if (pendingFiles.isEmpty()) {
				if (autoMode)
					showErrorDialog(backupPath);
			} else if (autoMode && pendingFiles.size() == 1)
				showErrorDialog(backupPath);
		} else {
			// A fresh scan queues every visible regular file, plus any name containing
			// ".android_secure", while skipping checksum and fsinfo files. The verify thread then
			// starts on the last one.
			autoMode = false;
			fileInfoMap = new HashMap();
			File backupDirectory = new File(backupPath);

			File files[] = backupDirectory.listFiles();

			pendingFiles = new ArrayList();
			fileCount = 0;
			try {
				for (File file : files) {
					if (((file.isFile() && file.getName().charAt(0) != '.') || file.getName().contains(
							".android_secure"))
							&& !file.getName().contains("md5") && !file.getName().contains("fsinfo")) {
						pendingFiles.add(file.getAbsolutePath());
						++fileCount;
					}
				}
				if (!pendingFiles.isEmpty()) {
					scanThread = new BackupVerifyTask(this, new BackupChooserHandler(this, (byte) 0), listActivity,
							(String) pendingFiles.get(pendingFiles.size() - 1), pendingFiles.size());
					scanThread.start();
					AppHelper.acquireWakeLock();
				} else {
					// Nothing to verify: pendingFiles goes back to null so that the next call
					// starts a fresh scan.
					pendingFiles = null;
					AppHelper.releaseWakeLock();
				}
			} catch (Exception ex) {
				AppHelper.releaseWakeLock();
			}
		}
	}

	// hashes the pending files the verify thread has not reached, so fileInfoMap lists every file
	// of the backup before nandroid.md5 is written from it
	final void prepareVerify() {
		// Files already checked by the thread keep their entry; the rest are hashed here, keyed by
		// bare file name, in lower-case hex.
		if (pendingFiles != null)
			for (Object file : pendingFiles)
				if (!fileInfoMap.containsKey(getFileName((String) file)))
					fileInfoMap.put(getFileName((String) file),
							new Md5Verifier().md5OfFile((String) file).toLowerCase(Locale.US));
	}

	// the message of the checksum mismatch dialog, naming the file
	static String buildConfirmMessage(BackupChooser chooser, String path) {
		// Takes only the file name, so the message names the file without its folder.
		return chooser.getString(R.string.backup_file_mismatch_, chooser.getFileName(path));
	}

	final String getFileName(String path) {
		int p = path.lastIndexOf('/');
		// A slash at index 0 or 1 leaves the path whole: "/a" comes back as "/a", while
		// "/sdcard/x/boot.img" gives "boot.img".
		if (p > 1) {
			path = path.substring(p + 1);
		}
		return path;
	}

	// interrupts the verify thread and waits until it has ended
	final void stopScanThread() {
		if (scanThread != null) {
			boolean waiting = true;
			scanThread.interrupt();
			// The loop repeats only when join is interrupted; once join returns, the thread
			// reference is dropped.
			while (waiting) {
				try {
					scanThread.join(100L);
					waiting = false;
					scanThread = null;
				} catch (InterruptedException e) {
				}
			}
		}
	}

	final void showErrorDialog(String backupPath) {
		AppHelper.releaseWakeLock();
		hideProgress();
		// The dialog is shown only when no paths are pending, or in auto mode with exactly one
		// path left; otherwise the method only releases the wake lock and hides the progress.
		if (pendingFiles != null && (!autoMode || pendingFiles.size() != 1))
			return;

		dialog = new AlertDialog.Builder(listActivity).setTitle(getString(R.string.integrity_check_failed))
				.setCancelable(false).setMessage(R.string.restore_anyway)
				.setPositiveButton(getString(R.string.restore_), new RestoreConfirmListener(this, backupPath))
				.setNegativeButton(getString(R.string.cancel), new ResetSelectionClickListener(this)).show();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AppHelper.applyLanguage(this);
		final AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Header and placeholder rows have an empty name, so no menu is built for them.
		if (((UpdateEntry) entries.get(acmi.position)).getName().length() == 0)
			return;

		menu.setHeaderTitle(((UpdateEntry) entries.get(acmi.position)).getName());
		// All five items share the view's id, so onContextItemSelected tells them apart by their
		// title text.
		menu.add(Menu.NONE, v.getId(), Menu.NONE, getString(R.string.menu_restore));
		menu.add(Menu.NONE, v.getId(), Menu.NONE, getString(R.string.menu_rename));
		menu.add(Menu.NONE, v.getId(), Menu.NONE, getString(R.string.delete));
		menu.add(Menu.NONE, v.getId(), Menu.NONE, getString(R.string.show_only_path));
		menu.add(Menu.NONE, v.getId(), Menu.NONE, getString(R.string.menu_format));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		AppHelper.applyLanguage(this);
		if (getString(R.string.menu_restore).contentEquals(item.getTitle())) {
			UpdateEntry bPath = (UpdateEntry) entries.get(info.position);
			// A backup path shorter than five characters in internal form is refused unless
			// ExtManager.isNewer("1005.9.0") is true.
			if (ExtManager.toInternalPath(bPath.getPath()).length() < 5 && !ExtManager.isNewer("1005.9.0"))
				showMessage(getString(R.string.no_sdcard));
			else {
				selectedBackup = bPath;
				// With the in-app checksum preference on and ExtManager.isNewer("227.4.0") true,
				// the first restore shows an information dialog once, remembered through a
				// committed preference. Later restores go straight to scanFiles; otherwise the
				// option dialog opens at once.
				if (prefs.getBoolean("app_restore_checkmd5_inapp", true) && ExtManager.isNewer("227.4.0"))
					if (!prefs.getBoolean("md5_check_inapp_info", false)) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("md5_check_inapp_info", true);
						editor.commit();
						final ReloadRunnable reloadR = new ReloadRunnable(this, bPath);
						dialog = ControlHelper.createPositiveDialog(listActivity,
								getString(R.string.show_md5info), reloadR);
						dialog.show();
					} else
						scanFiles(bPath.getPath());
				else
					showRestoreOptions();
			}
		}
		String path;
		String name;
		String dir;
		if (getString(R.string.menu_rename).contentEquals(item.getTitle())) {
			path = ((UpdateEntry) entries.get(info.position)).getPath();
			int p = path.lastIndexOf('/');
			if (p > 1) {
				// The name keeps its leading '/', which the filter below removes along with
				// spaces, line breaks and the other listed characters: "/my backup!" becomes
				// "mybackup". The length filter limits what may be typed to 43 characters.
				name = path.substring(p);
				dir = path.substring(0, p);
			} else {
				dir = null;
				name = null;
			}

			EditText filename = new EditText(this);
			filename.setSelectAllOnFocus(true);
			filename.setSingleLine(false);
			InputFilter[] filters = new InputFilter[1];
			filters[0] = new InputFilter.LengthFilter(43);
			filename.setFilters(filters);
			filename.setLines(4);
			filename.setText(name.replaceAll("[ \n`´?=/&%\\$§\"!\\|°\\[\\]:\\^]", ""));

			filename.setSelection(0, filename.getText().toString().length());

			AlertDialog.Builder builder = new AlertDialog.Builder(listActivity);
			builder.setView(filename);
			builder.setMessage(getString(R.string.rename_backup_))
					.setCancelable(false)
					.setPositiveButton("OK", new RenameClickListener(this, filename, path, dir))
					.setNegativeButton(getString(R.string.cancel), new ChooserCancelClickListener(this));
			dialog = builder.create();
			dialog.show();
		}
		if (getString(R.string.delete).contentEquals(item.getTitle())) {
			path = ((UpdateEntry) entries.get(info.position)).getPath();
			int p = path.lastIndexOf('/');
			if (p > 1) {
				// Unlike rename, the name here starts after the slash, so the confirmation names
				// the folder without a leading '/'.
				name = path.substring(p + 1);
				dir = path.substring(0, p);
			} else {
				dir = null;
				name = null;
			}

			BackupDeleteTask del = new BackupDeleteTask(this, path, dir);
			ClearDialogTask delCancel = new ClearDialogTask(this);

			dialog = ControlHelper.createConfirmDialog(listActivity,
					(new StringBuilder().append(getString(R.string.really_delete_backup_)).append(" ").append(name)
							.append(" ?")).toString(), del, delCancel);
			dialog.show();
		}

		// This item runs the same verify scan that a restore uses, on the chosen backup.
		if (getString(R.string.show_only_path).contentEquals(item.getTitle()))
			scanFiles(((UpdateEntry) entries.get(info.position)).getPath());
		if (getString(R.string.menu_format).contentEquals(item.getTitle())) {
			UpdateEntry bInfo = (UpdateEntry) entries.get(info.position);
			// An entire backup (no known partitions) has no fs types.
			String fsTypes = bInfo.getFsTypes() != null ? bInfo.getFsTypes() : "";
			LayoutInflater factory = getLayoutInflater();
			View view = factory.inflate(R.layout.dialog_radiobutton_text, null);
			
			RadioGroup group = (RadioGroup) view.findViewById(R.id.fs_grp);
			TextView text = (TextView) view.findViewById(R.id.dlg_text);
			// The prompt names ext3, ext4 or both, as found in the type text, and otherwise says
			// the type is unknown; the first radio button is preselected so that one choice is
			// always set.
			if (fsTypes.contains("ext3") && fsTypes.contains("ext4"))
				text.setText(R.string.fs_type_which_ext);
			else if (fsTypes.contains("ext3"))
				text.setText(getString(R.string.fs_type_which) + " ext3.");
			else if (fsTypes.contains("ext4"))
				text.setText(getString(R.string.fs_type_which) + " ext4.");
			else
				text.setText(R.string.fs_type_unknown);

			text.setText(text.getText() + "\n\n" + getString(R.string.select_which_type));

			RadioButton rb0 = (RadioButton) group.getChildAt(0);
			rb0.setChecked(true);

			AlertDialog.Builder builder = new AlertDialog.Builder(listActivity);
			builder.setView(view)
					.setCancelable(false)
					.setPositiveButton(listActivity.getString(R.string.format_button),
							new BackupFormatClickListener(this, bInfo, group))
					.setNegativeButton(listActivity.getString(R.string.cancel), new ChooserCancelClickListener(this));

			dialog = builder.create();
			dialog.show();
		}
		return true;
	}

	// writes one "mount point<TAB>fs type" line per partition of the backup into its fsinfo file
	static void writeFsInfo(String fsType, UpdateEntry info) {
		String line = fsType + "\n";
		ArrayList lines = new ArrayList();
		// Every line ends with the newline added above, e.g. "/sd-ext\text4\n". Boot and wimax are
		// never written, and system, data and cache only when SysInterface.usesExtPartitions() is
		// true.
		if (info.hasSdExt())
			lines.add("/sd-ext\t" + line);
		if (info.hasSdExt2())
			lines.add("/sd-ext2\t" + line);
		if (SysInterface.usesExtPartitions()) {
			if (info.hasSystem())
				lines.add("/system\t" + line);
			if (info.hasData())
				lines.add("/data\t" + line);
			if (info.hasCache())
				lines.add("/cache\t" + line);
		}
		// When no line applies, no fsinfo file is written at all.
		if (!lines.isEmpty())
			FileHelper.writeLines(info.getPath() + "/fsinfo", lines);
	}

	@Override
	public void onClick(View v) {
		// The button returns to the caller with RESULT_OK and a "backup" extra set to true, then
		// closes the chooser.
		Intent intent = this.getIntent();
		intent.putExtra("backup", true);
		setResult(RESULT_OK, intent);
		finish();
	}

	final void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.hide();
			progressDialog.dismiss();
		}
		// Nulled even when it was not showing, so onResume does not show a finished progress
		// dialog again.
		progressDialog = null;
	}

	@Override
	public final void execute() {
		// Implements ActionCallback: closes the shared dialog and forgets it, which onDestroy also
		// relies on.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = null;
	}

	private void showMessage(String message) {
		// The dialog's positive action runs BackupRefreshRunnable; it is stored in the shared
		// field so that the lifecycle methods can dismiss it or show it again.
		final BackupRefreshRunnable refreshR = new BackupRefreshRunnable(this);
		dialog = ControlHelper.createPositiveDialog(listActivity, message, refreshR);
		dialog.show();
	}
}
