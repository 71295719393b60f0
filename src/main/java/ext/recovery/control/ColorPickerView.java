package ext.recovery.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picks a colour by hue, saturation and value: a square whose x axis is the saturation and whose
 * y axis is the value, a vertical hue bar on its right and, when shown, an alpha bar below.
 * Every change made by touch is reported to the listener.
 */
public class ColorPickerView extends View {

	/**
	 * Sizes are in dp and are multiplied by the screen density. For example, at density 2 the
	 * square is 400 px and the hue bar is 60 px wide.
	 */
	private static final float SQUARE_DP = 200f;
	private static final float HUE_WIDTH_DP = 30f;
	private static final float ALPHA_HEIGHT_DP = 20f;
	private static final float SPACING_DP = 10f;
	private static final float TRACKER_RADIUS_DP = 5f;

	/**
	 * These values record which panel owns the current gesture. ACTION_DOWN sets it and ACTION_UP
	 * or ACTION_CANCEL clear it.
	 */
	private static final int NONE = 0;
	private static final int SQUARE = 1;
	private static final int HUE = 2;
	private static final int ALPHA = 3;

	private final float density;
	/** Room around the panels so the trackers are never cut off at the edges. */
	private final float offset;

	private final RectF squareRect = new RectF();
	private final RectF hueRect = new RectF();
	private final RectF alphaRect = new RectF();

	private final Paint shaderPaint = new Paint();
	private final Paint borderPaint = new Paint();
	private final Paint trackerPaint = new Paint();

	/**
	 * Hue runs from 0 to 360 degrees. Saturation and value run from 0 to 1, and alpha from 0 to
	 * 255.
	 */
	private float hue = 0f;
	private float sat = 0f;
	private float val = 0f;
	private int alpha = 0xff;

	private boolean alphaVisible = false;
	private int touched = NONE;

	private ColorListener listener;

	public ColorPickerView(Context context) {
		this(context, null);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		// The margin is 1.5 tracker radii. At density 2 this is 5 * 2 * 1.5 = 15 px on each side.
		offset = TRACKER_RADIUS_DP * density * 1.5f;
		borderPaint.setColor(0xff6e6e6e);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(1f * density);
		trackerPaint.setColor(0xff1c1c1c);
		trackerPaint.setStyle(Paint.Style.STROKE);
		trackerPaint.setStrokeWidth(2f * density);
		trackerPaint.setAntiAlias(true);
	}

	/**
	 * @return the room in pixels left around the panels, so the views below can line up with them
	 */
	public float getDrawingOffset() {
		return offset;
	}

	/**
	 * Sets the listener told of every colour change.
	 */
	public void setColorListener(ColorListener colorListener) {
		listener = colorListener;
	}

	/**
	 * Shows or hides the alpha bar.
	 */
	public void setAlphaSliderVisible(boolean visible) {
		if (alphaVisible != visible) {
			alphaVisible = visible;
			requestLayout();
			invalidate();
		}
	}

	/**
	 * Sets the colour, and tells the listener when callback is true.
	 */
	public void setColor(int color, boolean callback) {
		final float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		alpha = Color.alpha(color);
		hue = hsv[0];
		sat = hsv[1];
		val = hsv[2];
		// Only a redraw is needed, because the measured size does not depend on the colour.
		invalidate();
		if (callback && listener != null) {
			listener.onColorChanged(getColor());
		}
	}

