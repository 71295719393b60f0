/*
 * Edits the four colours of a recovery menu preview and saves them either to the default theme
 * store or to a custom theme directory. onCreate gets ExtManager from the application, builds a
 * ThemeStore and reads an optional custom_location. It then calls initViews, which loads the
 * colours, falls back to a default when they are missing, and pushes colours, icon and sample text
 * into the static Panel. A long press on the panel opens a menu to pick colours, change alpha with
 * the seek bar, export, import through ZipChooser and, in custom mode, install the theme. Most
 * state is static so that listener objects and the static saveTheme can reach it. saveTheme writes
 * Panel's current colours.
 */
package ext.recovery.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import yuku.ambilwarna.AmbilWarnaDialog;

public class Themer extends Activity {
	private Themer self;
	/**
	 * Reassigned each time initViews inflates the layout, so it always refers to the latest view.
	 */
	public static SeekBar seekBar;
	static Panel panel;
	static AlphaBar alphaBar;
	/**
	 * Null selects the default theme. Otherwise it is a custom theme directory, which changes the
	 * colour source, the icon path, the menu entries and the save target, and which onDestroy
	 * deletes.
	 */
	static String customLocation = null;
	static ThemeStore themeStore;
	/**
	 * Holds the string resource id of the colour entry picked just before the picker opens.
	 * resetSelectedItem sets it back to 0.
	 */
	static int selectedItem;
	private static ExtManager settings = null;

	/**
	 * Both listeners are created with this activity during construction, before onCreate runs.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new ThemeSeekListener(this);
	private CompoundButton.OnCheckedChangeListener checkListener = new CheckListener(this);

	private static DataPool appData = null;

	/*------------------------------------------------------------------------------------------------*/
	static void resetSelectedItem() {
		selectedItem = 0;
	}
	
	/*------------------------------------------------------------------------------------------------*/
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppHelper.applyLanguage(this);
		
		appData	= (DataPool) getApplication();
		settings = appData.getExtManager();

		// Rebuilt on each onCreate, so it replaces the static instance left by any earlier
		// activity.
		themeStore = new ThemeStore(settings);
		
		self = this;

		// Null when the launch intent has no custom_location extra, which means default-theme
		// mode.
		customLocation = getIntent().getStringExtra("custom_location");

		initViews();

