package ext.recovery.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The recovery actions screen. The user queues backups, a restore, zip installs, wipes, formats
 * and fix permissions into the recovery script (DataPool.getBackupScript), and the screen lists
 * them. The script is written to the cache when the screen returns to the main screen
 * (prepareResult, markBootDone) or reboots into the recovery itself (reboot).
 * <p>
 * Results for RecoveryControl: R.integer.aro_ext_return (script written, the user reboots later),
 * R.integer.aro_ext_return_recovery (script written, reboot into recovery), aro_ext_boot_done /
 * aro_ext_wipe_done (BootTask: the boot image was flashed in the app and the script written,
 * reboot into recovery / the user reboots). The result intent carries "script_written".
 */
public class Recovery extends ListActivity implements MessageListener {

	/** Request code of BackupChooser; ZipChooser uses 1. */
	private static final int REQUEST_BACKUPS = 2;

	/**
	 * Static, so the script and its queue outlive one screen. writeScript replaces both together,
	 * and the backup chooser result reads both again.
	 */
	static RecoveryScript script = null;
	/**
	 * Always built on the current script, so it has to be rebuilt whenever script is replaced.
	 */
	static BackupQueue backups = null;
	/** Zips waiting for their MD5 check (ProgressMessageThread, ErrorMessageHandler). */
	static ArrayList<String> queue = new ArrayList<String>();
	/**
	 * The running MD5 check; clearPending sets it back to null.
	 */
	static WorkerThread downloader = null;
	/** The chosen zips dialog. */
	static AlertDialog actionDialog = null;
	/** The install options and format dialogs. */
	static AlertDialog choiceDialog = null;
	/** The MD5 result and leave dialogs. */
	static AlertDialog dialog = null;
	static AlertDialog errorDialog = null;
	/** The backup name and fix permissions dialogs. */
	static AlertDialog pendingDialog = null;
	/** The menus: advanced backup, wipe and finish. */
	static AlertDialog statusDialog = null;
	/** A zip is to be chosen after the advanced backup (BackupRunTask). */
	static boolean zipPending = false;
	/** The zip chooser opens after the named backup (BackupRunnable). */
	static boolean zipSelection = false;
	/** The zip chooser was opened by the advanced backup, which finishes when it returns. */
	private static boolean chooserShown = false;
	/** Zips chosen in ZipChooser and not yet queued. */
	private static ArrayList<String> chosenZips = new ArrayList<String>();

	Activity activity = null;
	RecoveryOptions installOptions = null;
	SharedPreferences prefs = null;
	SharedPreferences preferences = null;
	ProgressDialog progressDialog = null;
	/**
	 * This default holds until reboot() sets the mode; showResult passes it to
	 * AppHelper.startReboot.
	 */
	private String rebootMode = "reboot_recovery";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppHelper.applyLanguage(this);
		setContentView(R.layout.recovery_main);
		activity = this;
		DataPool pool = (DataPool) getApplication();
		// init runs before the prefs and the script are read from the pool.
		pool.init();
		prefs = pool.getPrefs();
		preferences = pool.getPreferences();
		script = pool.getBackupScript();
		backups = new BackupQueue(script);
		installOptions = new RecoveryOptions(pool);
		installOptions.load();
		findViewById(R.id.recovery_settings).setOnClickListener(new SettingsOpenClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is rebuilt every time the screen comes back, for example from the backup
		// chooser or CustomizeLooks.
		new RecoveryRefreshRunnable(this).run();
	}

