// Stand-in for the EventCalender library's CalenderEvent view: shows the current month as a
// title, a row of weekday initials and a grid of the month's days, with today marked.
package com.skyhope.eventcalenderlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class CalenderEvent extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;

    public CalenderEvent(Context context) {
        super(context);
    }

    public CalenderEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (320 * density), widthMeasureSpec);
        // A title row, a weekday row and up to six weeks, each row as tall as a cell is wide.
        int cell = (width - getPaddingLeft() - getPaddingRight()) / 7;
        setMeasuredDimension(width, resolveSize(cell * 8 + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This stub always shows the month of today's date, with no way to switch months, add
        // events to days or get a callback when a day is tapped, all of which the library's
        // CalenderEvent offers.
        Calendar today = Calendar.getInstance();
        Calendar day = (Calendar) today.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        float cellW = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
        float cellH = (getHeight() - getPaddingTop() - getPaddingBottom()) / 8f;
        float left = getPaddingLeft(), top = getPaddingTop();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Math.min(cellW, cellH) * 0.4f);

        paint.setColor(Color.WHITE);
        paint.setFakeBoldText(true);
        canvas.drawText(DateFormat.format("MMMM yyyy", today).toString(), getWidth() / 2f, top + cellH * 0.65f, paint);
        paint.setFakeBoldText(false);

        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        int firstDayOfWeek = today.getFirstDayOfWeek();
        paint.setColor(Color.LTGRAY);
        for (int i = 0; i < 7; i++) {
            String name = weekdays[(firstDayOfWeek - 1 + i) % 7 + 1];
            canvas.drawText(name.isEmpty() ? "" : name.substring(0, 1), left + cellW * (i + 0.5f), top + cellH * 1.65f, paint);
        }

        int column = (day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        int row = 0;
        int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            float cx = left + cellW * (column + 0.5f);
            float cy = top + cellH * (row + 2.5f);
            if (d == today.get(Calendar.DAY_OF_MONTH)) {
                paint.setColor(Color.parseColor("#2E7D9A"));
                canvas.drawCircle(cx, cy, Math.min(cellW, cellH) * 0.42f, paint);
            }
            paint.setColor(Color.WHITE);
            canvas.drawText(String.valueOf(d), cx, cy + paint.getTextSize() * 0.35f, paint);
            if (++column == 7) {
                column = 0;
                row++;
            }
        }
    }
}
