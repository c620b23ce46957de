// Stand-in for the ColorPicker library's ColorPickerView: a colour chooser drawn in one view.
// Top: a hue (across) by saturation (down) area; below it a brightness strip, an alpha strip
// (hidden by showAlpha(false)) and the colour's hex code (hidden by showHex(false)). Touching an
// area or strip changes that part of the colour; getColor returns the current ARGB colour.
package com.rarepebble.colorpicker;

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

public class ColorPickerView extends View {

    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private final float[] hsv = {0f, 0f, 1f};
    private int alpha = 255;
    private boolean showAlpha = true;
    private boolean showHex = true;
    private final RectF area = new RectF();
    private final RectF valueStrip = new RectF();
    private final RectF alphaStrip = new RectF();
    private RectF touched;

    public ColorPickerView(Context context) {
        super(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    public void setColor(int color) {
        alpha = Color.alpha(color);
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public void showAlpha(boolean show) {
        showAlpha = show;
        if (!show) {
            alpha = 255;
        }
        requestLayout();
        invalidate();
    }

    public void showHex(boolean show) {
        showHex = show;
        requestLayout();
        invalidate();
    }

    private float stripHeight() {
        return 32 * density;
    }

    private float gap() {
        return 12 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (300 * density), widthMeasureSpec);
        float areaHeight = (width - getPaddingLeft() - getPaddingRight() - 2 * gap()) * 0.75f;
        float height = getPaddingTop() + getPaddingBottom() + 2 * gap() + areaHeight + gap() + stripHeight()
                + (showAlpha ? gap() + stripHeight() : 0) + (showHex ? gap() + stripHeight() : 0);
        setMeasuredDimension(width, resolveSize((int) height, heightMeasureSpec));
    }

    private void placeRects() {
        int w = getWidth(), h = getHeight();
        float left = getPaddingLeft() + gap(), right = w - getPaddingRight() - gap();
        float top = getPaddingTop() + gap();
        float rest = stripHeight() + gap() + (showAlpha ? gap() + stripHeight() : 0) + (showHex ? gap() + stripHeight() : 0);
        area.set(left, top, right, Math.max(top + stripHeight(), h - getPaddingBottom() - gap() - rest));
        valueStrip.set(left, area.bottom + gap(), right, area.bottom + gap() + stripHeight());
        alphaStrip.set(left, valueStrip.bottom + gap(), right, valueStrip.bottom + gap() + stripHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        placeRects();
        paint.setStyle(Paint.Style.FILL);
        // Hue and saturation are picked on a rectangle here, unlike the library, which shows a
        // round hue and saturation wheel.
        paint.setShader(new LinearGradient(area.left, 0, area.right, 0, HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(area, paint);
        paint.setShader(new LinearGradient(0, area.top, 0, area.bottom, Color.TRANSPARENT, Color.WHITE, Shader.TileMode.CLAMP));
        canvas.drawRect(area, paint);

        int full = Color.HSVToColor(new float[]{hsv[0], hsv[1], 1f});
        paint.setShader(new LinearGradient(valueStrip.left, 0, valueStrip.right, 0, Color.BLACK, full, Shader.TileMode.CLAMP));
        canvas.drawRect(valueStrip, paint);
        if (showAlpha) {
            int opaque = Color.HSVToColor(hsv);
            paint.setShader(new LinearGradient(alphaStrip.left, 0, alphaStrip.right, 0, opaque & 0x00ffffff, opaque, Shader.TileMode.CLAMP));
            canvas.drawRect(alphaStrip, paint);
        }
        paint.setShader(null);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.WHITE);
        float x = area.left + hsv[0] / 360f * area.width();
        float y = area.top + (1f - hsv[1]) * area.height();
        canvas.drawCircle(x, y, 8 * density, paint);
        drawMarker(canvas, valueStrip, hsv[2]);
        if (showAlpha) {
            drawMarker(canvas, alphaStrip, alpha / 255f);
        }

        // The hex code is only drawn text and cannot be typed into, unlike the library, whose hex
        // field accepts an entered colour code.
        if (showHex) {
            float hexTop = (showAlpha ? alphaStrip.bottom : valueStrip.bottom) + gap();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getColor() | 0xff000000);
            canvas.drawRect(area.left, hexTop, area.left + stripHeight() * 2, hexTop + stripHeight(), paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(stripHeight() * 0.6f);
            String hex = showAlpha ? String.format("#%08X", getColor()) : String.format("#%06X", getColor() & 0xffffff);
            canvas.drawText(hex, area.left + stripHeight() * 2 + gap(), hexTop + stripHeight() * 0.75f, paint);
        }
    }

    private void drawMarker(Canvas canvas, RectF strip, float fraction) {
        float x = strip.left + fraction * strip.width();
        canvas.drawRect(x - 3 * density, strip.top - 2 * density, x + 3 * density, strip.bottom + 2 * density, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            placeRects();
            touched = null;
            if (area.contains(x, y)) {
                touched = area;
            } else if (valueStrip.contains(x, y)) {
                touched = valueStrip;
            } else if (showAlpha && alphaStrip.contains(x, y)) {
                touched = alphaStrip;
            }
            if (touched != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        if (touched == null) {
            return false;
        }
        float fx = Math.max(0f, Math.min(1f, (x - touched.left) / touched.width()));
        if (touched == area) {
            hsv[0] = Math.min(fx * 360f, 359.9f);
            hsv[1] = 1f - Math.max(0f, Math.min(1f, (y - area.top) / area.height()));
        } else if (touched == valueStrip) {
            hsv[2] = fx;
        } else {
            alpha = Math.round(fx * 255);
        }
        invalidate();
        return true;
    }
}
