/*
 * Draws the picture clipped to the largest circle that fits the view, then strokes a white ring on
 * that same circle so the ring covers the picture's cut edge; the ring is 2 density-independent
 * pixels wide.
 */
package android.deliveryboy.com.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture cut to a circle inside a white ring.
 */
public class CircleImageViewBorder extends ImageView {

    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path circle = new Path();

    public CircleImageViewBorder(Context context) {
        this(context, null);
    }

    public CircleImageViewBorder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageViewBorder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(Color.WHITE);
        // Converts 2 dp to pixels: a screen density of 3 gives a 6 px stroke.
        border.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the stroke is subtracted so the outer edge of the ring stays inside the view; a
        // 100x80 view with a 6 px stroke gives cx 50, cy 40 and radius 40 - 3 = 37.
        float radius = Math.min(cx, cy) - border.getStrokeWidth() / 2;
        circle.reset();
        circle.addCircle(cx, cy, radius, Path.Direction.CW);
        // Save and restore limit the clip to the picture; if the clip stayed, the outer half of
        // the ring, which lies beyond the radius, would be cut off.
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restore();
        canvas.drawCircle(cx, cy, radius, border);
    }
}
