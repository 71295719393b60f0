package ext.recovery.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A panel that shows one colour inside a thin grey border. Where the colour is translucent a
 * grey and white checker pattern shows through.
 */
public class ColorPickerPanelView extends View {

	private static final float BORDER_DP = 1f;
	private static final float CHECKER_DP = 5f;

	private final float density;
	private final Paint borderPaint = new Paint();
	private final Paint colorPaint = new Paint();
	private final RectF colorRect = new RectF();

	private int color = Color.BLACK;

	public ColorPickerPanelView(Context context) {
		this(context, null);
	}

	public ColorPickerPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		borderPaint.setColor(0xff6e6e6e);
	}

	/**
	 * Sets the colour shown.
	 */
	public void setColor(int newColor) {
		color = newColor;
		invalidate();
	}

	/**
	 * @return the colour shown
	 */
	public int getColor() {
		return color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// For example, at density 2 the border is 2 px and each checker square is 10 px.
		final float border = BORDER_DP * density;
		canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
		// The colour is inset by the border, so a grey frame stays around it.
		colorRect.set(border, border, getWidth() - border, getHeight() - border);
		drawChecker(canvas, colorRect, CHECKER_DP * density);
		colorPaint.setColor(color);
		canvas.drawRect(colorRect, colorPaint);
	}

	/**
	 * Fills the rectangle with grey and white squares of the given side, the backdrop of a
	 * translucent colour. ColorPickerView draws its alpha bar on it as well.
	 */
	static void drawChecker(Canvas canvas, RectF rect, float side) {
		final Paint paint = new Paint();
		// save and restore keep the clip to this call, so later drawing is not clipped.
		canvas.save();
		// Squares at the right and bottom edges may overrun the rectangle; the clip cuts them off.
		canvas.clipRect(rect);
		int row = 0;
		// side must be positive, or the loop never ends.
		for (float y = rect.top; y < rect.bottom; y += side, row++) {
			// Each row starts one colour on from the row above, which makes the checker; row 1
			// starts grey.
			int col = row;
			for (float x = rect.left; x < rect.right; x += side, col++) {
				paint.setColor((col % 2 == 0) ? Color.WHITE : 0xffcbcbcb);
				canvas.drawRect(x, y, x + side, y + side, paint);
			}
		}
		canvas.restore();
	}
}
