// Stand-in for the AlphabetIndex fast-scroll RecyclerView library: a RecyclerView that draws an
// index bar down its right edge with the sections of its adapter (when the adapter implements
// SectionIndexer). Touching or dragging on the bar scrolls the list to that section's position.
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class IndexFastScrollRecyclerView extends RecyclerView {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private final RectF bar = new RectF();
    private boolean barVisible = true;
    private float barAlpha = 0.6f;
    private float barMargin = 5 * density;
    private boolean touchingBar;

    public IndexFastScrollRecyclerView(Context context) {
        super(context);
        init();
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setIndexBarVisibility(boolean shown) {
        barVisible = shown;
        invalidate();
    }

    public void setIndexBarTransparentValue(float value) {
        barAlpha = value;
        invalidate();
    }

    public void setIndexbarMargin(float margin) {
        barMargin = margin;
        invalidate();
    }

    public void setIndexTextSize(int size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    private Object[] sections() {
        if (barVisible && getAdapter() instanceof SectionIndexer) {
            Object[] sections = ((SectionIndexer) getAdapter()).getSections();
            if (sections != null && sections.length > 0) {
                return sections;
            }
        }
        return null;
    }

    private void placeBar() {
        float width = textPaint.getTextSize() * 1.6f;
        bar.set(getWidth() - barMargin - width, barMargin, getWidth() - barMargin, getHeight() - barMargin);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = sections();
        if (sections == null) {
            return;
        }
        placeBar();
        barPaint.setColor(Color.BLACK);
        barPaint.setAlpha(Math.round(Math.max(0f, Math.min(1f, barAlpha)) * 255));
        canvas.drawRoundRect(bar, bar.width() / 2, bar.width() / 2, barPaint);
        float step = bar.height() / sections.length;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), bar.centerX(),
                    bar.top + step * (i + 0.5f) + textPaint.getTextSize() * 0.35f, textPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && sections() != null) {
            placeBar();
            if (bar.contains(e.getX(), e.getY())) {
                touchingBar = true;
                return true;
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!touchingBar) {
            return super.onTouchEvent(e);
        }
        Object[] sections = sections();
        if (sections != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
            int section = (int) ((e.getY() - bar.top) / (bar.height() / sections.length));
            section = Math.max(0, Math.min(sections.length - 1, section));
            int position = ((SectionIndexer) getAdapter()).getPositionForSection(section);
            if (getLayoutManager() instanceof LinearLayoutManager) {
                ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
            } else {
                scrollToPosition(position);
            }
        }
        if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            touchingBar = false;
        }
        return true;
    }
}
