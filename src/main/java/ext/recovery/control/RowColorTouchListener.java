/*
 * Recolors the zip chooser's shared select button on every touch, using row colors from
 * preferences with resource colors as defaults.
 */
package ext.recovery.control;

import android.view.MotionEvent;
import android.view.View;

final class RowColorTouchListener implements View.OnTouchListener {

	private ZipChooser chooser;

	RowColorTouchListener(ZipChooser chooser) {
		this.chooser = chooser;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		final int row1color = chooser.prefs.getInt("color_row1", chooser.getResources().getColor(R.color.filechooser_row_1));
		final int row2color = chooser.prefs.getInt("color_row2", chooser.getResources().getColor(R.color.filechooser_row_2));

		// An action value that shares any bit with 5 gives row 1's color, and any other gives row
		// 2's; e.g. 0 & 5 = 0 picks row 2, and 1 & 5 = 1 picks row 1.
		if ((event.getAction() & 5) != 0) {
			ZipChooser.selectButton.setBackgroundColor(row1color);
		} else {
			ZipChooser.selectButton.setBackgroundColor(row2color);
		}
		// False leaves the event unconsumed, so the view's normal touch and click handling still
		// runs.
		return false;
	}
}
