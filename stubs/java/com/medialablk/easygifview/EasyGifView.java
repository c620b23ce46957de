// Stand-in for the EasyGifView library: a view that plays a GIF from a raw resource in a loop,
// decoded with android.graphics.Movie and scaled to fit the view.
package com.medialablk.easygifview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class EasyGifView extends View {

    private Movie movie;
    private long start;

    public EasyGifView(Context context) {
        super(context);
    }

    public EasyGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifFromResource(int rawResId) throws IOException {
        InputStream in = getResources().openRawResource(rawResId);
        try {
            movie = Movie.decodeStream(in);
        } catch (RuntimeException | LinkageError e) {
            // A host without GIF decoding gets an empty view, as for a GIF that cannot be read.
            movie = null;
        } finally {
            in.close();
        }
        start = 0;
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = movie == null ? 0 : movie.width();
        int h = movie == null ? 0 : movie.height();
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (start == 0) {
            start = now;
        }
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - start) % duration));
        float scale = Math.min((getWidth() - getPaddingLeft() - getPaddingRight()) / (float) movie.width(),
                (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        invalidate();
    }
}
