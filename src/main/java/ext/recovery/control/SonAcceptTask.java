/*
 * Accept action of the device question. It calls execute, saves ext_system_device_son as true with
 * a synchronous commit, and then continues with the TimezoneCheck fallback.
 */
package ext.recovery.control;

import android.content.SharedPreferences;

final class SonAcceptTask implements Runnable
{
   private DeviceSonCheck owner;
   
   
   SonAcceptTask(DeviceSonCheck owner)
   {
      this.owner = owner;
   }
   
   
   public final void run()
   {
      owner.activity.execute();
      
      final SharedPreferences.Editor prefsEditor = owner.activity.preferences.edit();
      prefsEditor.putBoolean("ext_system_device_son", true);
      prefsEditor.commit();
      
      owner.fallback.run();
   }
}
