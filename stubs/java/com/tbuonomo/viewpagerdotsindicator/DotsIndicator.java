// Stand-in for the DotsIndicator library: draws one dot per page of the attached ViewPager in a
// centred row; the current page's dot has the selected colour. attachTo listens for page changes.
package com.tbuonomo.viewpagerdotsindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class DotsIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private int dotsColor = Color.GRAY;
    private int selectedDotColor = Color.WHITE;
    private ViewPager viewPager;
    private int drawnCount = -1;

    /**
     * The dots only change when a page is selected, so the highlight jumps from one dot to the
     * next. The library's DotsIndicator instead widens the selected dot and animates it along with
     * the scroll offset.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            invalidate();
        }
    };

    public DotsIndicator(Context context) {
        super(context);
    }

    public DotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachTo(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(pageListener);
        requestLayout();
        invalidate();
    }

    public void setDotsColor(int color) {
        dotsColor = color;
        invalidate();
    }

    public void setSelectedDotColor(int color) {
        selectedDotColor = color;
        invalidate();
    }

    private int pageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float dot = 8 * density, space = 8 * density;
        int count = pageCount();
        drawnCount = count;
        int width = (int) (count * dot + Math.max(0, count - 1) * space) + getPaddingLeft() + getPaddingRight();
        int height = (int) (dot * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pageCount();
        if (count != drawnCount) {
            // The pager's page count changed since the last measure.
            requestLayout();
        }
        float dot = 8 * density, space = 8 * density;
        float start = (getWidth() - (count * dot + Math.max(0, count - 1) * space)) / 2f;
        float cy = getHeight() / 2f;
        int current = viewPager == null ? -1 : viewPager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? selectedDotColor : dotsColor);
            canvas.drawCircle(start + i * (dot + space) + dot / 2f, cy, dot / 2f, paint);
        }
    }
}
