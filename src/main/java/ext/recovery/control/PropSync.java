/*
 * Mirrors a fixed set of preference keys into the 4ext.prop file in the ext directory and back,
 * using propKeyMap to pair each preference key with its prop key and two default maps to decide
 * whether a value is a yes/no flag or a string. loadPropToPrefs reads the file, creates it from
 * writeDefaultProp when it cannot be loaded, fills missing mapped keys with defaults, drops
 * invalid ones, copies the values into the preferences and then calls savePrefsToProp.
 * savePrefsToProp reloads the file, normalises the timezone, address, lib and tune2fs preferences,
 * and writes every mapped value back. Both methods clear any key that is not mapped and does not
 * contain "color" or "bitmaps". exportTheme and writeDefaultProp are static and use only
 * ExtManager's directory.
 */
package ext.recovery.control;

import android.content.SharedPreferences;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Keeps 4ext.prop in the 4EXT directory and the preference values in sync
 */
public final class PropSync {

	/**
	 * Preference key to prop key; its values are the only prop keys, apart from color and bitmap
	 * entries, that survive the cleanup passes.
	 */
	private HashMap propKeyMap;
	/**
	 * Keys listed here are stored in the file as "yes"/"no" and in the preferences as booleans;
	 * savePrefsToProp can change the lib default to true at run time, and that change stays for
	 * the life of this object.
	 */
	private HashMap boolDefaults;
	/**
	 * String-valued keys with their defaults; together with boolDefaults they cover all 24 keys of
	 * propKeyMap.
	 */
	private HashMap stringDefaults;
	private SharedPreferences prefs;
	/**
	 * Shared editor used by loadPropToPrefs; savePrefsToProp makes its own local one.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * The loaded file; it is reassigned by loadPropToPrefs and savePrefsToProp, and the write
	 * helpers need it loaded first.
	 */
	private PropertiesConfiguration prop;

	public PropSync(DataPool datapool) {

		prefs = datapool.getPreferences();
		editor = prefs.edit();

		propKeyMap = new HashMap();
		propKeyMap.put("ext_sdext_fs_tell", "fs.ext4.tune2fs.tellwhatshappening");
		propKeyMap.put("ext_vibrate_switch", "ui.haptic");
		propKeyMap.put("ext_usb_fat32only", "usb.toggle.fat32_only");
		propKeyMap.put("ext_usb_alwayson", "usb.toggle.autostart");
		propKeyMap.put("ext_backup_useromname", "backups.use.romname");
		propKeyMap.put("ext_backup_nocache", "backups.partition.cache.fake");
		propKeyMap.put("ext_backups_dalvik_exclude", "backups.dalvik.exclude");
		propKeyMap.put("ext_sdext_fs_usecustom", "fs.ext4.tune2fs.usecustom");
		propKeyMap.put("ext_sdext_fs_tune2fs_command", "fs.ext4.tune2fs.parameter_custom");
		propKeyMap.put("ext_system_timezone", "system.timezone");
		propKeyMap.put("ext_backups_use_tar", "backups.use.tar");
		propKeyMap.put("ext_restore_md5_enabled", "restore.md5.enabled");
		propKeyMap.put("ext_backups_md5_disabled", "backups.md5.disabled");
		propKeyMap.put("ext_themes_preserve", "themes.preserve");
		propKeyMap.put("ext_system_filebrowser_hide_useless", "system.filebrowser.hide_useless");
		propKeyMap.put("ext_ui_haptic_strength", "ui.haptic.strength");
		propKeyMap.put("ext_ui_theme_location_sdcard", "ui.theme.location.sdcard");
		propKeyMap.put("ext_system_tar_filevents_enabled", "system.tar.filevents.enabled");
		propKeyMap.put("ext_system_device_son", "system.device.s-on");
		propKeyMap.put("ext_ui_buttons_lights_brightness", "ui.buttons.lights.brightness");
		propKeyMap.put("ext_system_time_use_24h", "system.time.use_24h");
		propKeyMap.put("ext_backups_include_lib", "backups.include.lib");
		propKeyMap.put("ext_format_include_lib", "format.include.lib");
		propKeyMap.put("ext_address", "system.mem");
		
		boolDefaults = new HashMap();
		stringDefaults = new HashMap();

		boolDefaults.put("ext_vibrate_switch", true);
		boolDefaults.put("ext_usb_fat32only", false);
		boolDefaults.put("ext_usb_alwayson", false);
		boolDefaults.put("ext_sdext_fs_tell", false);
		boolDefaults.put("ext_backup_useromname", true);
		boolDefaults.put("ext_backup_nocache", false);
		boolDefaults.put("ext_backups_dalvik_exclude", false);
		boolDefaults.put("ext_sdext_fs_usecustom", false);

		stringDefaults.put("ext_sdext_fs_tune2fs_command", "");
		stringDefaults.put("ext_system_timezone", "");
		stringDefaults.put("ext_ui_haptic_strength", "25");
		boolDefaults.put("ext_backups_use_tar", true);
		boolDefaults.put("ext_themes_preserve", true);
		boolDefaults.put("ext_restore_md5_enabled", true);
		boolDefaults.put("ext_backups_md5_disabled", false);
		boolDefaults.put("ext_system_tar_filevents_enabled", true);
		boolDefaults.put("ext_system_filebrowser_hide_useless", false);
		boolDefaults.put("ext_ui_theme_location_sdcard", false);
		boolDefaults.put("ext_system_device_son", false);
		boolDefaults.put("ext_system_time_use_24h", true);
		stringDefaults.put("ext_ui_buttons_lights_brightness", "90");
		boolDefaults.put("ext_backups_include_lib", false);
		boolDefaults.put("ext_format_include_lib", false);
		// savePrefsToProp compares ext_address against this same literal to decide whether the
		// address was ever set.
		stringDefaults.put("ext_address", "5346676453324");

	} // PropSync Constructor