	/**
	 * The buttons of recovery_main.
	 */
	public void onAction(View view) {
		switch (view.getId()) {
		case R.id.recovery_backup:
			showBackup();
			break;
		case R.id.recovery_restore:
			Intent intent = new Intent(this, BackupChooser.class);
			intent.putExtra("dir", ExtManager.getExternalStorage() + "/clockworkmod/backup");
			intent.putExtra("title", getString(R.string.restore_from_));
			startActivityForResult(intent, REQUEST_BACKUPS);
			break;
		case R.id.recovery_install:
			showOptions();
			break;
		case R.id.recovery_wipe:
			showWipe();
			break;
		case R.id.recovery_format:
			// Every partition starts unchecked. applyChoices queues these labels as the names, and
			// checks the "sd-ext" and "sd-ext2" texts.
			CharSequence[] partitions = { "system", "data", "cache", "boot", "sd-ext", "sd-ext2" };
			showChoices(partitions, new boolean[partitions.length]);
			break;
		case R.id.recovery_fix:
			// A one-element array, so StayOptionListener and FixPermissionsClickListener share the
			// same flag.
			boolean[] stay = { prefs.getBoolean("recovery_stay", false) };
			pendingDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.recovery_option_fix_permissions)
					.setMultiChoiceItems(new CharSequence[] { getString(R.string.stay) }, stay,
							new StayOptionListener(this, stay))
					.setPositiveButton(R.string.pref_control_ok, new FixPermissionsClickListener(this, stay))
					.setNegativeButton(R.string.cancel, new FixPermissionsCancelClickListener(this)).show();
			break;
		case R.id.recovery_reboot:
			ControlHelper.createConfirmDialog(this, getString(R.string.recovery_screen_reboot_question),
					new RebootTask(this, true), new RebootTask(this, false)).show();
			break;
		case R.id.recovery_theme:
			new ThemerOpenRunnable(this).run();
			break;
		case R.id.recovery_looks:
			// The pending dialog is closed before the looks screen opens over this one.
			dismissDialog();
			startActivity(new Intent(this, CustomizeLooks.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1 is ZipChooser's request code.
		if (requestCode == 1) {
			// This is read before it is reset below. It tells whether the advanced backup opened
			// the chooser.
			boolean afterBackup = chooserShown;
			setChooserShown(false);
			zipSelection = false;
			// Null on cancel, and also when no data came back.
			String path = (resultCode == RESULT_OK && data != null) ? data.getStringExtra("path") : null;
			if (afterBackup) {
				// A cancelled chooser leaves zipPending set, so the next backup asks again.
				if (path != null) {
					setZipPending(false);
					script.addInstallPath(path);
				}
				finishAction();
			} else if (path != null) {
				// A zip chosen twice is listed and installed only once.
				if (!chosenZips.contains(path)) {
					chosenZips.add(path);
				}
				showZips();
			}
		} else if (requestCode == REQUEST_BACKUPS && resultCode == RESULT_OK && data != null) {
			// BackupChooser queues the restore into the pool's script.
			script = ((DataPool) getApplication()).getBackupScript();
			backups = new BackupQueue(script);
			// The flags are checked in this order, and only the first one that is set is acted on.
			if (data.getBooleanExtra("restore_install_backup", false)) {
				zipSelection = true;
				showBackup();
			} else if (data.getBooleanExtra("restore_install", false)) {
				// The listener is called directly, with no dialog, to open the zip chooser.
				new ZipChooserClickListener(this).onClick(null, 0);
			} else if (data.getBooleanExtra("backup", false)) {
				showBackup();
			} else if (data.getBooleanExtra("reboot", false)) {
				finishAction();
			}
		}
	}

	/**
	 * With actions queued, asks whether to reboot into recovery now, return to the main screen
	 * (reboot later) or stay.
	 */
	@Override
	public void onBackPressed() {
		// The adapter is null until refreshList has run once; a count of 0 means nothing is
		// queued.
		if (getListAdapter() != null && getListAdapter().getCount() > 0) {
			dialog = new AlertDialog.Builder(this).setMessage(R.string.recovery_screen_leave)
					.setPositiveButton(R.string.reboot_option_recovery, new RestoreChoiceListener(this, false))
					.setNeutralButton(R.string.recovery_screen_return, new RestoreChoiceListener(this, true))
					.setNegativeButton(R.string.recovery_screen_stay, new StayHereClickListener(this)).show();
		} else {
			new CleanupTask(this).run();
			super.onBackPressed();
		}
	}

	/**
	 * The named backup dialog: name, target storage and "stay in recovery".
	 */
	private void showBackup() {
		View view = getLayoutInflater().inflate(R.layout.recovery_backup, null);
		EditText name = (EditText) view.findViewById(R.id.recovery_backup_name);
		boolean useAlt = ExtManager.hasInternalAndSdcard();
		if (!useAlt) {
			// The target choice is offered only when both internal storage and an sdcard exist.
			view.findViewById(R.id.recovery_backup_target).setVisibility(View.GONE);
		}
		// The named backup uses the advanced layout but hides its partition boxes.
		view.findViewById(R.id.recovery_backup_parts).setVisibility(View.GONE);
		RadioButton sdcard = (RadioButton) view.findViewById(R.id.recovery_backup_sdcard);
		RadioButton extSd = (RadioButton) view.findViewById(R.id.recovery_backup_ext_sd);
		sdcard.setChecked(true);
		sdcard.setOnCheckedChangeListener(new OtherRadioCheckListener(this, extSd, new NoOpRunnable(this)));
		extSd.setOnCheckedChangeListener(new RadioCheckListener(this, sdcard, new ExtSdNoOpRunnable(this)));
		CheckBox stay = (CheckBox) view.findViewById(R.id.recovery_backup_stay);
		stay.setChecked(prefs.getBoolean("recovery_stay", false));
		pendingDialog = new AlertDialog.Builder(this).setTitle(R.string.create_backup_).setView(view)
				.setPositiveButton(R.string.recovery_screen_backup,
						new BackupNameClickListener(this, name, useAlt, extSd, stay))
				.setNeutralButton(R.string.recovery_screen_advanced, new AdvancedModeListener(this))
				.setNegativeButton(R.string.cancel, new CreateBackupCancelClickListener(this)).show();
	}

	/**
	 * The advanced backup dialog: the partitions, their size estimate in the title, the target,
	 * the name, stay, fix permissions and a zip to install after the backup.
	 */
	final void openAdvanced() {
		View view = getLayoutInflater().inflate(R.layout.recovery_backup, null);
		EditText name = (EditText) view.findViewById(R.id.recovery_backup_name);
		boolean useAlt = ExtManager.hasInternalAndSdcard();
		if (!useAlt) {
			view.findViewById(R.id.recovery_backup_target).setVisibility(View.GONE);
		}
		RadioButton sdcard = (RadioButton) view.findViewById(R.id.recovery_backup_sdcard);
		RadioButton extSd = (RadioButton) view.findViewById(R.id.recovery_backup_ext_sd);
		sdcard.setChecked(true);
		// check() sets each box before any listener is attached, so no estimate runs while the
		// dialog is set up.
		CheckBox boot = check(view, R.id.recovery_backup_boot, "backups_boot", true);
		CheckBox system = check(view, R.id.recovery_backup_system, "backups_system", true);
		CheckBox data = check(view, R.id.recovery_backup_data, "backups_data", true);
		CheckBox cache = check(view, R.id.recovery_backup_cache, "backups_cache", true);
		CheckBox sdExt = check(view, R.id.recovery_backup_sd_ext, "backups_sdext", SysInterface.hasSdExt());
		CheckBox sdExt2 = check(view, R.id.recovery_backup_sd_ext2, "backups_sdext2", SysInterface.hasSdExt2());
		CheckBox wimax = check(view, R.id.recovery_backup_wimax, "backups_wimax", ExtManager.isWimax());
		CheckBox stay = check(view, R.id.recovery_backup_stay, "recovery_stay", true);
		CheckBox fix = check(view, R.id.recovery_backup_fix, "recovery_dlg_fix", true);
		CheckBox zip = (CheckBox) view.findViewById(R.id.recovery_backup_zip);
		// The dialog is created but not shown yet, so the listeners below are in place before it
		// appears.
		statusDialog = new AlertDialog.Builder(this).setTitle(R.string.aro_ext_backup_to).setView(view)
				.setPositiveButton(R.string.recovery_screen_backup, new BackupStartListener(this, boot, system, data,
						cache, sdExt, sdExt2, wimax, useAlt, extSd, stay, fix, name, zip))
				.setNegativeButton(R.string.cancel, new ClearMenuListener(this)).create();
		CompoundButton.OnCheckedChangeListener estimate = new SizeEstimateSimpleListener(this, boot, system, data,
				cache, sdExt, sdExt2, wimax, useAlt, extSd);
		boot.setOnCheckedChangeListener(estimate);
		system.setOnCheckedChangeListener(estimate);
		data.setOnCheckedChangeListener(estimate);
		cache.setOnCheckedChangeListener(estimate);
		sdExt.setOnCheckedChangeListener(estimate);
		sdExt2.setOnCheckedChangeListener(estimate);
		wimax.setOnCheckedChangeListener(estimate);
		sdcard.setOnCheckedChangeListener(new SizeEstimateFullListener(this, extSd, boot, system, data, cache,
				sdExt, sdExt2, wimax, useAlt));
		extSd.setOnCheckedChangeListener(new SizeEstimateListener(this, sdcard, boot, system, data, cache,
				sdExt, sdExt2, wimax, useAlt, extSd));
		statusDialog.show();
		// This one explicit call fills in the estimate for the boxes as loaded. boot stands in for
		// any of the boxes.
		estimate.onCheckedChanged(boot, boot.isChecked());
	}

	/**
	 * A check box of the backup dialog, checked as last saved; hidden and unchecked when its
	 * partition is missing.
	 */
	private CheckBox check(View view, int id, String key, boolean present) {
		CheckBox box = (CheckBox) view.findViewById(id);
		// A missing partition stays unchecked even when its preference is true, so it is never
		// backed up or counted in the estimate.
		box.setChecked(present && prefs.getBoolean(key, false));
		if (!present) {
			box.setVisibility(View.GONE);
		}
		return box;
	}

	/**
	 * The wipe menu.
	 */
	private void showWipe() {
		// "Dalvik" and "Cache" are literal texts, not resources. runWipe matches these same texts,
		// and both arrays must keep the same order and length.
		CharSequence[] items = { getString(R.string.aro_ext_recovery_wipe_data), "Dalvik", "Cache",
				getString(R.string.aro_ext_recovery_wipe_battery), getString(R.string.aro_ext_recovery_wipe_stay) };
		boolean[] checked = { prefs.getBoolean("recovery_wipe_data", false),
				prefs.getBoolean("recovery_wipe_dalvik", false), prefs.getBoolean("recovery_wipe_cache", false),
				prefs.getBoolean("recovery_wipe_batt", false), prefs.getBoolean("recovery_stay", false) };
		statusDialog = new AlertDialog.Builder(this).setTitle(R.string.recovery_screen_wipe)
				.setMultiChoiceItems(items, checked, new WipeChoiceListener(this, checked, items))
				.setPositiveButton(R.string.recovery_screen_wipe, new WipeConfirmClickListener(this, items, checked))
				.setNegativeButton(R.string.cancel, new WipeCancelClickListener(this)).show();
	}

	/**
	 * Queues the checked wipes. Battery stats are not part of the script: their file is deleted
	 * right away.
	 */
	static void runWipe(Recovery recovery, CharSequence[] items, boolean[] checked) {
		for (int i = 0; i < items.length; i++) {
			if (!checked[i]) {
				continue;
			}
			// Items are matched by their label text, so each label has to be unique.
			if (items[i].equals(recovery.getString(R.string.aro_ext_recovery_wipe_data))) {
				script.addFactoryReset();
			} else if (items[i].equals("Dalvik")) {
				script.wipeDalvik();
			} else if (items[i].equals("Cache")) {
				script.addCacheWipe();
			} else if (items[i].equals(recovery.getString(R.string.aro_ext_recovery_wipe_battery))) {
				// The file is deleted at once, not queued. Leaving the screen without rebooting
				// does not bring it back.
				SysInterface.removeFile("/data/system/batterystats.bin");
			} else if (items[i].equals(recovery.getString(R.string.aro_ext_recovery_wipe_stay))) {
				script.addFinish();
			}
		}
		recovery.reloadState();
	}

	/**
	 * The format dialog: the partitions to format with their native file system.
	 */
	final void showChoices(CharSequence[] items, boolean[] checked) {
		choiceDialog = new AlertDialog.Builder(this).setTitle(R.string.recovery_screen_format)
				.setMultiChoiceItems(items, checked, new CheckedItemListener(this, checked))
				.setPositiveButton(R.string.format_button, new MultiChoiceConfirmListener(this, items, checked))
				.setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Queues the checked partitions for formatting. A missing sd-ext partition is reported and
	 * the dialog shown again without it.
	 */
	final void applyChoices(CharSequence[] items, boolean[] checked) {
		for (int i = 0; i < items.length; i++) {
			// && binds tighter than ||, so a box counts only when it is checked and its sd-ext
			// partition is missing.
			if (checked[i] && ("sd-ext".equals(items[i]) && !SysInterface.hasSdExt()
					|| "sd-ext2".equals(items[i]) && !SysInterface.hasSdExt2())) {
				// ClearCheckRunnable gets the index of the first missing partition. Nothing has
				// been queued at this point.
				ControlHelper.createPositiveDialog(this, getString(R.string.sd_ext_error),
						new ClearCheckRunnable(this, checked, i, items)).show();
				return;
			}
		}
		// This runs only when every checked partition exists, so a format request is queued in
		// full or not at all.
		for (int i = 0; i < items.length; i++) {
			if (checked[i]) {
				script.addNativeItem(items[i].toString());
			}
		}
		reloadState();
	}

	/**
	 * The install options; from here the zips are chosen, or only the wipes queued.
	 */
	private void showOptions() {
		// Reloaded so that the dialog shows the saved options.
		installOptions.load();
		choiceDialog = new AlertDialog.Builder(this).setTitle(R.string.recovery_screen_install_options)
				.setMultiChoiceItems(installOptions.getLabels(), installOptions.getValues(),
						new SuperWipeChoiceListener(this))
				.setPositiveButton(R.string.title_choose_zip, new ZipChooserClickListener(this))
				.setNeutralButton(R.string.recovery_screen_wipe_only, new FormatClickListener(this))
				.setNegativeButton(R.string.recovery_screen_close, new InstallOptionsCloseClickListener(this)).show();
	}

	/**
	 * The chosen zips: install them, keep them for later, or drop them.
	 */
	private void showZips() {
		// One display path per line; with no zips the message is empty.
		StringBuilder text = new StringBuilder();
		for (String zip : chosenZips) {
			text.append(ExtManager.toDisplayPath(zip)).append('\n');
		}
		actionDialog = new AlertDialog.Builder(this).setTitle(R.string.recovery_screen_install)
				.setMessage(text.toString())
				.setPositiveButton(R.string.recovery_screen_install, new InstallClickListener(this))
				.setNeutralButton(R.string.recovery_screen_later, new InstallLaterClickListener(this))
				.setNegativeButton(R.string.cancel, new CancelClickListener(this)).show();
	}

	/**
	 * Keeps the options the user set; the list is refreshed once the button's action is done.
	 */
	final void onDialogConfirmed() {
		installOptions.save(preferences.edit());
		// Posted, so the list is rebuilt after the click handler has returned.
		getListView().post(new RecoveryRefreshRunnable(this));
	}

	final void onDialogCancelled() {
		chosenZips.clear();
	}

	/**
	 * Queues the chosen zips with the options, then starts their MD5 checks or the backup of the
	 * current system when asked to.
	 */
	final void install(RecoveryOptions options) {
		// The zips are queued first, then the options' wipes, fix permissions and finish.
		for (String zip : chosenZips) {
			script.addInstallPath(zip);
		}
		options.format();
		// Fix permissions is queued only once, even when it is asked for twice.
		if (options.getOption("recovery_dlg_fix") && !script.isFixPermissions()) {
			script.addFixPermissions();
		}
		if (options.getOption("recovery_stay")) {
			script.addFinish();
		}
		if (options.getOption("recovery_install_show_md5")) {
			// The zips are copied before chosenZips is cleared below; the checks start with the
			// first zip.
			queue.addAll(chosenZips);
			resume();
		}
		chosenZips.clear();
		reloadState();
		// The backup dialog comes last, on top of the refreshed list.
		if (options.getOption("recovery_install_backup_current")) {
			showBackup();
		}
	}

	/**
	 * Checks the next queued zip.
	 */
	final void resume() {
		// Zips are checked one at a time, oldest first. An empty queue starts nothing and leaves
		// downloader as it was.
		if (!queue.isEmpty()) {
			downloader = new ProgressMessageThread(this, new ErrorMessageHandler(this, (byte) 0), this, queue.remove(0));
			downloader.start();
		}
	}

	static void clearQueue(Recovery recovery) {
		queue.clear();
	}

	/**
	 * The MD5 checks are over.
	 */
	final void clearPending() {
		downloader = null;
		refreshList();
	}

	/**
	 * The menus' finish: reboot into recovery, or return to the main screen. Either flashes the
	 * boot image of a queued restore in the app first when the device needs it (S-ON). The list
	 * shows what was queued, also when the user stays ("later").
	 */
	final void finishAction() {
		// Refreshed first, so the list behind the dialog shows what was queued.
		refreshList();
		statusDialog = new AlertDialog.Builder(this).setMessage(R.string.recovery_screen_finish)
				.setPositiveButton(R.string.reboot_option_recovery, new BootChoiceListener(this,
						new BootBackupRunnable(this), new ReturnRunnable(this), new ReturnRecoveryRunnable(this)))
				.setNeutralButton(R.string.recovery_screen_return, new SimpleChoiceListener(this,
						new BootBackupRunnable(this), new ReturnRunnable(this)))
				.setNegativeButton(R.string.recovery_screen_later, new RebootLaterClickListener(this)).show();
	}

	/**
	 * Writes the script to the cache and starts the next one empty. Only one build per script.
	 */
	private static boolean writeScript(Recovery recovery) {
		DataPool pool = (DataPool) recovery.getApplication();
		// build is called once. The script is replaced even when the build failed, so its actions
		// drop off the list.
		boolean written = script.build();
		script = new RecoveryScript(pool);
		// The pool, the static script and backups all move to the new empty script together.
		pool.setBackupScript(script);
		backups = new BackupQueue(script);
		return written;
	}

	/**
	 * Writes the script before the screen returns its result.
	 */
	static void prepareResult(Recovery recovery) {
		// The flag is stored on this screen's intent. RecoveryControl treats aro_ext_return as
		// done only when this extra is true.
		recovery.getIntent().putExtra("script_written", writeScript(recovery));
	}

	/**
	 * The boot image was flashed in the app; the script (whose build drops the restores'
	 * inapp_boot flag) is written.
	 */
	static void markBootDone(Recovery recovery) {
		prepareResult(recovery);
	}

	/**
	 * Writes the script on a worker, then reboots into recovery (or normally).
	 */
	static void reboot(final Recovery recovery, boolean toRecovery) {
		// Set before the worker starts, because showResult reads it when the result message
		// arrives.
		recovery.rebootMode = toRecovery ? "reboot_recovery" : "reboot";
		final RecoveryMessageHandler handler = new RecoveryMessageHandler(recovery);
		new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(R.string.msg_writing_script);
				// writeScript runs off the UI thread. By the time unmountAll is called, backups
				// already belongs to the new script.
				if (writeScript(recovery)) {
					backups.unmountAll();
					handler.sendEmptyMessage(R.string.msg_success);
				} else {
					handler.sendEmptyMessage(R.string.msg_error_script);
				}
			}
		}.start();
	}

	final void showResult(boolean success) {
		if (success) {
			AppHelper.startReboot(this, rebootMode);
		} else {
			showError(getString(R.string.msg_failure));
		}
	}

	static void setAdvancedMode(Recovery recovery, boolean advanced) {
		SharedPreferences.Editor editor = recovery.prefs.edit();
		editor.putBoolean("app_use_advanced_mode", advanced);
		// commit is used, not apply, so the load below sees the new value.
		editor.commit();
		recovery.installOptions.load();
		// Only switching advanced mode on is announced.
		if (advanced) {
			showMessage(recovery, recovery.getString(R.string.recovery_screen_advanced_on), false);
		}
	}

	static void setDialog(AlertDialog actionDialog) {
		// The parameter hides the field, which is why the class name is used.
		Recovery.actionDialog = actionDialog;
	}

	static void setZipPending(boolean pending) {
		zipPending = pending;
	}

	static void setChooserShown(boolean shown) {
		chooserShown = shown;
	}

	/**
	 * The queued actions, in the order RecoveryScript.build gives them.
	 */
	final void refreshList() {
		ArrayList<String> items = new ArrayList<String>();
		if (script.isHasBackup()) {
			items.add(getString(R.string.create_backup_) + ": " + script.getBackupPath());
		}
		if (script.isExt3Partitions()) {
			items.add(getString(R.string.recovery_option_ext3_superwipe));
		}
		if (script.isExt4Partitions()) {
			items.add(getString(R.string.recovery_option_ext4_superwipe));
		}
		// A null list is skipped, and an empty one adds nothing.
		if (script.getNativeItems() != null) {
			for (Object partition : script.getNativeItems()) {
				items.add(getString(R.string.recovery_option_format) + " " + partition);
			}
		}
		if (script.isWipeCache()) {
			items.add(getString(R.string.recovery_option_format_cache));
		}
		if (script.isWipeFactory()) {
			items.add(getString(R.string.recovery_option_wipe_data));
		}
		if (script.isWipeDalvik()) {
			items.add(getString(R.string.recovery_option_wipe_dalvik));
		}
		if (script.getRestorePath() != null) {
			items.add(getString(R.string.restore_) + ": " + script.getRestorePath());
		}
		if (script.getInstallPaths() != null) {
			for (Object path : script.getInstallPaths()) {
				items.add(getString(R.string.recovery_screen_install) + ": " + path);
			}
		}
		if (script.isFixPermissions()) {
			items.add(getString(R.string.recovery_option_fix_permissions));
		}
		if (script.isHasFinish()) {
			items.add(getString(R.string.stay));
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
	}

	final void reloadState() {
		installOptions.load();
		refreshList();
	}

	static void updateView(Recovery recovery) {
		recovery.refreshList();
	}

	final void showDefault() {
		refreshList();
	}

	/**
	 * Back to the main screen, the script written; the user reboots later.
	 */
	final void showMain() {
		new ReturnRunnable(this).run();
	}

	final void showError(String message) {
		errorDialog = new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(R.string.pref_control_ok, new ErrorOkClickListener(this))
				.setOnCancelListener(new ErrorCancelListener(this)).show();
	}

	/**
	 * The status line, e.g. while rebooting.
	 */
	@Override
	public void showMessage(String message) {
		((TextView) findViewById(R.id.recovery_status)).setText(message);
	}

	/**
	 * A message that must be acknowledged (dialog), or a toast.
	 */
	static void showMessage(Recovery recovery, String message, boolean acknowledge) {
		if (acknowledge) {
			ControlHelper.showMessageDialog(recovery, message);
		} else {
			Toast.makeText(recovery, message, Toast.LENGTH_LONG).show();
		}
	}

	static void clearStatus(Recovery recovery) {
		((TextView) recovery.findViewById(R.id.recovery_status)).setText("");
	}

	static void clearState(Recovery recovery) {
		recovery.clearState();
	}

	/**
	 * Ends a flow: its progress is closed and the zip chooser no longer follows a backup.
	 */
	final void clearState() {
		// dismissProgress clears the field, so a second call does nothing.
		dismissProgress();
		zipSelection = false;
	}

	final void closeMenu() {
		// A dialog may never have been shown, so null is checked before dismissing.
		if (statusDialog != null) {
			statusDialog.dismiss();
		}
	}

	final void closeDialog() {
		if (choiceDialog != null) {
			choiceDialog.dismiss();
		}
	}

	final void dismissDialog() {
		if (pendingDialog != null) {
			pendingDialog.dismiss();
		}
	}

	final void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
