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

  StorageSelectedListener(FileChooser paramFileChooser)
  {
    this.chooser = paramFileChooser;
  }

  @Override
  public final void onItemSelected(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // Reselecting the current storage does nothing, so the browsing history survives.
    if (FileChooser.storageMode != paramInt)
    {
      FileChooser.storageMode = paramInt;
      // The history is emptied and then replaced, so other holders of the old list also see it
      // empty.
      FileChooser.dirStack.clear();
      FileChooser.dirStack = new ArrayList();
      // Mode 0 is the sdcard path; every other position means external storage.
      if (FileChooser.storageMode == 0)
        FileChooser.currentDir = new File(ExtManager.getSdcardPath());
      else
        FileChooser.currentDir = new File(ExtManager.getExternalStorage());
      // rootDir is a separate copy of the new starting path and marks the top for UpClickListener.
      FileChooser.rootDir = new File(FileChooser.currentDir.getAbsolutePath());
      this.chooser.startScan();
      TextView localTextView = this.chooser.titleView;
      StringBuilder localStringBuilder = new StringBuilder(String.valueOf(this.chooser.getString(R.string.select))).append(" ");
      File localFile = new File(FileChooser.currentDir.getPath());
      localTextView.setText(localStringBuilder.append(localFile.getName()).toString());
    }
  }

  @Override
  public final void onNothingSelected(AdapterView paramAdapterView)
  {
  }
}
