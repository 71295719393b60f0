/*
 * Loads FileChooser.currentDir off the calling thread. The directory is read when run() starts,
 * and any exception is printed and ends the thread.
 */
package ext.recovery.control;

final class LoaderThread extends Thread
{
  private FileChooser chooser;

  LoaderThread(FileChooser chooser)
  {
    this.chooser = chooser;
  }

  LoaderThread(FileChooser chooser, byte unused)
  {
    this(chooser);
  }

  @Override
  public final void run()
  {
    try
    {
      this.chooser.loadDirectory(FileChooser.currentDir);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
