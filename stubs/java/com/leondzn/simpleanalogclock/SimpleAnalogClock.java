// Stand-in for the SimpleAnalogClock library: a square analog clock view. It draws a face (a
// plain ring with hour marks unless another drawable is set; setFaceDrawable(null) removes it)
// and hour, minute and second hands at the time given to setTime, in their tint colours.
package com.leondzn.simpleanalogclock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class SimpleAnalogClock extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable faceDrawable;
    private boolean plainFace = true;
    private int hourTint = Color.WHITE;
    private int minuteTint = Color.WHITE;
    private int secondTint = Color.RED;
    private int hour, minute, second;

    public SimpleAnalogClock(Context context) {
        super(context);
    }

    public SimpleAnalogClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFaceDrawable(Drawable drawable) {
        faceDrawable = drawable;
        plainFace = false;
        invalidate();
    }

    public void setHourTint(int color) {
        hourTint = color;
        invalidate();
    }

    public void setMinuteTint(int color) {
        minuteTint = color;
        invalidate();
    }

    public void setTime(int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (200 * getResources().getDisplayMetrics().density);
        int width = resolveSize(wanted, widthMeasureSpec);
        int height = resolveSize(wanted, heightMeasureSpec);
        int side = Math.min(width, height);
        setMeasuredDimension(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? width : side,
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? height : side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (radius <= 0) {
            return;
        }
        if (faceDrawable != null) {
            faceDrawable.setBounds((int) (cx - radius), (int) (cy - radius), (int) (cx + radius), (int) (cy + radius));
            faceDrawable.draw(canvas);
        } else if (plainFace) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(hourTint);
            paint.setStrokeWidth(radius * 0.03f);
            canvas.drawCircle(cx, cy, radius * 0.97f, paint);
            for (int i = 0; i < 12; i++) {
                double a = Math.PI * i / 6;
                canvas.drawLine(cx + (float) Math.sin(a) * radius * 0.85f, cy - (float) Math.cos(a) * radius * 0.85f,
                        cx + (float) Math.sin(a) * radius * 0.95f, cy - (float) Math.cos(a) * radius * 0.95f, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        drawHand(canvas, cx, cy, ((hour % 12) + minute / 60f) * 30f, radius * 0.5f, radius * 0.06f, hourTint);
        drawHand(canvas, cx, cy, (minute + second / 60f) * 6f, radius * 0.75f, radius * 0.04f, minuteTint);
        drawHand(canvas, cx, cy, second * 6f, radius * 0.85f, radius * 0.02f, secondTint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(secondTint);
        canvas.drawCircle(cx, cy, radius * 0.04f, paint);
    }

    private void drawHand(Canvas canvas, float cx, float cy, float degrees, float length, float width, int color) {
        double a = Math.toRadians(degrees);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        canvas.drawLine(cx, cy, cx + (float) Math.sin(a) * length, cy - (float) Math.cos(a) * length, paint);
    }
}