	private int getColor() {
		return Color.HSVToColor(alpha, new float[] { hue, sat, val });
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The wanted size is the square, the spacing and the hue bar, plus the margin on both
		// sides. At density 1: 200 + 10 + 30 + 15 = 255 px wide, and 200 + 15 = 215 px high, or
		// 245 px with the alpha bar.
		final float width = SQUARE_DP * density + SPACING_DP * density + HUE_WIDTH_DP * density + 2 * offset;
		float height = SQUARE_DP * density + 2 * offset;
		if (alphaVisible) {
			height += SPACING_DP * density + ALPHA_HEIGHT_DP * density;
		}
		// The parent's spec may cap or fix this size. layoutPanels then shrinks the square to fit.
		setMeasuredDimension(resolveSize(Math.round(width), widthMeasureSpec),
				resolveSize(Math.round(height), heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutPanels(w, h);
	}

	/**
	 * Places the square, the hue bar and the alpha bar in the given size; the square shrinks when
	 * the view is smaller than it asked for.
	 */
	private void layoutPanels(int w, int h) {
		final float spacing = SPACING_DP * density;
		final float hueWidth = HUE_WIDTH_DP * density;
		final float alphaHeight = alphaVisible ? ALPHA_HEIGHT_DP * density + spacing : 0f;
		// The side is the smaller of the room across and the room down, and never below 0. For
		// example, w = 255 and h = 215 at density 1 give min(200, 200) = 200.
		final float side = Math.max(0f, Math.min(w - 2 * offset - spacing - hueWidth, h - 2 * offset - alphaHeight));
		squareRect.set(offset, offset, offset + side, offset + side);
		hueRect.set(squareRect.right + spacing, offset, squareRect.right + spacing + hueWidth, offset + side);
		// alphaHeight includes the spacing, so the bar is ALPHA_HEIGHT_DP tall. When the bar is
		// hidden the rect has negative height, which onDraw checks for.
		alphaRect.set(offset, squareRect.bottom + spacing, hueRect.right, squareRect.bottom + alphaHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The panels are laid out again on every draw. This catches an alpha bar toggle that
		// leaves the view size unchanged, where onSizeChanged does not run.
		layoutPanels(getWidth(), getHeight());
		// Nothing is drawn when there is no room for the square.
		if (squareRect.width() <= 0) {
			return;
		}
		// Square: white to the pure hue across, then darkened towards black going down.
		final int pureHue = Color.HSVToColor(new float[] { hue, 1f, 1f });
		shaderPaint.setShader(new LinearGradient(squareRect.left, 0, squareRect.right, 0, Color.WHITE, pureHue, Shader.TileMode.CLAMP));
		canvas.drawRect(squareRect, shaderPaint);
		// The second pass lays transparent-to-black over the first. The top row is value 1 and the
		// bottom row is value 0, which matches the tracker's (1 - val).
		shaderPaint.setShader(new LinearGradient(0, squareRect.top, 0, squareRect.bottom, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
		canvas.drawRect(squareRect, shaderPaint);
		canvas.drawRect(squareRect, borderPaint);
		canvas.drawCircle(squareRect.left + sat * squareRect.width(), squareRect.top + (1f - val) * squareRect.height(),
				TRACKER_RADIUS_DP * density, trackerPaint);

		// Hue bar: 0 at the top to 360 at the bottom.
		final int[] hues = new int[7];
		// The seven stops are 0, 60, ..., 300 and then 360 % 360 = 0, so the bar ends with the
		// same colour it starts with.
		for (int i = 0; i < hues.length; i++) {
			hues[i] = Color.HSVToColor(new float[] { (i * 60) % 360, 1f, 1f });
		}
		// Passing null positions spreads the stops evenly over the bar's height.
		shaderPaint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, hues, null, Shader.TileMode.CLAMP));
		canvas.drawRect(hueRect, shaderPaint);
		canvas.drawRect(hueRect, borderPaint);
		// Hue 180 sits exactly halfway down the bar.
		final float hueY = hueRect.top + hue / 360f * hueRect.height();
		canvas.drawRect(hueRect.left - 2 * density, hueY - 2 * density, hueRect.right + 2 * density, hueY + 2 * density, trackerPaint);

		// Alpha bar: transparent on the left to opaque on the right, over a checker pattern.
		if (alphaVisible && alphaRect.height() > 0) {
			ColorPickerPanelView.drawChecker(canvas, alphaRect, 5f * density);
			final int opaque = Color.HSVToColor(new float[] { hue, sat, val });
			// Clearing the alpha byte gives the same colour, fully transparent, at the left end.
			shaderPaint.setShader(new LinearGradient(alphaRect.left, 0, alphaRect.right, 0, opaque & 0x00ffffff, opaque, Shader.TileMode.CLAMP));
			canvas.drawRect(alphaRect, shaderPaint);
			canvas.drawRect(alphaRect, borderPaint);
			// Alpha 0 is at the left edge and 255 at the right. On a 255 px bar, alpha 128 sits
			// 128 px in.
			final float alphaX = alphaRect.left + alpha / 255f * alphaRect.width();
			canvas.drawRect(alphaX - 2 * density, alphaRect.top - 2 * density, alphaX + 2 * density, alphaRect.bottom + 2 * density, trackerPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();
		// Any other action, including secondary-pointer ones, goes to the default View handling.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The panel first touched keeps the gesture, even when the finger slides off it.
			if (contains(squareRect, x, y)) {
				touched = SQUARE;
			} else if (contains(hueRect, x, y)) {
				touched = HUE;
			} else if (alphaVisible && contains(alphaRect, x, y)) {
				touched = ALPHA;
			} else {
				touched = NONE;
			}
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancel drops the gesture without changing the colour or telling the listener.
			touched = NONE;
			return true;
		default:
			return super.onTouchEvent(event);
		}
		// A touch that began outside every panel is left to View.
		if (touched == NONE) {
			return super.onTouchEvent(event);
		}
		if (touched == SQUARE) {
			// Positions off the panel clamp to its edges, because the gesture stays with the panel
			// first touched.
			sat = fraction(x, squareRect.left, squareRect.width());
			val = 1f - fraction(y, squareRect.top, squareRect.height());
		} else if (touched == HUE) {
			hue = fraction(y, hueRect.top, hueRect.height()) * 360f;
		} else {
			alpha = Math.round(fraction(x, alphaRect.left, alphaRect.width()) * 255f);
		}
		// ACTION_UP applies the final position before releasing the gesture.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			touched = NONE;
		}
		invalidate();
		if (listener != null) {
			// The listener is told on every move, not only on release.
			listener.onColorChanged(getColor());
		}
		return true;
	}

	/** Hit test with the tracker radius as slop, so the edges are easy to grab. */
	private boolean contains(RectF rect, float x, float y) {
		// The slop equals the margin, so a touch within the drawn tracker area still hits the
		// panel.
		final float slop = offset;
		return x >= rect.left - slop && x <= rect.right + slop && y >= rect.top - slop && y <= rect.bottom + slop;
	}

	private static float fraction(float pos, float start, float length) {
		// A zero or negative length gives 0 instead of a division by zero. Otherwise the result is
		// clamped: pos 250, start 10, length 200 gives 1.2, which becomes 1.
		if (length <= 0) {
			return 0f;
		}
		return Math.max(0f, Math.min(1f, (pos - start) / length));
	}
}
