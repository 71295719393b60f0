/*
 * Lets the user pick a color, showing the starting color beside the one being chosen, and reports
 * the choice to one listener. The dialog registers itself for the picker's color changes, which it
 * copies into the new-color panel, and for clicks on both panels.
 */
package ext.recovery.control;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public final class ColorPickerDialog extends Dialog implements
		ColorListener, View.OnClickListener {

	/**
	 * The panels' parent row gets left and right padding equal to the picker's drawing offset,
	 * rounded to whole pixels.
	 */
	public ColorPickerDialog(Context context, int color) {
		super(context);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		View view = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.control_color_picker_dialog, null);
		setContentView(view);
		colorPicker = (ColorPickerView) view.findViewById(R.id.color_picker_view);
		oldColorPanel = (ColorPickerPanelView) view.findViewById(R.id.old_color_panel);
		newColorPanel = (ColorPickerPanelView) view.findViewById(R.id.new_color_panel);
		((LinearLayout) oldColorPanel.getParent()).setPadding(
				Math.round(colorPicker.getDrawingOffset()), 0,
				Math.round(colorPicker.getDrawingOffset()), 0);
		oldColorPanel.setOnClickListener(this);
		newColorPanel.setOnClickListener(this);
		colorPicker.setColorListener(this);
		oldColorPanel.setColor(color);
		colorPicker.setColor(color, true);
	}

	@Override
	public final void onColorChanged(int color) {
		newColorPanel.setColor(color);
	}

	public final void setAlphaVisible(boolean visible) {
		colorPicker.setAlphaSliderVisible(true);
	}

	private ColorPickerView colorPicker;

	private ColorPickerPanelView oldColorPanel, newColorPanel;

	private ColorListener listener;

	public final void setListener(ColorListener colorlistener) {
		listener = colorlistener;
	}

	/**
	 * A click on the new-color panel hands its color to the listener set with setListener, if any;
	 * a click on the old panel only closes the dialog, so nothing is reported.
	 */
	@Override
	public final void onClick(View view) {
		if (view.getId() == R.id.new_color_panel
				&& listener != null)
			listener.onColorChanged(newColorPanel.getColor());
		dismiss();
	}
}
