/*
 * Shows two localized update options in a plain list; a click looks up the label and compares it
 * with the ROM updater label without using the result.
 */
package ext.recovery.control;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class RecoveryUpdate extends ListActivity {
	
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		
		// Applied before super.onCreate and before the labels are read, so both labels come out in
		// the chosen language.
		AppHelper.applyLanguage(this);
		
		super.onCreate(savedInstanceState);
		
		String[] options = { this.getString(R.string.recovery_update_cdn), this.getString(R.string.recovery_update_rom_updater) };
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
			android.R.layout.simple_list_item_1, options);
		setListAdapter(adapter);
		
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		super.onListItemClick(l, v, position, id);
		
		String actionType = getListAdapter().getItem(position).toString();
		
		// no action is bound to either entry
		actionType.compareToIgnoreCase(getString(R.string.recovery_update_rom_updater));
	}

}
