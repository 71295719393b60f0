/*
 * Builds and shows the reboot dialog, which has a slow-reboot toggle button, a radio group of
 * reboot types and reboot and cancel buttons. Its state lives in static fields so that
 * SlowRebootToggleListener can reach the preferences and relabel the button, which means the
 * constructor must run before show and before any click. On confirm, the checked radio button's
 * label text, not its id, is passed to the activity's reboot method. On the first show only, it
 * also sets a flag and shows a battery warning.
 */
package ext.recovery.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Builds the dialog for the reboot options.
 */
public final class RebootOptionsDialog {
	
	/** The pending text. */
	static String pendingText = null;
	
	/** The data pool. */
	static DataPool dataPool = null;
	
	/** The activity. */
	static RecoveryControl activity = null;
	
	/** The slow reboot button. */
	static Button slowRebootButton;
	
	/**
	 * Instantiates a new reboot options dialog.
	 * 
	 * @param rc
	 *            the main activity.
	 */
	public RebootOptionsDialog(final Activity rc) {
		// The casts require the activity to be a RecoveryControl and its application to be a
		// DataPool.
		activity = (RecoveryControl) rc;
		dataPool = (DataPool) rc.getApplication();
		pendingText = null;
	}
	
	public final void show() {
		AppHelper.applyLanguage(activity);
		final View rebootOptionDialog = activity.getLayoutInflater().inflate(
				R.layout.reboot_options, null);
		
		final SharedPreferences prefs = dataPool.getPreferences();
		
		rebootOptionDialog.findViewById(R.id.slow_reboot_option_text);
		slowRebootButton = (Button) rebootOptionDialog.findViewById(R.id.reboot_slowreboot_button);
		
		// The label names the action a click would take: disable while slow reboot is on, enable
		// while it is off.
		if(prefs.getBoolean("app_use_slow_reboot", false))
			slowRebootButton.setText(dataPool.getString(R.string.button_slow_reboot_disable));
		else
			slowRebootButton.setText(dataPool.getString(R.string.button_slow_reboot_enable));
		slowRebootButton.setOnClickListener(new SlowRebootToggleListener(this));
		
		
		// The first option is checked in advance, so the confirm handler finds a checked button
		// even if the user picks none.
		final RadioGroup rebootOptions = (RadioGroup) rebootOptionDialog
				.findViewById(R.id.radio_group_reboot_options);
		
		((RadioButton) rebootOptions.getChildAt(0)).setChecked(true);
		
		final AlertDialog.Builder rebootOptionsList = new AlertDialog.Builder(
				activity);
		rebootOptionsList
				.setView(rebootOptionDialog)
				.setOnCancelListener(
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(
									final DialogInterface dialog) {
							}
						})
				.setCancelable(true)
				.setPositiveButton(
						activity.getString(R.string.text_reboot),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									final DialogInterface dialog,
									final int id) {
								final RadioButton tempRadButton = (RadioButton) rebootOptions
										.findViewById(rebootOptions
												.getCheckedRadioButtonId());
								activity.reboot(tempRadButton.getText()
										.toString());
							}
						})
				.setNegativeButton(activity.getString(R.string.cancel_action),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									final DialogInterface dialog,
									final int id) {
								dialog.cancel();
							}
						});
		final Display display = ((WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		RecoveryControl.dialog = rebootOptionsList.create();
		// The size is set both before and after show and is the display size less 20 pixels of
		// width and 5 of height; a 480x800 display gives a 460x795 dialog.
		RecoveryControl.dialog.getWindow().setLayout(
				display.getWidth() - 20,
				display.getHeight() - 5);
		RecoveryControl.dialog.show();
		RecoveryControl.dialog.getWindow().setLayout(
				display.getWidth() - 20,
				display.getHeight() - 5);
		// The flag is committed before the message is shown, so the battery warning appears on the
		// first show and not after.
		if (!prefs.getBoolean("power_warning", false)) {
			SharedPreferences.Editor prefEdit = prefs.edit();
			prefEdit.putBoolean("power_warning", true);
			prefEdit.commit();
			activity.showMessage(activity.getString(R.string.warning_check_battery));
		}
	}
	
}
