package ext.recovery.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The bar above the transparency seek bar: it shows the alpha range, from fully transparent on
 * the left to opaque on the right, over a black ground like the preview's.
 */
public class AlphaBar extends View {

    private final Paint paint = new Paint();

    public AlphaBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas c) {
        // Black goes first, so the gradient's transparent left end shows black, as the preview
        // does.
        c.drawColor(Color.BLACK);
        // The shader is rebuilt on each draw, so it always spans the current width.
        paint.setShader(new LinearGradient(0, 0, getWidth(), 0, Color.argb(0, 255, 255, 255),
                Color.argb(255, 255, 255, 255), Shader.TileMode.CLAMP));
        c.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
