package ext.recovery.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * The recovery looks menu: install a theme zip (classic or NG) through FileChooser, or open the
 * themes web page. The menu is a dialog; whatever is chosen closes it and this activity.
 */
public class CustomizeLooks extends Activity implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	/**
	 * This is static so that closeMenu and onDestroy reach the same dialog. Each onCreate replaces
	 * the reference.
	 */
	static AlertDialog menuDialog = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppHelper.applyLanguage(this);

		// The order of entries fixes the index onClick receives: 0 theme, 1 NG theme, 2 NG again,
		// 3 get themes.
		final String[] entries = new String[] {
				getString(R.string.looks_install_theme),
				getString(R.string.looks_install_ng_theme),
				getString(R.string.looks_install_ng_theme_again),
				getString(R.string.looks_get_themes) };

		menuDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.looks_title))
				.setItems(entries, this)
				.setNegativeButton(getString(R.string.looks_close), this)
				.setOnCancelListener(this)
				.create();
		menuDialog.show();
	}

	@Override
	public void onDestroy() {
		// Dismissing here keeps the dialog from outliving the activity.
		if (menuDialog != null) {
			menuDialog.dismiss();
			menuDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// The Close button passes the negative BUTTON_NEGATIVE value, which ends in the default
		// branch.
		switch (which) {
		case 0:
			new FileChooserTask(this).run();
			break;
		case 1:
			new ThemedFileChooserTask(this).run();
			break;
		case 2:
			new ThemedFileChooserRetryTask(this).run();
			break;
		case 3:
			new OpenLinkTask(this).run();
			break;
		default:
			new CloseMenuTask(this).run();
			break;
		}
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		new CloseMenuTask(this).run();
	}

	/**
	 * Closes the menu dialog and, with it, this activity.
	 */
	final void closeMenu() {
		if (menuDialog != null) {
			menuDialog.dismiss();
			menuDialog = null;
		}
		// finish runs even when the dialog was already gone.
		finish();
	}
}
