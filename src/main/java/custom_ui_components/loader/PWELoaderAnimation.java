/*
 * Paints the loader's arc: draw sizes a square oval from the drawable's bounds, and each level
 * change from the ProgressBar triggers a redraw at a new start angle. The one Paint carries the
 * colour, alpha and filter.
 */
package custom_ui_components.loader;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The loader's drawing: a circular arc whose start angle follows the drawable's level, which the
 * indeterminate ProgressBar animates from 0 to 10000, so the arc turns.
 */
public class PWELoaderAnimation extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Arc length in degrees, drawn from the start angle; PWELoaderFactory passes 90 or 270.
     */
    private final float sweep;

    PWELoaderAnimation(float sweep) {
        this.sweep = sweep;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.BLUE);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        float size = Math.min(getBounds().width(), getBounds().height());
        // Stroke is a tenth of the smaller side, never under 2; bounds of 48x60 give size 48 and
        // stroke 4.8.
        float stroke = Math.max(2f, size / 10f);
        paint.setStrokeWidth(stroke);
        // Insetting by the stroke keeps the stroke's outer half inside the bounds.
        oval.set(getBounds().centerX() - size / 2 + stroke, getBounds().centerY() - size / 2 + stroke,
                getBounds().centerX() + size / 2 - stroke, getBounds().centerY() + size / 2 - stroke);
        // Level 2500 gives a start angle of 90 degrees.
        canvas.drawArc(oval, 360f * getLevel() / 10000f, sweep, false, paint);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The arc leaves the rest of the bounds transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
