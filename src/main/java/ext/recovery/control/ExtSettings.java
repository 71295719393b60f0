/*
 * Builds a preference screen for device and backup options over the application's
 * SharedPreferences. On the first creation in the process, a static PropSync loads properties into
 * the preferences, and two string settings are copied into the int keys that the seek bars use.
 * onSaveInstanceState and onDestroy turn those ints back into strings and call savePrefsToProp.
 * Between those steps, onCreate runs a chain of device-property, version and library checks that
 * disable, force and relabel single preferences, so a later check can override an earlier one on
 * the same key. The haptic seek bar reports changes to onValueChanged, which vibrates for twice
 * the value in milliseconds.
 */
package ext.recovery.control;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.widget.ListView;

import java.util.TimeZone;

/**
 * Also serves as the IntValueListener of the haptic seek bar, registered in onCreate and again in
 * onResume.
 */
public class ExtSettings extends PreferenceActivity implements
        IntValueListener {

    /**
     * Package-visible and static; reassigned on every onCreate from DataPool.getPrefs(), so it
     * points at the application's preferences.
     */
    static SharedPreferences prefs = null;

    /**
     * Created once per process by the guarded block in onCreate, which always runs before either
     * save path calls savePrefsToProp on it.
     */
    private static PropSync helper = null;

    /**
     * The application object cast to DataPool; prefs is taken from it.
     */
    private static DataPool pool = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppHelper.applyLanguage(this);

        pool = (DataPool) getApplication();

        prefs = pool.getPrefs();

        // Only the first onCreate in the process, while helper is still null, pulls properties
        // into the preferences and seeds the int keys; later recreations keep whatever the int
        // keys already hold.
        if (helper == null) {
            helper = new PropSync((DataPool) getApplication());
            helper.loadPropToPrefs();

            // Convert the stored string values to ints, fall back to defaults
            SharedPreferences.Editor ed = prefs.edit();
            try {
                // Example: a stored ext_ui_haptic_strength of "40" gives
                // ext_ui_haptic_strength_int 40, and a missing key falls back to "28" and so to
                // 28.
                ed.putInt(
                        "ext_ui_haptic_strength_int",
                        Integer.parseInt(prefs
                                .getString("ext_ui_haptic_strength", "28")));
                ed.putInt(
                        "ext_ui_buttonlights_int",
                        Integer.parseInt(prefs.getString(
                                "ext_ui_buttons_lights_brightness", "80")));
                // Reached only when both parses succeed; if either throws, the catch overwrites
                // any pending put on the same editor.
                ed.commit();
            } catch (Exception e) {
                // Any failure, such as "abc" failing Integer.parseInt or a non-string value making
                // getString throw, resets both settings, in string and in int form, to 80 and 28,
                // even when only one of them was bad.
                ed.putString("ext_ui_buttons_lights_brightness", "80");
                ed.putInt("ext_ui_buttonlights_int", 80);
                ed.putString("ext_ui_haptic_strength", "28");
                ed.putInt("ext_ui_haptic_strength_int", 28);
                ed.commit();
            }
        }

        try {
            addPreferencesFromResource(R.xml.ext_settings_xml);
        } catch (Exception e) {
            e.printStackTrace();
            this.finish();
        }

        AppHelper.setVersionTitle(this);

        // Any failure to get or style the list view is ignored, and onCreate goes on.
        try {
            final ListView lv = getListView();
            lv.setTextFilterEnabled(true);
            lv.setCacheColorHint(Color.TRANSPARENT); // List transparent on scroll
        } catch (Exception e) {
        }

        // A single editor, et, is used by the timezone block below; its puts are written at each
        // et.commit().
        SharedPreferences.Editor et = prefs.edit();
        // button lights
        final SeekBarPreference brightSeek = (SeekBarPreference) getPreferenceScreen()
                .findPreference("ext_ui_buttonlights_int");
        // Check in two levels: a device property of "false" gives the _hw summary; otherwise the
        // bar is still disabled when isNewer("1005.0.1") is false or hasVersion() is false.
        if (ExtManager.getDeviceProperty("button_lights_config").equals(
                "false")) {
            // The same text the screen-off checkbox shows when its property is false.
            brightSeek.setSummary(R.string.dev_not_supported_hw);
            brightSeek.setEnabled(false);
        } else {
            if (!ExtManager.isNewer("1005.0.1") || !ExtManager.hasVersion()) {
                brightSeek.setSummary(R.string.dev_not_supported);
                brightSeek.setEnabled(false);
            }
        }

        // Same two-level check for the "son" property; the box is also unchecked, so the stored
        // value becomes false while it is disabled.
        if (ExtManager.getDeviceProperty("son").equals("false")) {
            final CheckBoxPreference soff = (CheckBoxPreference) getPreferenceScreen()
                    .findPreference("ext_system_device_son");
            soff.setChecked(false);
            soff.setSummaryOff(R.string.dev_not_supported_hw);
            soff.setEnabled(false);
        } else {
            if (!ExtManager.isNewer("1005.0.1") || !ExtManager.hasVersion()) {
                final CheckBoxPreference soff = (CheckBoxPreference) getPreferenceScreen()
                        .findPreference("ext_system_device_son");
                soff.setChecked(false);
                soff.setSummaryOff(R.string.dev_not_supported);
                soff.setEnabled(false);
            }
        }

        // When isCompatible("1005.2.0", "58") fails, 24-hour time is forced on and the md5-disable
        // box forced off, both disabled; only when it passes does the md5-disable box get a
        // RestoreMd5Listener.
        if (!ExtManager.isCompatible("1005.2.0", "58")) {
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_system_time_use_24h")))
                    .setChecked(true);
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_system_time_use_24h"))).setEnabled(false);
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_system_time_use_24h")))
                    .setSummary(R.string.dev_not_supported);

            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_backups_md5_disabled")))
                    .setChecked(false);
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_backups_md5_disabled"))).setEnabled(false);
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_backups_md5_disabled")))
                    .setSummaryOff(R.string.dev_not_supported);
        } else {
            ((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_backups_md5_disabled"))
                    .setOnPreferenceChangeListener(new RestoreMd5Listener(this));
        }

        ((CheckBoxPreference) getPreferenceScreen().findPreference(
                "ext_restore_md5_enabled"))
                .setOnPreferenceChangeListener(new CheckMd5Listener(this));

        // timezone
        final TimeZone tz = TimeZone.getDefault();

        final CheckBoxPreference timezoneEnabled = (CheckBoxPreference) getPreferenceScreen()
                .findPreference("ext_system_timezone_set");
        // When hasVersion() is false or isNewer("1003.4.0") is false, the stored zone becomes an
        // empty string and the switch is unchecked and disabled, so the dev_not_supported
        // summary-off text is what shows.
        if (!ExtManager.isNewer("1003.4.0") || !ExtManager.hasVersion()) {
            et.putString("ext_system_timezone", "");
            et.commit();

            timezoneEnabled.setSummary(getString(R.string.switch_system_timezone_summary_alt));
            timezoneEnabled.setEnabled(false);
            timezoneEnabled.setChecked(false);
            timezoneEnabled
                    .setSummaryOff(getString(R.string.dev_not_supported));
            timezoneEnabled
                    .setTitle(getString(R.string.switch_system_timezone));
        } else {
            // The switch state comes from the stored zone string: a missing key reads as " "
            // (length 1) and an empty string has length 0, so both give false, while "UTC" (length
            // 3) gives true.
            if (prefs.getString("ext_system_timezone", " ").length() > 2) {
                et.putBoolean("ext_system_timezone_set", true);
            } else {
                et.putBoolean("ext_system_timezone_set", false);
            }
            et.commit();

            // Fills in the ID from TimeZone.getDefault() when the flag is on but no zone string is
            // stored.
            if (prefs.getString("ext_system_timezone", null) == null
                    && prefs.getBoolean("ext_system_timezone_set", false)) {
                et.putString("ext_system_timezone", tz.getID());
                et.commit();
            }

            // When on, the summary and the title show the stored zone, falling back to the device
            // zone ID; a stored "UTC" makes the title the switch_system_timezone text followed by
            // ": UTC".
            if (prefs.getBoolean("ext_system_timezone_set", false)) {
                timezoneEnabled.setSummary(getString(R.string.switch_system_timezone_summary)
                        + "\n"
                        + prefs.getString("ext_system_timezone", tz.getID())
                        + "\n"
                        + getString(R.string.switch_system_timezone_summary_s));
                timezoneEnabled.setTitle(getString(R.string.switch_system_timezone) + ": "
                        + prefs.getString("ext_system_timezone", tz.getID()));
            } else {
                timezoneEnabled
                        .setSummary(getString(R.string.switch_system_timezone_summary_alt));
            }

            // The listener is attached only in the supported branch and is given the switch
            // itself.
            timezoneEnabled
                    .setOnPreferenceChangeListener(new TimezoneListener(this, timezoneEnabled));
        }

        // haptic feedback
        final SeekBarPreference hapticStrength = (SeekBarPreference) getPreferenceScreen()
                .findPreference("ext_ui_haptic_strength_int");
        // Sends haptic slider changes to onValueChanged.
        hapticStrength.setValueListener(this);

        // Any exception from these library checks is printed, and the rest of the setup goes on.
        // When systemLibFound holds and isCompatible("1005.2.0", "43") fails, or systemLib2Found
        // holds and isCompatible("1005.7.0", "8") fails, both include-lib boxes (backup and
        // format) are disabled and unchecked.
        try {
            // SYSTEM LIB BACKUP CONTROL
            if ((SysInterface.systemLibFound && !ExtManager.isCompatible(
                    "1005.2.0", "43"))
                    || (SysInterface.systemLib2Found && !ExtManager
                            .isCompatible("1005.7.0", "8"))) {
                (((CheckBoxPreference) getPreferenceScreen().findPreference(
                        "ext_backups_include_lib")))
                        .setEnabled(false);
                (((CheckBoxPreference) getPreferenceScreen().findPreference(
                        "ext_backups_include_lib"))).setChecked(false);
                (((CheckBoxPreference) getPreferenceScreen().findPreference(
                        "ext_backups_include_lib")))
                        .setSummaryOff(getString(R.string.dev_not_supported));

                (((CheckBoxPreference) getPreferenceScreen().findPreference(
                        "ext_format_include_lib")))
                        .setEnabled(false);
                (((CheckBoxPreference) getPreferenceScreen().findPreference(
                        "ext_format_include_lib")))
                        .setChecked(false);
                (((CheckBoxPreference) getPreferenceScreen().findPreference(
                        "ext_format_include_lib")))
                        .setSummaryOff(getString(R.string.dev_not_supported));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final PreferenceCategory targetCat = (PreferenceCategory) getPreferenceScreen()
                .findPreference("ext_device_settings");

        // The whole ext_device_settings category is removed when neither systemLibFound nor
        // systemLib2Found is set.
        if (!SysInterface.systemLibFound && !SysInterface.systemLib2Found) {
            getPreferenceScreen().removePreference(targetCat);
        }

        // Stupid Version Check
        if ((!ExtManager.isNewer("1003.4.0") && ExtManager.hasVersion())
                || !ExtManager.hasVersion()) {

            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_backup_nocache"))).setEnabled(false);
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_backup_nocache"))).setChecked(false);
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_backup_nocache")))
                    .setSummaryOff(getString(R.string.dev_not_supported));

            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_backups_dalvik_exclude"))).setEnabled(false);
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_backups_dalvik_exclude"))).setChecked(false);
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_backups_dalvik_exclude")))
                    .setSummaryOff(getString(R.string.dev_not_supported));

            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_system_filebrowser_hide_useless"))).setEnabled(false);
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_system_filebrowser_hide_useless")))
                    .setChecked(false);
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_system_filebrowser_hide_useless")))
                    .setSummaryOff(getString(R.string.dev_not_supported));

            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_sdext_fs_usecustom"))).setEnabled(false);
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_sdext_fs_usecustom"))).setChecked(false);
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_sdext_fs_usecustom")))
                    .setSummaryOff(getString(R.string.dev_not_supported));
            (((EditTextPreference) getPreferenceScreen().findPreference(
                    "ext_sdext_fs_tune2fs_command"))).setEnabled(false);
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_sdext_fs_tell"))).setEnabled(false);
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_sdext_fs_tell")))
                    .setSummaryOff(getString(R.string.dev_not_supported));
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_sdext_fs_tell"))).setChecked(false);

            // This branch runs when hasVersion() is false or isNewer("1003.4.0") is false, since
            // the two disjuncts reduce to that. The haptic bar is disabled with the backup,
            // file-browser, filesystem and theme-location options, and setShouldDisableView makes
            // its view show as disabled.
            hapticStrength.setSummary(getString(R.string.dev_not_supported));
            hapticStrength.setShouldDisableView(true);
            hapticStrength.setEnabled(false);

            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_ui_theme_location_sdcard"))).setEnabled(false);
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_ui_theme_location_sdcard")))
                    .setSummaryOff(getString(R.string.dev_not_supported));
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_ui_theme_location_sdcard"))).setChecked(false);
        } else {
            // Only advanced users ... poor soul :'(
            String ph_mode = prefs.getBoolean("app_use_advanced_mode", false) == true ? null
                    : getString(R.string.dev_not_supported_phmode);
            // ph_mode is null in advanced mode; otherwise it holds the dev_not_supported_phmode
            // text, and md5 restore, the custom filesystem options and the md5-disable box are
            // disabled with that text as their summary.
            if (ph_mode != null) {
                (((CheckBoxPreference) getPreferenceScreen().findPreference(
                        "ext_restore_md5_enabled"))).setEnabled(false);
                (((CheckBoxPreference) getPreferenceScreen().findPreference(
                        "ext_restore_md5_enabled"))).setSummary(ph_mode);

                (((CheckBoxPreference) getPreferenceScreen().findPreference(
                        "ext_sdext_fs_usecustom"))).setEnabled(false);
                (((CheckBoxPreference) getPreferenceScreen().findPreference(
                        "ext_sdext_fs_usecustom"))).setSummary(ph_mode);
                (((EditTextPreference) getPreferenceScreen().findPreference(
                        "ext_sdext_fs_tune2fs_command"))).setEnabled(false);

                (((CheckBoxPreference) getPreferenceScreen().findPreference(
                        "ext_sdext_fs_usecustom"))).setSummary(ph_mode);

                (((CheckBoxPreference) getPreferenceScreen().findPreference(
                        "ext_backups_md5_disabled"))).setChecked(false);
                (((CheckBoxPreference) getPreferenceScreen().findPreference(
                        "ext_backups_md5_disabled"))).setEnabled(false);
                (((CheckBoxPreference) getPreferenceScreen().findPreference(
                        "ext_backups_md5_disabled"))).setSummary(ph_mode);
            }
        }

        // When isNewer("226.0.0") is false, the vibrate switch is forced on, USB always-on and tar
        // backups are forced off, and all three are disabled.
        if (!ExtManager.isNewer("226.0.0")) {
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_vibrate_switch")))
                    .setEnabled(false);
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_vibrate_switch"))).setChecked(true);
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_vibrate_switch")))
                    .setSummaryOff(getString(R.string.dev_not_supported));

            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_usb_alwayson")))
                    .setEnabled(false);
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_usb_alwayson"))).setChecked(false);
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_usb_alwayson")))
                    .setSummaryOff(getString(R.string.dev_not_supported));

            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_backups_use_tar")))
                    .setEnabled(false);
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_backups_use_tar"))).setChecked(false);
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_backups_use_tar"))).setSummaryOff(getString(R.string.dev_not_supported));
        }

        // For codenames containing neither "bravo" nor "mahimahi", the tar box gets a
        // DalvikExcludeListener that is given the dalvik-exclude box; otherwise tar is disabled,
        // unchecked and labelled with the pro-version text.
        if (!ExtManager.getDeviceCodename().contains("bravo")
                && !ExtManager.getDeviceCodename().contains("mahimahi")) {
            final CheckBoxPreference dalvik = (CheckBoxPreference) getPreferenceScreen()
                    .findPreference("ext_backups_dalvik_exclude");

            ((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_backups_use_tar"))
                    .setOnPreferenceChangeListener(new DalvikExcludeListener(
                            this, dalvik));

            // A missing tar key counts as on. This runs after the 226.0.0 block, and
            // setChecked(false) there stores false, so a tar box forced off above also reads false
            // here and the dalvik-exclude box is unchecked and disabled with the no-tar
            // explanation.
            if (!prefs.getBoolean("ext_backups_use_tar", true)) {
                dalvik.setSummaryOff(getString(R.string.backup_exclude_dalvik_summary_no_tar)
                        + "\n"
                        + getString(R.string.backup_exclude_dalvik_summary_no_tar_details));
                dalvik.setChecked(false);
                dalvik.setEnabled(false);
            }
        } else {
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_backups_use_tar")))
                    .setEnabled(false);
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_backups_use_tar"))).setChecked(false);
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_backups_use_tar")))
                    .setSummaryOff(getString(R.string.dev_supported_pro_version));

            getPreferenceScreen().findPreference("ext_backups_dalvik_exclude");
        }

        // When isNewer("227.1.0") is false, md5 restore and theme preservation are disabled;
        // unlike the other blocks, their checked state is left as stored.
        if (!ExtManager.isNewer("227.1.0")) { // Themes preservings
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_restore_md5_enabled")))
                    .setEnabled(false);
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_restore_md5_enabled")))
                    .setSummaryOff(getString(R.string.dev_not_supported));

            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_themes_preserve")))
                    .setEnabled(false);
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_themes_preserve")))
                    .setSummaryOff(getString(R.string.dev_not_supported));
        }

        // Enable always if newer than 227.4.0
        if (!ExtManager.isNewer("227.4.0")) {
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_system_tar_filevents_enabled")))
                    .setEnabled(false);
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_system_tar_filevents_enabled")))
                    .setChecked(true);
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_system_tar_filevents_enabled")))
                    .setSummaryOff(getString(R.string.dev_not_supported));
        }

        // Runs last for this key, so whenever hasVersion() is true it overrides the 227.4.0 block:
        // the box ends up unchecked and disabled with the rev_na summary.
        if (ExtManager.hasVersion()) {
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_system_tar_filevents_enabled")))
                    .setEnabled(false);
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_system_tar_filevents_enabled")))
                    .setChecked(false);
            (((CheckBoxPreference) getPreferenceScreen().findPreference(
                    "ext_system_tar_filevents_enabled")))
                    .setSummaryOff(getString(R.string.pref_system_tar_filevents_enabled_rev_na));
        }

    }

    /**
     * Turns the seek bar ints back into the string keys read in onCreate and then writes the
     * preferences to properties; for example, a haptic int of 40 is stored as "40", and a missing
     * brightness int defaults to 90 here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Get the button lights brightness value in Int
        int brightInt = prefs.getInt("ext_ui_buttonlights_int",
                90);

        // Save haptic to proper syntax
        final SharedPreferences.Editor ed = prefs.edit();
        ed.putString("ext_ui_haptic_strength",
                String.valueOf(prefs.getInt("ext_ui_haptic_strength_int", 28)));
        ed.putString("ext_ui_buttons_lights_brightness",
                String.valueOf(brightInt));
        ed.commit();

        // helper is static, so an instance created after the first still reaches the PropSync
        // built by the first onCreate.
        helper.savePrefsToProp();

        super.onSaveInstanceState(outState);
    }

    /**
     * Same write-back as onSaveInstanceState, so values changed after the last save still reach
     * the properties when the screen closes.
     */
    @Override
    protected void onDestroy() {
        // Get the button lights brightness value in Int
        int brightInt = prefs.getInt("ext_ui_buttonlights_int",
                90);

        // Save haptic to proper syntax
        final SharedPreferences.Editor ed = prefs.edit();
        ed.putString("ext_ui_haptic_strength",
                String.valueOf(prefs.getInt("ext_ui_haptic_strength_int", 28)));
        ed.putString("ext_ui_buttons_lights_brightness",
                String.valueOf(brightInt));
        ed.commit();

        helper.savePrefsToProp();

        super.onDestroy();
    }

    /**
     * The shift doubles the slider value to get the vibration length in milliseconds, so a
     * strength of 28 vibrates for 56 ms.
     */
    @Override
    public final void onValueChanged(int value) {
        ((Vibrator) getSystemService(VIBRATOR_SERVICE))
                .vibrate(value << 1);
    }

    /**
     * Registers this activity on the haptic seek bar again every time the screen resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        final SeekBarPreference hapticStrength = (SeekBarPreference) getPreferenceScreen()
                .findPreference("ext_ui_haptic_strength_int");
        hapticStrength.setValueListener(this);

    }

}
