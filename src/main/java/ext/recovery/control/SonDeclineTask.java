/*
 * Decline action of the device question. It follows the same flow as acceptance but saves
 * ext_system_device_son as false before running the TimezoneCheck fallback.
 */
package ext.recovery.control;

import android.content.SharedPreferences;

final class SonDeclineTask implements Runnable
{
   private DeviceSonCheck owner;
   
   
   SonDeclineTask(DeviceSonCheck owner)
   {
      this.owner = owner;
   }
   
   
   public final void run()
   {
      owner.activity.execute();
      
      final SharedPreferences.Editor prefsEditor = owner.activity.preferences.edit();
      prefsEditor.putBoolean("ext_system_device_son", false);
      prefsEditor.commit();
      
      owner.fallback.run();
   }
}