		ControlHelper.showToast(self, getString(R.string.themeHelp));
	}

	/*------------------------------------------------------------------------------------------------*/
	@Override
	public void onDestroy() {
		// The custom theme directory is treated as temporary and is removed whenever this activity
		// is destroyed.
		if(customLocation != null) {
			if(new File(customLocation).exists()) {
				ControlHelper.deleteRecursive(new File(customLocation));
			}
		}

		super.onDestroy();
	}

	/*------------------------------------------------------------------------------------------------*/
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// The request code is the string resource id that the import branch passed to
		// startActivityForResult.
		case R.string.logo_title:
			if(resultCode == RESULT_OK) {
				final String logoPath = data.getStringExtra("path");

				// The chosen file arrives under "path". A null path, or a result other than OK,
				// leaves the view unchanged.
				if(logoPath != null) {
					ThemeStore.updateIconsLocationFile(logoPath);
					
					// Rereads the colours from the store and rebuilds the layout after the import.
					initViews();

					final AlertDialog importDone = ControlHelper.showMessageDialog(self, getString(R.string.showMountable));
					importDone.show();
				}
			}
			break;
		}
	}

	/*------------------------------------------------------------------------------------------------*/
	private void initViews() {
		// load the stored colours
		int header = -1;
		// -1 is the value the checks below treat as "no colour stored".
		int menu = -1;
		int text = -1;
		int selector = -1;
		
		if(customLocation != null) {
			menu		= themeStore.getMenuColor(customLocation);
			text		= themeStore.getTextColor(customLocation);
			header	= themeStore.getHeaderColor(customLocation);
			selector	= themeStore.getSelectorColor(customLocation);
		} else {
			menu		= themeStore.getMenuColor();
			text		= themeStore.getTextColor();
			header	= themeStore.getHeaderColor();
			selector	= themeStore.getSelectorColor();
		}

		// If any of menu, text or header is missing, all three are replaced together, so a partly
		// stored theme is not mixed with stored values. The selector is checked on its own.
		if(menu == -1 || text == -1 || header == -1) {
			// fall back to the default colour
			menu		= Color.argb(255, 1,   254, 254); 
			text		= Color.argb(255, 1,   254, 254); 
			header	= Color.argb(255, 1,   254, 254);
		}

		if(selector == -1) {
			selector	= Color.argb(255, 1,   254, 254);
		}

		// Each call replaces the whole view tree, so every view field below is looked up again and
		// listeners are attached again.
		setContentView(R.layout.themechooser_main);

		seekBar = (SeekBar) findViewById(R.id.seek);
		final Button reset = (Button) findViewById(R.id.reset_theme);
        reset.setOnClickListener(new ThemeResetClickListener(this));
        reset.getBackground().setColorFilter(getResources().getColor(R.color.appWhite), PorterDuff.Mode.MULTIPLY);

		alphaBar = (AlphaBar) findViewById(R.id.alphaBar);
		// This bar's visibility acts as the alpha-editing flag that onBackPressed tests: visible
		// means editing.
		alphaBar.setVisibility(View.INVISIBLE);
		seekBar.setOnSeekBarChangeListener(seekBarListener);
		panel = (Panel) findViewById(R.id.panel);
		// A long press on the panel opens the colour menu. The alpha branch unregisters it while
		// editing.
		registerForContextMenu(panel);

		final RadioButton menuButton = (RadioButton) this.findViewById(R.id.menu);
		RadioButton headerButton = (RadioButton) this.findViewById(R.id.header);
		RadioButton textButton = (RadioButton) this.findViewById(R.id.text);
		RadioButton selectorButton = (RadioButton) this.findViewById(R.id.selector);
		
		menuButton.setOnCheckedChangeListener(checkListener);
		headerButton.setOnCheckedChangeListener(checkListener);
		textButton.setOnCheckedChangeListener(checkListener);
		selectorButton.setOnCheckedChangeListener(checkListener);
		
		panel.setOnClickListener(new PanelClickListener(this));
		
		String icon = null;
		
		// Custom themes keep the icon in an icons subfolder, while the default location comes from
		// the store. A missing file clears the panel image.
		if(customLocation != null) {
			icon = customLocation + "/icons/icon_clockwork.png";
		} else {
			icon = themeStore.getUserIconsLocation() + "/icon_clockwork.png";
		}

		if(icon != null) {
			if(new File(icon).exists()) {
				Panel.setImagePath(icon);
			} else {
				Panel.setImagePath(null);
			}
		} else {
			Panel.setImagePath(null);
		}

		// Fallback label used when ExtManager reports no version; otherwise the label is derived
		// from that version.
		String version = new String("4EXTRecovery v2.1.0 Final");
		if(ExtManager.getExtVersion() != null) {
			version = ExtManager.getVersionName(ExtManager.getExtVersion());
		}
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Sample lines the panel draws, so the chosen colours can be judged on realistic content.
		final List<String> menuLines = new ArrayList<String>();
		menuLines.add("reboot  now");
		menuLines.add("install  from  sdcard");
		menuLines.add("toggle  usb  storage");
		menuLines.add("   wipe     |    format");
		menuLines.add("backup  |  restore");
		menuLines.add("EXT3  -  4EXT  -  EXT4");
		menuLines.add("mounts  |  storage");
      menuLines.add("advanced");
		menuLines.add("power  menu");

		final List<String> infoLines = new ArrayList<String>();
		infoLines.add("--------------------- Info ------------------------");
		infoLines.add(" ");
		infoLines.add("Your   current   file   systems   will   be   preserved");
		infoLines.add("To   convert   ext3  <-  ->  ext4   use   the   4EXT   menu");
		infoLines.add(" ");

		// The menu colour maps to the panel's secondary colour and the text colour to primary.
		// saveTheme and the export read them back through the same mapping.
		Panel.setSecondaryColor(menu);
		Panel.setPrimaryColor(text);
		Panel.setHeaderColor(header);
		Panel.setHighlightColor(selector);
		// Both lists were created as ArrayList, so the raw casts succeed.
		Panel.setContent((ArrayList) menuLines, (ArrayList) infoLines, version, getResources().getInteger(R.integer.version));
	}

	/*------------------------------------------------------------------------------------------------*/
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AppHelper.applyLanguage(this);

		if(customLocation != null) {
			menu.setHeaderTitle(getString(R.string.custom_chooser));
		} else {
			menu.setHeaderTitle(getString(R.string.themer_title));
		}
		
		// Every entry uses the panel's view id, and onContextItemSelected tells them apart only by
		// title text, so the titles must stay distinct.
		menu.add(0, v.getId(), 0, getString(R.string.header_color));
		menu.add(0, v.getId(), 0, getString(R.string.menutext_color));
		menu.add(0, v.getId(), 0, getString(R.string.txt_color));
		menu.add(0, v.getId(), 0, getString(R.string.txt_select_color));
		menu.add(1, v.getId(), 1, getString(R.string.txt_change_alpha));
		menu.add(2, v.getId(), 2, getString(R.string.txt_export));
		menu.add(2, v.getId(), 2, getString(R.string.txt_import));

		// The save and close entries appear only in custom mode.
		if(customLocation != null) {
			menu.add(1, v.getId(), 1, getString(R.string.nav_save));
			menu.add(1, v.getId(), 1, getString(R.string.logo_shutdown));
		}
	}

	/*------------------------------------------------------------------------------------------------*/
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		AppHelper.applyLanguage(this);

		// Titles are compared by their text.
		if ((getString(R.string.header_color).contentEquals(item.getTitle()))) {
			selectedItem = R.string.header_color;
			pickColor(Panel.getHeaderColor());
		} else if ((getString(R.string.menutext_color).contentEquals(item.getTitle()))) {
			selectedItem = R.string.menutext_color;
			pickColor(Panel.getSecondaryColor());
		} else if ((getString(R.string.txt_color).contentEquals(item.getTitle()))) {
			selectedItem = R.string.txt_color;
			pickColor(Panel.getPrimaryColor());
		} else if ((getString(R.string.txt_select_color).contentEquals(item.getTitle()))) {
			selectedItem = R.string.txt_select_color;
			pickColor(Panel.getHighlightColor());
		} else if ((getString(R.string.txt_export).contentEquals(item.getTitle()))) {
			// Export creates tools-dir/theme_export, writes a props file there, then stores each
			// colour split into channels. For example, header 0x80FF0000 is written as alpha 128,
			// red 255, green 0, blue 0.
			final int header = Panel.getHeaderColor();
			new File(settings.getToolsDirectory() + "/theme_export").mkdirs();
			themeStore.createThemeProps(settings.getToolsDirectory() + "/theme_export", "/system/4ext");
			themeStore.setHeaderColorAt(settings.getToolsDirectory() + "/theme_export", Color.alpha(header), Color.red(header), Color.green(header), Color.blue(header));

			final int menu = Panel.getSecondaryColor();
			themeStore.setMenuColorAt(settings.getToolsDirectory() + "/theme_export", Color.alpha(menu), Color.red(menu), Color.green(menu), Color.blue(menu));

			final int txt = Panel.getPrimaryColor();
			themeStore.setTextColorAt(settings.getToolsDirectory() + "/theme_export", Color.alpha(txt), Color.red(txt), Color.green(txt), Color.blue(txt));

			final int selector = Panel.getHighlightColor();
			themeStore.setSelectorColorAt(settings.getToolsDirectory() + "/theme_export", Color.alpha(selector), Color.red(selector), Color.green(selector), Color.blue(selector));
			final AlertDialog showExport = ControlHelper.showMessageDialog(self, getString(R.string.txt_exportDone));
			showExport.show();
		} else if ((getString(R.string.txt_import).contentEquals(item.getTitle()))) {
			// file_mask limits the chooser to .prop files. The result comes back through
			// onActivityResult under the same request code.
			final Intent intent = new Intent(this, ZipChooser.class);
			intent.putExtra("title", getString(R.string.logo_title));
			intent.putExtra("file_mask", ".prop");
			startActivityForResult(intent, R.string.logo_title);
		} else if ((getString(R.string.txt_change_alpha).contentEquals(item.getTitle()))) {
			// If ExtManager.isNewer is false for the given version, only an error dialog is shown;
			// the item still counts as handled.
			if(!ExtManager.isNewer("227.4.0")) {
				final AlertDialog showError = ControlHelper.showMessageDialog(self, getString(R.string.noTrans));
				showError.show();
				return true;
			}
			// The seek bar starts at the header's current alpha. The menu is switched off until
			// back is pressed, so long presses do not open it while editing.
			seekBar.setProgress(Color.alpha(Panel.getHeaderColor()));
			unregisterForContextMenu(panel);
			alphaBar.setVisibility(View.VISIBLE);
		} else if (getString(R.string.logo_shutdown).contentEquals(item.getTitle())) {
			finish();
		} else if (getString(R.string.nav_save).contentEquals(item.getTitle())) {
			// Installing a custom theme first removes any installed theme. If that cleanup fails,
			// the method returns false and the custom directory stays in place.
			final ProgressDialog cleanup = new ProgressDialog(this);
			cleanup.setTitle(getString(R.string.unmount));
			cleanup.setCancelable(false);
			cleanup.setCanceledOnTouchOutside(false);
			cleanup.show();

			// remove the currently installed theme first
			if(themeStore.hasThemeInstalled()) {
				final String removing = getString(R.string.unmount);
					
				if(removing != null) {
					Toast.makeText(this, removing, Toast.LENGTH_SHORT).show();
				}

				if(!ThemeStore.cleanThemeDirs()) {
					cleanup.dismiss();
					final AlertDialog removeError = ControlHelper.showMessageDialog(this, getString(R.string.theme_dir_error));
					removeError.show();
					return false;
				}
			}
			
			if(cleanup.isShowing()) {
				cleanup.dismiss();
			}

			final ProgressDialog progress = new ProgressDialog(this);
			progress.setTitle(getString(R.string.installingElite));
			progress.setCancelable(false);
			progress.show();

			boolean success = false;
			
			getString(R.string.unknown_error);
			// updateIconsLocation runs on this thread, so the progress dialog is visible only for
			// as long as the call blocks.
			success = ThemeStore.updateIconsLocation(customLocation);
			if (progress.isShowing()) {
				progress.dismiss();
			}

			if(success) {
				// The success message and its button listener depend on whether the recovery is
				// newer than the given version.
				if(ExtManager.isNewer("226.0.0")) {				
					final AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getString(R.string.isEliteSucc1))
					.setCancelable(false)
					.setNeutralButton("OK",  new NeutralListenerClassic(this));
					final AlertDialog alert = builder.create();
					alert.show();
				} else {
					final AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getString(R.string.isEliteSucc))
					.setCancelable(false)
					.setNeutralButton("OK",  new NeutralListenerNg(this));
					final AlertDialog alert = builder.create();
					alert.show();
				}
			} else {
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.isEliteFaild))
				.setCancelable(false)
				.setNeutralButton("OK",  new NeutralListenerError(this));
				final AlertDialog alert = builder.create();
				alert.show();
			}		
			
			// Delete the custom theme files
			ControlHelper.deleteRecursive(new File(customLocation));

      } else {
      	// Returns false for unrecognised titles, leaving the item unhandled here.
      	return false;
      }
      return true;
   }

	/*------------------------------------------------------------------------------------------------*/
   private void pickColor(final int startColor) {
      // The picker opens at startColor and its result goes to ColorPickerCallback.
      new AmbilWarnaDialog(this, startColor, new ColorPickerCallback(this)).show();
	}

   /*------------------------------------------------------------------------------------------------*/
   // applies the seek bar value as alpha to the colour whose radio button is checked
   void applyAlpha() {
   	// The checks are independent rather than else-if, so every checked button receives the seek
   	// bar value. invalidate then redraws the panel.
   	if (((RadioButton) findViewById(R.id.menu)).isChecked()) {
   		Panel.setSecondaryAlpha(seekBar.getProgress());
   	}
   	if (((RadioButton) findViewById(R.id.header)).isChecked()) {
   		Panel.setHeaderAlpha(seekBar.getProgress());
   	}
   	if (((RadioButton) findViewById(R.id.selector)).isChecked()) {
   		Panel.setHighlightAlpha(seekBar.getProgress());
   	}
   	if (((RadioButton) findViewById(R.id.text)).isChecked()) {
   		Panel.setPrimaryAlpha(seekBar.getProgress());
   	}
   	panel.invalidate();
   }

   /*------------------------------------------------------------------------------------------------*/
   // applies the seek bar value to the checked colour, then stores the colours
   void save() {
   	// Alpha is applied to the panel first, so the stored colours include it.
   	applyAlpha();
   	saveTheme();
   }

   /*------------------------------------------------------------------------------------------------*/
   @Override
   public void onBackPressed() {
   	// While alpha editing, back saves, hides the bar and re-enables the menu instead of closing
   	// the activity.
   	if (alphaBar.getVisibility() == View.INVISIBLE) {
   		super.onBackPressed();
   	} else {
   		saveTheme();
   		alphaBar.setVisibility(View.INVISIBLE);
   		registerForContextMenu(panel);
   	}
   }
   
   /*------------------------------------------------------------------------------------------------*/
   static void saveTheme() {
   	// Static, so listener objects can call it without this activity. It reads Panel's colours and
   	// writes them channel by channel: header 0xFF102030 is stored as alpha 255, red 16, green 32,
   	// blue 48.
   	if(customLocation != null) {
			final int header = Panel.getHeaderColor();
			themeStore.setHeaderColorAt(customLocation, Color.alpha(header), Color.red(header), Color.green(header), Color.blue(header));
	
			final int menu = Panel.getSecondaryColor();
			themeStore.setMenuColorAt(customLocation, Color.alpha(menu), Color.red(menu), Color.green(menu), Color.blue(menu));
	
			final int txt = Panel.getPrimaryColor();
			themeStore.setTextColorAt(customLocation, Color.alpha(txt), Color.red(txt), Color.green(txt), Color.blue(txt));
	
			final int select = Panel.getHighlightColor();
			themeStore.setSelectorColorAt(customLocation, Color.alpha(select), Color.red(select), Color.green(select), Color.blue(select));
   	} else {
			final int header = Panel.getHeaderColor();
			themeStore.setHeaderColor(Color.alpha(header), Color.red(header), Color.green(header), Color.blue(header));
	
			final int menu = Panel.getSecondaryColor();
			themeStore.setMenuColor(Color.alpha(menu), Color.red(menu), Color.green(menu), Color.blue(menu));
	
			final int txt = Panel.getPrimaryColor();
			themeStore.setTextColor(Color.alpha(txt), Color.red(txt), Color.green(txt), Color.blue(txt));
	
			final int select = Panel.getHighlightColor();
			themeStore.setSelectorColor(Color.alpha(select), Color.red(select), Color.green(select), Color.blue(select));   		
   	}
	}
}
