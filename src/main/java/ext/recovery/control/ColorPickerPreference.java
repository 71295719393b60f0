package ext.recovery.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Locale;

/**
 * A preference holding a colour as an int. Its row shows a swatch of the colour; a click opens
 * ColorPickerDialog, and a colour picked there goes to the change listener and is stored.
 */
public class ColorPickerPreference extends Preference implements ColorListener {

	private static final float SWATCH_DP = 31f;

	private int value = Color.BLACK;
	private boolean alphaSliderEnabled = false;

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorPickerPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The default is either a colour (for example @color/...) or a "#AARRGGBB" / "#RRGGBB" text.
	 */
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		final String text = a.getString(index);
		// Text starting with "#" is parsed here. Anything else is read as an int, and an unset
		// attribute gives Color.BLACK.
		if (text != null && text.startsWith("#")) {
			return Integer.valueOf(convertToColorInt(text));
		}
		return Integer.valueOf(a.getInt(index, Color.BLACK));
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		if (restorePersistedValue) {
			// The current value, black at first, is the fallback when nothing is stored yet.
			value = getPersistedInt(value);
		} else {
			value = ((Integer) defaultValue).intValue();
			// The default is stored at once, so later reads find it.
			persistInt(value);
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		final LinearLayout widgetFrame = (LinearLayout) view.findViewById(android.R.id.widget_frame);
		// A row layout without a widget frame shows no swatch.
		if (widgetFrame == null) {
			return;
		}
		// For example, 31 dp at density 1.5 is 46.5, which rounds to 47 px.
		final int side = Math.round(SWATCH_DP * getContext().getResources().getDisplayMetrics().density);
		final ColorPickerPanelView swatch = new ColorPickerPanelView(getContext());
		swatch.setColor(value);
		// The frame is emptied first, because a rebound row would otherwise gain a second swatch.
		widgetFrame.removeAllViews();
		widgetFrame.addView(swatch, new LinearLayout.LayoutParams(side, side));
		widgetFrame.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onClick() {
		final ColorPickerDialog dialog = new ColorPickerDialog(getContext(), value);
		dialog.setListener(this);
		if (alphaSliderEnabled) {
			dialog.setAlphaVisible(true);
		}
		dialog.show();
	}

	/**
	 * Called by ColorPickerDialog with the colour picked.
	 */
	@Override
	public void onColorChanged(int color) {
		// The colour is kept, stored and redrawn only when the change listener accepts it.
		if (callChangeListener(Integer.valueOf(color))) {
			value = color;
			persistInt(color);
			notifyChanged();
		}
	}

	/**
	 * Lets the picker change the alpha as well.
	 */
	public void setAlphaSliderEnabled(boolean enabled) {
		alphaSliderEnabled = enabled;
	}

	/**
	 * @return the colour as "#AARRGGBB"
	 */
	public static String convertToARGB(int color) {
		// For example, 0xFF00FF00 gives "#FF00FF00"; a negative int is printed as its unsigned
		// 32-bit hex.
		return String.format(Locale.US, "#%08X", Integer.valueOf(color));
	}

	/**
	 * @param argb "#AARRGGBB" or "#RRGGBB", the # may be left out
	 * @return the colour as an int
	 */
	public static int convertToColorInt(String argb) {
		// Color.parseColor throws IllegalArgumentException on other lengths or non-hex text; for
		// example, "80FF0000" becomes 0x80FF0000.
		return Color.parseColor(argb.startsWith("#") ? argb : "#" + argb);
	}
}
