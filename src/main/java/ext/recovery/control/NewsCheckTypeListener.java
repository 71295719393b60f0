/*
 * Spinner listener that saves the chosen news check type in the settings screen's preferences
 * under app_news_check_type.
 */
package ext.recovery.control;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

/**
 * Selects automatic news check type
 *
 */
final class NewsCheckTypeListener implements AdapterView.OnItemSelectedListener
{
   
   private ScheduleSettings settings;
   
   
   NewsCheckTypeListener(ScheduleSettings settings)
   {
      this.settings = settings;
   }
   
   
   @Override
   public final void onItemSelected(final AdapterView<?> parent, final View view, 
         final int pos, final long id) 
   {
      final SharedPreferences.Editor newsCheckTypeEditor = settings.preferences.edit();
      // The stored value is the entry at the chosen position in the news_check_types_value integer
      // array, not the position itself, so that array must line up with the spinner entries; e.g.
      // pos 2 stores element 2.
      newsCheckTypeEditor.putInt("app_news_check_type", 
            settings.getResources().getIntArray(R.array.news_check_types_value)[pos]);
      // commit writes synchronously, so the value is saved by the time the listener returns.
      newsCheckTypeEditor.commit();
   }

      
   @Override
   public final void onNothingSelected(final AdapterView<?> parent) 
   {
      // stub
   }
}
