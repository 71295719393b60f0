/*
 * Steps the chooser up one directory, using the listings cached in dirStack. With more than one
 * cached listing, it pops the top one and shows the one below without rescanning. Otherwise it
 * rescans from rootDir if the parent path contains the root path, or clears its state and finishes
 * the activity if it does not.
 */
package ext.recovery.control;

import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.List;

final class UpClickListener
  implements View.OnClickListener
{
  private FileChooser chooser;

  UpClickListener(FileChooser chooser)
  {
    this.chooser = chooser;
  }

  @Override
  public final void onClick(View view)
  {
    if (FileChooser.dirStack.size() > 1)
    {
      // With three cached listings, index 2 is removed and index 1 is shown, while currentDir
      // moves to its parent to match.
      FileChooser.currentDir = new File(FileChooser.currentDir.getParent());
      FileChooser.dirStack.remove(-1 + FileChooser.dirStack.size());
      this.chooser.adapter = new ColoredListAdapter(this.chooser, R.layout.fileitem, (List)FileChooser.dirStack.get(-1 + FileChooser.dirStack.size()));
      this.chooser.setListAdapter(this.chooser.adapter);
      TextView titleView = this.chooser.titleView;
      StringBuilder title = new StringBuilder(String.valueOf(this.chooser.getString(R.string.select))).append(" ");
      titleView.setText(title.append(FileChooser.currentDir.getName()).toString());
      return;
    }
    // With rootDir /sdcard, the directory /sdcard/a has parent /sdcard and goes back to the root,
    // while /sdcard itself has parent / and closes the chooser.
    if (FileChooser.currentDir.getParent().contains(FileChooser.rootDir.getAbsolutePath()))
    {
      if (FileChooser.dirStack.size() == 1)
        FileChooser.dirStack.clear();
      FileChooser.currentDir = new File(FileChooser.rootDir.getAbsolutePath());
      this.chooser.startScan();
      TextView titleView = this.chooser.titleView;
      StringBuilder title = new StringBuilder(String.valueOf(this.chooser.getString(R.string.select))).append(" ");
      File dir = new File(FileChooser.currentDir.getPath());
      titleView.setText(title.append(dir.getName()).toString());
      return;
    }
    FileChooser.currentDir = null;
    if (FileChooser.dirStack.size() != 0)
      FileChooser.dirStack.clear();
    FileChooser.currentDir = null;
    this.chooser.finish();
  }
}
