/*
 * Checks a theme in folder on a worker thread and installs it. Each stage is reported to the
 * handler as a message whose what is a string resource id. Files are first extracted into the
 * staging directory .tmp/currentTheme under the tools directory. Without ngTheme the thread then
 * sends the classic code. With ngTheme it checks the clockwork icon against the display size,
 * removes any current theme, copies the staging files in and deletes the staging directory. Each
 * failure path reports its own code, and an exception ends in theme_check_invalid.
 */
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

  public ThemeCheckThread(FileChooser chooser, Handler handler, ListActivity activity, File folder)
  {
    super(handler, activity);
    this.chooser = chooser;
    this.folder = folder;
  }

  @Override
  public final void run()
  {
    this.pendingMessage = Message.obtain(this.handler, R.string.theme_check_start);
    // Each stage sets pendingMessage and keeps a separate copy in savedMessage before
    // sendPending(), since Message.obtain(Message) returns a new message with the same fields.
    savedMessage = Message.obtain(this.pendingMessage);
    sendPending();
    try
    {
      File iconDir = new File(ExtManager.getToolsDirectory() + "/.tmp/currentTheme/icons");
      // mkdirs also creates any missing parents of the staging directory.
      if (!iconDir.exists())
        iconDir.mkdirs();
      FileMatcher iconMatcher = new FileMatcher(this.folder.getAbsolutePath(), iconDir.getAbsolutePath());
      FileMatcher themeMatcher = new FileMatcher(this.folder.getAbsolutePath(), ExtManager.getToolsDirectory() + "/.tmp/currentTheme");
      // Short-circuit order matters: the 4ext.prop extraction runs only after the .png extraction
      // returns true, and theme.prop is tried only when ngTheme is set and that pair fails.
      if (((iconMatcher.extractMatching(".png")) && (themeMatcher.extractMatching("4ext.prop"))) || ((FileChooser.ngTheme) && (themeMatcher.extractMatching("theme.prop"))))
      {
        // Without ngTheme the handler only offers to open the theme in the editor for this message.
        if (!FileChooser.ngTheme)
        {
          // On this path the extracted files stay in the staging directory.
          this.pendingMessage = Message.obtain(this.handler, R.string.theme_check_classic);
          savedMessage = Message.obtain(this.pendingMessage);
          sendPending();
        }
        else
        {
          this.pendingMessage = Message.obtain(this.handler, R.string.theme_check_images);
          savedMessage = Message.obtain(this.pendingMessage);
          sendPending();
          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inScaled = false;
          // A missing or undecodable icon gives null. That leads to the unreadable branch, as does
          // a missing display_height or display_width property.
          Bitmap icon = BitmapFactory.decodeFile(ExtManager.getToolsDirectory() + "/.tmp/currentTheme/icons/icon_clockwork.png");
          String height = ExtManager.getDeviceProperty("display_height");
          String width = ExtManager.getDeviceProperty("display_width");
          if ((height != null) && (width != null) && (icon != null))
          {
            // the icon has to match the display size, with up to 5 pixels to spare
            if ((icon.getWidth() >= Integer.parseInt(width)) && (icon.getWidth() <= 5 + Integer.parseInt(width)) && (icon.getHeight() >= Integer.parseInt(height)) && (icon.getHeight() <= 5 + Integer.parseInt(height)))
            {
              // A current theme is removed before copying. The thread pauses one second while the
              // removing dialog is up, and an interrupt only ends the pause early.
              if (new ThemeStore((DataPool)this.chooser.getApplication()).hasCurrentTheme())
              {
                this.pendingMessage = Message.obtain(this.handler, R.string.theme_check_removing);
                savedMessage = Message.obtain(this.pendingMessage);
                sendPending();
                try
                {
                  sleep(1000L);
                }
                catch (Exception e)
                {
                }
                ThemeStore.cleanThemeDirs();
              }
              this.pendingMessage = Message.obtain(this.handler, R.string.theme_check_copying);
              savedMessage = Message.obtain(this.pendingMessage);
              sendPending();
              // The staging directory is deleted after either outcome, and delete failures are
              // ignored.
              if (ThemeStore.copyThemeTo(ExtManager.getToolsDirectory() + "/.tmp/currentTheme"))
              {
                this.pendingMessage = Message.obtain(this.handler, R.string.theme_check_installed);
                savedMessage = Message.obtain(this.pendingMessage);
                sendPending();
                try
                {
                  ControlHelper.deleteRecursive(new File(ExtManager.getToolsDirectory() + "/.tmp/currentTheme"));
                }
                catch (Exception e)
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
                  ControlHelper.deleteRecursive(new File(ExtManager.getToolsDirectory() + "/.tmp/currentTheme"));
                }
                catch (Exception e)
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
                ControlHelper.deleteRecursive(new File(ExtManager.getToolsDirectory() + "/.tmp/currentTheme"));
              }
              catch (Exception e)
              {
              }
            }
          }
          else
          {
            try
            {
              ControlHelper.deleteRecursive(new File(ExtManager.getToolsDirectory() + "/.tmp/currentTheme"));
            }
            catch (Exception e)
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
          ControlHelper.deleteRecursive(new File(ExtManager.getToolsDirectory() + "/.tmp/currentTheme"));
        }
        catch (Exception e)
        {
        }
        this.pendingMessage = Message.obtain(this.handler, R.string.theme_check_not_found);
        savedMessage = Message.obtain(this.pendingMessage);
        sendPending();
      }
    }
    catch (Exception e)
    {
      // This catch leaves the staging directory in place; FileChooserHandler deletes it when it
      // shows theme_check_invalid.
      this.pendingMessage = Message.obtain(this.handler, R.string.theme_check_invalid);
      savedMessage = Message.obtain(this.pendingMessage);
      sendPending();
    }
  }
}