	/**
	 * Exports current theme to *.prop file
	 * @return export status (true on success)
	 */
	public static boolean exportTheme() {
		boolean ret = false;
		final File theme = new File(ExtManager.getExtDir() + "/theme.prop");
		// Nothing is exported and false is returned unless theme.prop exists.
		if (theme.exists()) {
			File exportDir = new File(ExtManager.getExtDir() + "/export");
			if (!exportDir.exists()) {
				exportDir.mkdirs();
			}
			PropFileFilter propFileFilter = new PropFileFilter();
			java.text.DateFormat formattedDate = DateFormat.getDateInstance(DateFormat.SHORT);
			DateFormat tmpTime = DateFormat.getTimeInstance(DateFormat.MEDIUM);
			// Colons and slashes are replaced so that the date and time, for example "12/13/26" and
			// "12:30:05" becoming "12_13_26" and "12_30_05", give a valid file name.
			final String fileName = ExtManager.getExtDir() + "/export/theme_" + formattedDate.format(new Date()).replaceAll("[:/]", "_") + "_" + tmpTime.format(new Date()).replaceAll("[:/]", "_") + ".prop";

			// Starting at the current time makes any file modified earlier replace the candidate;
			// tmp[0] is the fallback when none is earlier.
			long oldestDate = new Date().getTime();
			File oldestFile = null;
			File[] tmp = exportDir.listFiles(propFileFilter);
			// Delete oldest files if necessary...
			if (tmp.length > 5) {
				oldestFile = tmp[0];
				for (File file : tmp) {
					if (file.lastModified() < oldestDate) {
						oldestDate = file.lastModified();
						oldestFile = file;
					}
				}
				if (oldestFile.exists()) {
					oldestFile.delete();
				}
			}
			try {
				// The theme is copied by loading theme.prop and saving it under the timestamped
				// name; a ConfigurationException leaves ret false.
				final PropertiesConfiguration propertiesFile = new PropertiesConfiguration(theme.getAbsolutePath());
				propertiesFile.save(fileName);
				ret = true;
			} catch (ConfigurationException err) {
				err.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Writes the default theme values to 4ext.prop
	 */

	public static void writeDefaultProp() {
		// The resulting file has only color and bitmap entries; loadPropToPrefs adds the mapped
		// keys with their defaults afterwards.
		final PropertiesConfiguration defaultProperties = new PropertiesConfiguration();
		defaultProperties.setProperty("bitmaps.usericons.sdcard.force", "no");
		defaultProperties.setProperty("color.custom.sdcard.force", "no");
		defaultProperties.setProperty("bitmaps.usericons.location", "'/sdcard/4ext/icons'");
		defaultProperties.setProperty("menu.color.green", "254");
		defaultProperties.setProperty("menu.color.selection", "250");
		defaultProperties.setProperty("menu.color.blue", "255");
		defaultProperties.setProperty("menu.color.red", "1");
		defaultProperties.setProperty("menu.color.alpha", "250");
		defaultProperties.setProperty("selector.color.green", "254");
		defaultProperties.setProperty("selector.color.selection", "250");
		defaultProperties.setProperty("selector.color.blue", "254");
		defaultProperties.setProperty("selector.color.red", "1");
		defaultProperties.setProperty("selector.color.alpha", "250");
		defaultProperties.setProperty("text.color.red", "0");
		defaultProperties.setProperty("text.color.green", "254");
		defaultProperties.setProperty("text.color.blue", "254");
		defaultProperties.setProperty("text.color.alpha", "254");
		defaultProperties.setProperty("header.color.blue", "254");
		defaultProperties.setProperty("header.color.red", "0");
		defaultProperties.setProperty("header.color.alpha", "254");
		defaultProperties.setProperty("header.color.green", "254");
		// The ext directory is created first because saveProperties writes 4ext.prop inside it.
		File propFile = new File(ExtManager.getExtDir());
		if (!propFile.exists()){
			propFile.mkdirs();
		}
		FileHelper.saveProperties(defaultProperties, ExtManager.getExtDir() + "/4ext.prop");
	}

	/**
	 * Converts boolean to String ("yes"/"no")
	 * @param truth	boolean true or false
	 * @return	String yes or no
	 */
	private static String yesNo(boolean truth) {
		return truth ? "yes" : "no";
	}

	/**
	 * Writes boolean settings to 4ext.prop
	 * @param prefsKey	String with preference key name
	 */
	private void writeBoolToProp(String prefsKey, boolean defaultvalue) {
		// The default only applies when the preference is absent; the prop key comes from
		// propKeyMap.
		prop.setProperty(((String) propKeyMap.get(prefsKey)), yesNo(prefs.getBoolean(prefsKey, defaultvalue)));
	}

	/**
	 * Writes string values to 4ext.prop
	 * @param prefsKey	String with preference key name
	 */
	private void writeStringToProp(String prefsKey, String value) {
		prop.setProperty(((String) propKeyMap.get(prefsKey)), value);
	}

	/**
	 * Checks whether a prop entry is unknown or holds an invalid value
	 * @param propKey	prop key name
	 * @param propValue	current prop value
	 * @return true if the entry should be removed
	 */
	private boolean needsRemoval(String propKey, String propValue) {
		boolean removeit = false;
		String prefKey = "";
		// A null key is kept; a key not in propKeyMap is always removed.
		if (propKey == null) {
			return removeit;
		}
		else if (propKeyMap.containsValue(propKey)){
			Set propKeys = propKeyMap.entrySet();
			for (Iterator i = propKeys.iterator(); i.hasNext();){
				Map.Entry me = (Map.Entry) i.next();
				prefKey = (String) me.getKey();
				String iPropKey = (String) me.getValue();
				if (iPropKey.equals(propKey)){ // Now we know which preference this prop value belongs to
					if (boolDefaults.containsKey(prefKey)){
						// Comparison ignores case, so "YES" or "No" is kept while "true" or "1" is
						// removed.
						if (!propValue.toLowerCase(Locale.US).equals("yes") && !propValue.toLowerCase(Locale.US).equals("no")){
							removeit = true;
						}
					}
					else { // String
						// A string value is removed only when it equals one of the string
						// defaults, is non-empty and is not wrapped in single quotes: "25" matches
						// the haptic default and is removed, while "30" or "'-c 20'" is kept.
						if (stringDefaults.containsValue(propValue) && (propValue.equals("") || propValue.matches("'.+'"))){
							// Empty or quoted value is kept
						}
						else if (stringDefaults.containsValue(propValue) && !propValue.equals("") && !propValue.matches("'.+'")) {
							removeit = true;
						}
					}
				}
			}
		}
		else {
			removeit = true;
		}
		return removeit;
	}

	/**
	 * Loads settings from 4ext.prop
	 * @return True on success
	 */
	public final boolean loadPropToPrefs() {

		boolean ret = false;
		// Without mounted storage nothing is read or written and false is returned.
		if (!ExtManager.isStorageMounted()) {
			return ret;
		}
		prop = FileHelper.loadProperties(ExtManager.getExtDir() + "/4ext.prop");
		// A file that cannot be loaded is replaced by the default file, creating the ext directory
		// if needed; if mkdirs fails, false is returned.
		if (prop == null) {
			File propFile = new File(ExtManager.getExtDir());
			if (!propFile.exists()) {
				if (!propFile.mkdirs()) {
					return ret;
				}
			}
			writeDefaultProp();
			prop = FileHelper.loadProperties(ExtManager.getExtDir() + "/4ext.prop");
		}
		else { // Cleanup old prop values						
			Iterator tmpIt = prop.getKeys();
			String iname = null;
			while (tmpIt.hasNext()) {
				iname = (String) tmpIt.next();
				// Color and bitmap theme entries are kept even though they are not mapped.
				if (!propKeyMap.containsValue(iname) && !iname.contains("color") && !iname.contains("bitmaps")) {
					prop.clearProperty(iname);
				}
			}
		}

		// Could not load and write default
		if (prop == null) {
			return ret;
		}
		try {
			for (Iterator i = propKeyMap.entrySet().iterator(); i.hasNext();) {
				String prefsKey;
				String propKey;
				Map.Entry me = (Map.Entry) i.next();
				prefsKey = (String) me.getKey();
				propKey = (String) me.getValue();
				// A missing mapped key gets its default, for example "yes" for ui.haptic or "25"
				// for ui.haptic.strength, so the preference copy below always finds a value.
				if (prop.getProperty(propKey) == null) {
					if (boolDefaults.containsKey(prefsKey)) {
						prop.setProperty(propKey, yesNo(((Boolean) boolDefaults.get(prefsKey))));
					}
					else {
						prop.setProperty(propKey, stringDefaults.get(prefsKey));
					}
				}
				else {
					if (needsRemoval(propKey, prop.getString(propKey))) {
						prop.clearProperty(propKey);
					}
				}
				// A boolean preference becomes true only if the stored text contains "yes"; a
				// value cleared by needsRemoval reads as null and gives false.
				if (boolDefaults.containsKey(prefsKey)) {
					String propValue = prop.getString(propKey);
					editor.putBoolean(prefsKey, propValue != null && propValue.contains("yes"));
				}
				else if (stringDefaults.containsKey(prefsKey)) {
					editor.putString(prefsKey, prop.getString(propKey));
				}
				else {
					// A mapped key with no default in either map is cleared from the file.
					prop.clearProperty(propKey);
				}
			} // for loops...
			// The copied values are committed before the timezone checks, which read them back
			// from prefs.
			editor.commit();
			if (ExtManager.isExtRecovery()) { // Make sure we handle new timezone settings
				// When the recovery has no version or is not newer than 1003.4.0, the timezone is
				// cleared and marked as not set.
				if ((!ExtManager.isNewer("1003.4.0") && ExtManager.hasVersion()) || !ExtManager.hasVersion()) {
					editor.putString("ext_system_timezone", "");
					editor.putBoolean("ext_system_timezone_set", false);
					editor.commit();
				}
				else {
					// A timezone of more than two characters, such as "UTC", counts as set;
					// savePrefsToProp clears the timezone whenever this flag is false.
					if ((prefs.getString("ext_system_timezone", null) != null) && (prefs.getString("ext_system_timezone", " ").length() > 2)) {
						editor.putBoolean("ext_system_timezone_set", true);
						editor.commit();
					}
				}
			}
			else {
				if ((prefs.getString("ext_system_timezone", null) != null) && (prefs.getString("ext_system_timezone", " ").length() > 2)) {
					editor.putBoolean("ext_system_timezone_set", true);
					editor.commit();
				}
			}
			// Writing back puts the defaults and normalised values into the file; its result is
			// not checked.
			savePrefsToProp();
			// Any exception in the copy steps is swallowed and leaves ret false.
			ret = true;
		}
		catch (Exception err) {
		}
		return ret;
	}

	/**
	 * Saves settings to 4ext.prop
	 * @return	True on success
	 */
	public final boolean savePrefsToProp() {
		boolean ret = false;
		if (!ExtManager.isStorageMounted()) {
			return ret;
		}
		File dir = new File(ExtManager.getExtDir());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The file is reloaded here, so this method does not rely on prop from an earlier load.
		prop = FileHelper.loadProperties(ExtManager.getExtDir() + "/4ext.prop");
		// We dont have a 4ext.prop yet or def write failed...
		if ((prop == null) || !prop.containsKey("color.custom.sdcard.force")) {
			File propFile = new File(ExtManager.getExtDir());
			if (!propFile.exists()) {
				if (!propFile.mkdirs()) {
					return ret;
				}
			}
			writeDefaultProp();
			prop = FileHelper.loadProperties(ExtManager.getExtDir() + "/4ext.prop");
		}
		if (prop != null) {
			// Cleanup old prop values			
			Map newProps = new HashMap();
			Iterator tmpIt = prop.getKeys();
			String iname = null;
			while (tmpIt.hasNext()) {
				iname = (String) tmpIt.next();
				if (!propKeyMap.containsValue(iname) && !iname.contains("color") && !iname.contains("bitmaps")) {
					prop.clearProperty(iname);
				}
			}

			// This local editor shadows the field; all edits below are committed through it.
			SharedPreferences.Editor editor = prefs.edit();
			if (!prefs.getBoolean("ext_system_timezone_set", false)) {
				editor.putString("ext_system_timezone", "");
				editor.commit();
			}
			writeStringToProp("ext_system_timezone", prefs.getString("ext_system_timezone", (String) stringDefaults.get("ext_system_timezone")));

			// When the numeric "address" preference is set (not 1) but ext_address still holds the
			// default literal, ext_address takes the numeric value, and with sectors enabled a
			// sector of "1" becomes "02".
			if ((prefs.getLong("address", 1L) != 1L) && prefs.getString("ext_address","5346676453324").equals("5346676453324")){
				editor.putString("ext_address", String.valueOf(prefs.getLong("address", 1L)));
				if (RecoveryControl.sectorEnabled && prefs.getString("sector", "1").equals("1")){
					editor.putString("sector", "02");
				}
				editor.commit();
			}
			else if (!prefs.getString("ext_address","5346676453324").equals("5346676453324")){
				// Otherwise a non-default ext_address is parsed; a non-numeric value throws
				// NumberFormatException out of this method. Example: address 1 and ext_address
				// "4096" make address 4096.
				long tmpAddr = Long.parseLong(prefs.getString("ext_address","53466764534"));
				if ((tmpAddr < prefs.getLong("address", 1L)) || (prefs.getLong("address", 1L) == 1L)){
					editor.putLong("address", tmpAddr);
				}
				editor.commit();
			}
			writeStringToProp("ext_address", prefs.getString("ext_address", (String) stringDefaults.get("ext_address")));
			// Each flag is written with its current preference value, falling back to its
			// boolDefaults entry.
			writeBoolToProp("ext_system_time_use_24h", prefs.getBoolean("ext_system_time_use_24h", (Boolean) boolDefaults.get("ext_system_time_use_24h")));
			writeBoolToProp("ext_vibrate_switch", prefs.getBoolean("ext_vibrate_switch", (Boolean) boolDefaults.get("ext_vibrate_switch")));

			writeBoolToProp("ext_usb_fat32only", prefs.getBoolean("ext_usb_fat32only", (Boolean) boolDefaults.get("ext_usb_fat32only")));
			writeBoolToProp("ext_usb_alwayson", prefs.getBoolean("ext_usb_alwayson", (Boolean) boolDefaults.get("ext_usb_alwayson")));

			writeBoolToProp("ext_backups_use_tar", prefs.getBoolean("ext_backups_use_tar", (Boolean) boolDefaults.get("ext_backups_use_tar")));
			writeBoolToProp("ext_themes_preserve", prefs.getBoolean("ext_themes_preserve", (Boolean) boolDefaults.get("ext_themes_preserve")));
			writeBoolToProp("ext_ui_theme_location_sdcard", prefs.getBoolean("ext_ui_theme_location_sdcard", (Boolean) boolDefaults.get("ext_ui_theme_location_sdcard")));
			writeBoolToProp("ext_restore_md5_enabled", prefs.getBoolean("ext_restore_md5_enabled", (Boolean) boolDefaults.get("ext_restore_md5_enabled")));
			writeBoolToProp("ext_backups_md5_disabled", prefs.getBoolean("ext_backups_md5_disabled", (Boolean) boolDefaults.get("ext_backups_md5_disabled")));
			writeBoolToProp("ext_system_tar_filevents_enabled", prefs.getBoolean("ext_system_tar_filevents_enabled", (Boolean) boolDefaults.get("ext_system_tar_filevents_enabled")));
			writeBoolToProp("ext_system_filebrowser_hide_useless", prefs.getBoolean("ext_system_filebrowser_hide_useless", (Boolean) boolDefaults.get("ext_system_filebrowser_hide_useless")));

			writeStringToProp("ext_ui_buttons_lights_brightness", prefs.getString("ext_ui_buttons_lights_brightness", (String) stringDefaults.get("ext_ui_buttons_lights_brightness")));

			writeBoolToProp("ext_sdext_fs_tell", prefs.getBoolean("ext_sdext_fs_tell", (Boolean) boolDefaults.get("ext_sdext_fs_tell")));
			writeBoolToProp("ext_backup_useromname", prefs.getBoolean("ext_backup_useromname", (Boolean) boolDefaults.get("ext_backup_useromname")));
			writeBoolToProp("ext_backup_nocache", prefs.getBoolean("ext_backup_nocache", (Boolean) boolDefaults.get("ext_backup_nocache")));
			writeBoolToProp("ext_backups_dalvik_exclude", prefs.getBoolean("ext_backups_dalvik_exclude", (Boolean) boolDefaults.get("ext_backups_dalvik_exclude")));
			writeBoolToProp("ext_sdext_fs_usecustom", prefs.getBoolean("ext_sdext_fs_usecustom", (Boolean) boolDefaults.get("ext_sdext_fs_usecustom")));
			writeBoolToProp("ext_system_device_son", prefs.getBoolean("ext_system_device_son", (Boolean) boolDefaults.get("ext_system_device_son")));
				
			// Lib partition settings
			if (ExtManager.isExtRecovery() && (ExtManager.getDeviceCodename() != null) && (ExtManager.getDeviceCodename().length() > 2)){
				if (!ExtManager.getDeviceProperty("system_lib").equals("false") && ExtManager.isCompatible("1005.2.0", "43")){
					boolDefaults.put("ext_backups_include_lib", true);
					writeBoolToProp("ext_backups_include_lib", prefs.getBoolean("ext_backups_include_lib", (Boolean) boolDefaults.get("ext_backups_include_lib")));
					writeBoolToProp("ext_format_include_lib", prefs.getBoolean("ext_format_include_lib", (Boolean) boolDefaults.get("ext_format_include_lib")));
				}
				if (ExtManager.hasSystemLib()){ // Include lib by default if lib exists
					boolDefaults.put("ext_backups_include_lib", true);
					writeBoolToProp("ext_backups_include_lib", prefs.getBoolean("ext_backups_include_lib", (Boolean) boolDefaults.get("ext_backups_include_lib")));
					writeBoolToProp("ext_format_include_lib", prefs.getBoolean("ext_format_include_lib", (Boolean) boolDefaults.get("ext_format_include_lib")));
				}
			}

			// Tune2fs options
			if ((prefs.getString("ext_sdext_fs_tune2fs_command", "''").contains("'")) || (prefs.getString("ext_sdext_fs_tune2fs_command", "''").contains("\""))){
				// Cleanup special cases
				editor.putString("ext_sdext_fs_tune2fs_command", prefs.getString("ext_sdext_fs_tune2fs_command", "''").replaceAll("['\"]", ""));
				editor.commit();
			}
			String tune2fs = prefs.getString("ext_sdext_fs_tune2fs_command", "");
			// Trace: "'-O dir_index'" is stripped to "-O dir_index" above, then matches the
			// unquoted pattern and is written back as "'-O dir_index'".
			if (tune2fs.length() > 2){
				tune2fs = tune2fs.replaceAll("\"", ""); // Handle all the different options here...
				if (!tune2fs.matches("^'.+'$") && tune2fs.contains("'")){
					if (tune2fs.matches("^'.+[^']$")){ // Closing quote missing
						tune2fs = tune2fs + "'";
					}
					else if (tune2fs.matches("^[^'].+'$")){
						tune2fs = tune2fs + "'" + tune2fs;
					}
					else {
						tune2fs = "";
					}
				}
				else if (tune2fs.matches("^[^'].+[^']$")){
					tune2fs = "'" + tune2fs + "'";
				}
				else if (!tune2fs.matches("^'.+'$")){
					tune2fs = ""; // No valid tune2fs commands found; reset.
				}
				// A command left with fewer than three characters turns the custom tune2fs flag
				// off in both the preferences and the file.
				if (tune2fs.length() < 3){
					editor.putBoolean("ext_sdext_fs_usecustom", false);
					editor.commit();
					writeBoolToProp("ext_sdext_fs_usecustom", false);
				}
				writeStringToProp("ext_sdext_fs_tune2fs_command", tune2fs);
			}
			else {
				editor.putBoolean("ext_sdext_fs_usecustom", false);
				editor.commit();
				writeBoolToProp("ext_sdext_fs_usecustom", false);
			}

			writeStringToProp("ext_ui_haptic_strength", prefs.getString("ext_ui_haptic_strength", (String) stringDefaults.get("ext_ui_haptic_strength")));
			// Changes only reach the file here; every set and clear above acts on the in-memory
			// copy.
			FileHelper.saveProperties(prop, ExtManager.getExtDir() + "/4ext.prop");
			ret = true;
		}
		return ret;
	}

}
