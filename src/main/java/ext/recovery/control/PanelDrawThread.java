package ext.recovery.control;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

final class PanelDrawThread extends Thread {
  /**
   * Volatile, so a call to setRunning from another thread ends the loop on its next pass.
   */
  private volatile boolean running = false;
  private SurfaceHolder holder;
  private Panel panel;
  
  public PanelDrawThread(final Panel activity, final SurfaceHolder surfaceHolder, final Panel panelView) {
    holder = surfaceHolder;
    panel = panelView;
  }
  /**
   * Sets the surface holder and the panel that is drawn on it.
   */
  public final void setTarget(final SurfaceHolder surfaceHolder, final Panel panelView) {
    holder = surfaceHolder;
    panel = panelView;
  }
  
  public final void setRunning(final boolean run) {
    running = run;
  }
  
  @Override
  public final void run() {
    while (running) {
      Canvas c = null;
      try {
        c = holder.lockCanvas(null);
        // While a frame is drawn, other code that synchronizes on the holder has to wait.
        synchronized (holder) {
          panel.onDraw(c);
        }
      } finally {
        // do this in a finally so that if an exception is thrown
        // during the above, we don't leave the Surface in an
        // inconsistent state
        if (c != null) {
          // Posting the canvas is what shows the frame and releases the surface for the next lock.
          holder.unlockCanvasAndPost(c);
        }
      }
    }
  }
}
