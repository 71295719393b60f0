/*
 * Recolours the chooser's root layout on each touch and returns false, so the event is not
 * consumed and the view's own handling still runs.
 */
package ext.recovery.control;

import android.view.MotionEvent;
import android.view.View;

final class HighlightTouchListener
  implements View.OnTouchListener
{
  private FileChooser chooser;

  HighlightTouchListener(FileChooser chooser)
  {
    this.chooser = chooser;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    int row1Color = this.chooser.prefs.getInt("color_row1", this.chooser.getResources().getColor(R.color.filechooser_row_1));
    int row2Color = this.chooser.prefs.getInt("color_row2", this.chooser.getResources().getColor(R.color.filechooser_row_2));
    // Actions with bit 0 or bit 2 set take color_row1: ACTION_UP (1) gives 1, while ACTION_DOWN
    // (0) and ACTION_MOVE (2) give 0 and take color_row2.
    if ((0x5 & event.getAction()) != 0)
    {
      FileChooser.rootLayout.setBackgroundColor(row1Color);
      return false;
    }
    FileChooser.rootLayout.setBackgroundColor(row2Color);
    return false;
  }
}
