package ext.recovery.control;

import android.app.ListActivity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.File;

final class ThemeCheckThread extends WorkerThread
{
  private FileChooser chooser;
  private File folder;

  public ThemeCheckThread(FileChooser paramFileChooser, Handler paramHandler, ListActivity paramListActivity, File paramFile)
  {
    super(paramHandler, paramListActivity);
    this.chooser = paramFileChooser;
    this.folder = paramFile;
  }

  @Override
  public final void run()
  {
    // Each step stores a copy in savedMessage as well as sending, so the latest state can be sent
    // again.
    this.pendingMessage = Message.obtain(this.handler, R.string.theme_check_start);
    savedMessage = Message.obtain(this.pendingMessage);
    sendPending();
    try
    {
      // Icons and theme files are unpacked into a shared temp folder under the tools directory.
      File localFile = new File(new StringBuilder(String.valueOf(ExtManager.getToolsDirectory())).append("/.tmp/currentTheme/icons").toString());
      if (!localFile.exists())
        localFile.mkdirs();
      FileMatcher localFileMatcher1 = new FileMatcher(this.folder.getAbsolutePath(), localFile.getAbsolutePath());
      FileMatcher localFileMatcher2 = new FileMatcher(this.folder.getAbsolutePath(), new StringBuilder(String.valueOf(ExtManager.getToolsDirectory())).append("/.tmp/currentTheme").toString());
      // Accepts a folder with .png icons and 4ext.prop, or, when ngTheme is set, a folder with
      // theme.prop. Extraction stops at the first check that fails.
      if (((localFileMatcher1.extractMatching(".png")) && (localFileMatcher2.extractMatching("4ext.prop"))) || ((FileChooser.ngTheme) && (localFileMatcher2.extractMatching("theme.prop"))))
      {
        // Without ngTheme the handler only offers a retry dialog for this message.
        if (!FileChooser.ngTheme)
        {
          this.pendingMessage = Message.obtain(this.handler, R.string.theme_check_classic);
          savedMessage = Message.obtain(this.pendingMessage);
          sendPending();
        }
        else
        {
          this.pendingMessage = Message.obtain(this.handler, R.string.theme_check_images);
          savedMessage = Message.obtain(this.pendingMessage);
          sendPending();
          // These options are never passed to decodeFile, so inScaled has no effect.
          BitmapFactory.Options localOptions = new BitmapFactory.Options();
          localOptions.inScaled = false;
          Bitmap localBitmap = BitmapFactory.decodeFile(new StringBuilder(String.valueOf(ExtManager.getToolsDirectory())).append("/.tmp/currentTheme/icons/icon_clockwork.png").toString());
          String str1 = ExtManager.getDeviceProperty("display_height");
          String str2 = ExtManager.getDeviceProperty("display_width");
          // A missing display property or an unreadable icon counts as a bad theme, and the temp
          // copy is removed.
          if ((str1 != null) && (str2 != null) && (localBitmap != null))
          {
            // the icon has to match the display size, with up to 5 pixels to spare
            if ((localBitmap.getWidth() >= Integer.parseInt(str2)) && (localBitmap.getWidth() <= 5 + Integer.parseInt(str2)) && (localBitmap.getHeight() >= Integer.parseInt(str1)) && (localBitmap.getHeight() <= 5 + Integer.parseInt(str1)))
            {
              // An existing theme is removed first; the one-second pause keeps its progress title
              // on screen.
              if (new ThemeStore((DataPool)this.chooser.getApplication()).hasCurrentTheme())
              {
                this.pendingMessage = Message.obtain(this.handler, R.string.theme_check_removing);
                savedMessage = Message.obtain(this.pendingMessage);
                sendPending();
                try
                {
                  sleep(1000L);
                }
                catch (Exception localException3)
                {
                }
                ThemeStore.cleanThemeDirs();
              }
              this.pendingMessage = Message.obtain(this.handler, R.string.theme_check_copying);
              savedMessage = Message.obtain(this.pendingMessage);
              sendPending();
              if (ThemeStore.copyThemeTo(new StringBuilder(String.valueOf(ExtManager.getToolsDirectory())).append("/.tmp/currentTheme").toString()))
              {
                this.pendingMessage = Message.obtain(this.handler, R.string.theme_check_installed);
                savedMessage = Message.obtain(this.pendingMessage);
                sendPending();
                try
                {
                  // Cleanup failures are ignored; the result message has already been sent.
                  ControlHelper.deleteRecursive(new File(new StringBuilder(String.valueOf(ExtManager.getToolsDirectory())).append("/.tmp/currentTheme").toString()));
                }
                catch (Exception localException4)
                {
                }
              }
              else
              {
                this.pendingMessage = Message.obtain(this.handler, R.string.theme_check_copy_failed);
                savedMessage = Message.obtain(this.pendingMessage);
                sendPending();
                try
                {
                  ControlHelper.deleteRecursive(new File(new StringBuilder(String.valueOf(ExtManager.getToolsDirectory())).append("/.tmp/currentTheme").toString()));
                }
                catch (Exception localException5)
                {
                }
              }
            }
            else
            {
              this.pendingMessage = Message.obtain(this.handler, R.string.theme_check_wrong_size);
              savedMessage = Message.obtain(this.pendingMessage);
              sendPending();
              try
              {
                ControlHelper.deleteRecursive(new File(new StringBuilder(String.valueOf(ExtManager.getToolsDirectory())).append("/.tmp/currentTheme").toString()));
              }
              catch (Exception localException2)
              {
              }
            }
          }
          else
          {
            try
            {
              ControlHelper.deleteRecursive(new File(new StringBuilder(String.valueOf(ExtManager.getToolsDirectory())).append("/.tmp/currentTheme").toString()));
            }
            catch (Exception localException6)
            {
            }
            this.pendingMessage = Message.obtain(this.handler, R.string.theme_check_unreadable);
            savedMessage = Message.obtain(this.pendingMessage);
            sendPending();
          }
        }
      }
      else
      {
        try
        {
          ControlHelper.deleteRecursive(new File(new StringBuilder(String.valueOf(ExtManager.getToolsDirectory())).append("/.tmp/currentTheme").toString()));
        }
        catch (Exception localException7)
        {
        }
        this.pendingMessage = Message.obtain(this.handler, R.string.theme_check_not_found);
        savedMessage = Message.obtain(this.pendingMessage);
        sendPending();
      }
    }
    catch (Exception localException1)
    {
      // Any unexpected error, including a non-numeric display size, ends in this message.
      this.pendingMessage = Message.obtain(this.handler, R.string.theme_check_invalid);
      savedMessage = Message.obtain(this.pendingMessage);
      sendPending();
    }
  }
}
