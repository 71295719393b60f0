/*
 * Switches the chooser between storage roots when the spinner changes. Position 0 selects the
 * sdcard path and any other position selects external storage; choosing the mode already in use
 * does nothing. A switch drops the cached listings, makes the new directory the root where
 * UpClickListener stops, rescans, and sets the title to select plus the folder name.
 */
package ext.recovery.control;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

final class StorageSelectedListener
  implements AdapterView.OnItemSelectedListener
{
  private FileChooser chooser;

  StorageSelectedListener(FileChooser chooser)
  {
    this.chooser = chooser;
  }

  @Override
  public final void onItemSelected(AdapterView parent, View view, int position, long id)
  {
    if (FileChooser.storageMode != position)
    {
      FileChooser.storageMode = position;
      FileChooser.dirStack.clear();
      FileChooser.dirStack = new ArrayList();
      if (FileChooser.storageMode == 0)
        FileChooser.currentDir = new File(ExtManager.getSdcardPath());
      else
        FileChooser.currentDir = new File(ExtManager.getExternalStorage());
      FileChooser.rootDir = new File(FileChooser.currentDir.getAbsolutePath());
      this.chooser.startScan();
      TextView titleView = this.chooser.titleView;
      StringBuilder title = new StringBuilder(String.valueOf(this.chooser.getString(R.string.select))).append(" ");
      File dir = new File(FileChooser.currentDir.getPath());
      titleView.setText(title.append(dir.getName()).toString());
    }
  }

  @Override
  public final void onNothingSelected(AdapterView parent)
  {
  }
}
