/*
 * Holds the install options offered as checkboxes, read from and written back to preferences under
 * their own keys. load builds an insertion-ordered map from key to OptionItem, ten entries in
 * advanced mode and four otherwise, and must run before the other accessors. The index-based calls
 * rely on that order, so label i and value i describe the same option. format turns the checked
 * wipe and format options into steps of the pool's recovery script.
 */
package ext.recovery.control;

import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RecoveryOptions {

  private LinkedHashMap options;
  private DataPool pool = null;
  private SharedPreferences prefs = null;
  private boolean advanced = false;
  /**
   * Parallel to the map's order; getValues refills and returns this same array each call.
   */
  private boolean values[] = null;
  
  public RecoveryOptions(final DataPool pool) {
    this.pool = pool;
  }
  
  public final void load() {
    options = new LinkedHashMap();
    prefs = pool.getPreferences();
    // Advanced mode needs both the preference and ExtManager.isNewer("213.4.0"); otherwise only
    // backup, data, cache and dalvik options are offered.
    if (prefs.getBoolean("app_use_advanced_mode", false) == true
      && ExtManager.isNewer("213.4.0")) {
      advanced = true;
      options.put("recovery_install_backup_current", 
        new OptionItem(pool.getString(R.string.recovery_option_backup),
        prefs.getBoolean("recovery_install_backup_current", false)));
      options.put("recovery_install_superwipe_ext3",
        new OptionItem(pool.getString(R.string.recovery_option_ext3_superwipe),
        prefs.getBoolean("recovery_install_superwipe_ext3", false)));
        options.put("recovery_install_superwipe_ext4",
        new OptionItem(pool.getString(R.string.recovery_option_ext4_superwipe),
        prefs.getBoolean("recovery_install_superwipe_ext4", false)));
        options.put("recovery_install_format_system",
        new OptionItem(
          pool.getString(R.string.recovery_option_format) + " system",
          prefs.getBoolean("recovery_install_format_system", false)));
        options.put("recovery_install_wipe_data", 
          new OptionItem(pool.getString(R.string.recovery_option_wipe_data), 
          prefs.getBoolean("recovery_install_wipe_data", false)));
        options.put("recovery_dlg_format_cache",
          new OptionItem(pool.getString(R.string.recovery_option_format_cache),
          prefs.getBoolean("recovery_dlg_format_cache", false)));
        options.put("recovery_install_wipe_dalvik",
          new OptionItem(pool.getString(R.string.recovery_option_wipe_dalvik),
          prefs.getBoolean("recovery_install_wipe_dalvik", false)));
        options.put("recovery_dlg_fix", 
          new OptionItem(pool.getString(R.string.recovery_option_fix_permissions), 
          prefs.getBoolean("recovery_dlg_fix", false)));
        options.put("recovery_install_show_md5",
          new OptionItem(pool.getString(R.string.recovery_option_show_md5),
          prefs.getBoolean("recovery_install_show_md5", false))); 
        options.put("recovery_stay",
          new OptionItem(pool.getString(R.string.recovery_option_stay),
          prefs.getBoolean("recovery_stay", false))); 
    } else {
       advanced = false;
       options.put("recovery_install_backup_current", 
         new OptionItem(pool.getString(R.string.recovery_option_backup),
         prefs.getBoolean("recovery_install_backup_current", false)));
       options.put("recovery_install_wipe_data", 
         new OptionItem(pool.getString(R.string.recovery_option_wipe_data), 
         prefs.getBoolean("recovery_install_wipe_data", false)));
       options.put("recovery_dlg_format_cache",
         new OptionItem(pool.getString(R.string.recovery_option_format_cache),
         prefs.getBoolean("recovery_dlg_format_cache", false)));
       options.put("recovery_install_wipe_dalvik",
         new OptionItem(pool.getString(R.string.recovery_option_wipe_dalvik),
         prefs.getBoolean("recovery_install_wipe_dalvik", false)));
    }
    // Sized to the entry count, 10 or 4, and filled with each saved state in map order.
    values = new boolean[options.size()];
    int i = 0;
    Iterator it = options.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      values[i] = ((OptionItem) entry.getValue()).value;
      i++;
    }
  }
  
  public final CharSequence[] getLabels() {
    CharSequence[] labels = new CharSequence[options.size()];
    int i =0;
    Iterator it = options.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      labels[i] = ((OptionItem) entry.getValue()).label;
      i++;
    }
    return labels;
  }
  
  public final boolean[] getValues() {
    int i = 0;
    Iterator it = options.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      values[i] = ((OptionItem) entry.getValue()).value;
      i++;
    }
    return values;
  }
  
  /**
   * Keys not loaded read as false; in basic mode recovery_install_superwipe_ext3 is always false.
   */
  public final Boolean getOption(String key) {
    boolean result = false;
    if (options.containsKey(key)) result = ((OptionItem) options.get(key)).value;
    return result;
  }
  
  /**
   * Position in insertion order; in basic mode recovery_install_wipe_dalvik gives 3. An unknown
   * key also gives 0, the same as the first option.
   */
  public final int indexOf(String key) {
    int i = 0;
    if (!options.containsKey(key)) return 0;
    Iterator it = options.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      if (((String) entry.getKey()).contentEquals(key)) return i;
      i++;
    }
    return 0;
  }
  
  /**
   * Indexes at or past the size are ignored and a negative one matches nothing. Only the item
   * changes, and values catches up on the next getValues.
   */
  public final void setChecked(int i, boolean value) {
    int c = 0;
    if (i >= options.size()) return;
    Iterator it = options.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      if (c == i) ((OptionItem) entry.getValue()).setValue(value);
      c++;
    }
  }
  
  public final boolean hasSuperWipe() {
    return advanced;
  }
  
  /**
   * Unchecks the item for a loaded key and its slot in values; unknown keys are ignored.
   */
  public final void setOptionChecked(String key, boolean value) {
    if (options.containsKey(key)) {
      ((OptionItem) options.get(key)).setValue(false);
      values[indexOf(key)] = false;
    }
  }
  
  /**
   * Writes only loaded keys, so basic mode leaves advanced-only preferences as they were; commit
   * writes synchronously.
   */
  public final void save(SharedPreferences.Editor editor) {
    Iterator it = options.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      editor.putBoolean((String) entry.getKey(), ((OptionItem) entry.getValue()).value);
    }
    editor.commit();
  }
  
  /**
   * Can be called before load.
   */
  public final void clear() {
    if (options != null) options.clear();
  }
  
  /**
   * Queues the checked wipe and format options into the pool's recovery script.
   */
  public final void format() {
    // Steps are queued in this fixed order regardless of map order; the backup, permission-fix,
    // md5 and stay options are not read here.
    RecoveryScript script = pool.getBackupScript();
    if (getOption("recovery_install_superwipe_ext3")) script.addExt3Partitions();
    if (getOption("recovery_install_superwipe_ext4")) script.addExt4Partitions();
    if (getOption("recovery_install_format_system")) script.addNativeItem("system");
    if (getOption("recovery_install_wipe_data")) script.addFactoryReset();
    if (getOption("recovery_dlg_format_cache")) script.addCacheWipe();
    if (getOption("recovery_install_wipe_dalvik")) script.wipeDalvik();
  }

}
