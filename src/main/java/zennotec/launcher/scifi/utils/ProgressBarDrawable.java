package zennotec.launcher.scifi.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Progress drawable made of a row of segments: the share given by the level (0..10000, set by
 * the ProgressBar) is drawn in the foreground colour, the rest in the background colour.
 */
public class ProgressBarDrawable extends Drawable {
    private final int numSegments;
    private final int foreground;
    private final int background;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF segment = new RectF();

    public ProgressBarDrawable(int numSegments, int foreground, int background) {
        this.numSegments = numSegments;
        this.foreground = foreground;
        this.background = background;
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float gap = b.width() / (numSegments * 5f);
        float width = (b.width() - gap * (numSegments - 1)) / numSegments;
        // For example, level 4500 of 10000 with 10 segments fills 4.5: four full and half of the fifth.
        float filled = getLevel() / 10000f * numSegments;
        for (int i = 0; i < numSegments; i++) {
            float left = b.left + i * (width + gap);
            segment.set(left, b.top, left + width, b.bottom);
            paint.setColor(background);
            canvas.drawRect(segment, paint);
            if (filled > i) {
                segment.right = left + width * Math.min(1f, filled - i);
                paint.setColor(foreground);
                canvas.drawRect(segment, paint);
            }
        }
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
        return PixelFormat.TRANSLUCENT;
    }
}
