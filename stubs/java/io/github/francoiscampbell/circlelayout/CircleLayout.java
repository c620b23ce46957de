// Stand-in for the CircleLayout library: a ViewGroup that places its children, in child order
// starting at the top and going clockwise, evenly spaced on a circle centred in the layout.
package io.github.francoiscampbell.circlelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CircleLayout extends ViewGroup {

    public CircleLayout(Context context) {
        super(context);
    }

    /**
     * The attributes are ignored in this stub. The library reads its layout settings from them,
     * such as the radius, the angle offset, the direction and a child kept at the centre.
     */
    public CircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = 0, largest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            largest = Math.max(largest, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
            count++;
        }
        // Wanted diameter: the children side by side on the circumference, plus one child size.
        int diameter = (int) (count * largest / Math.PI) + 2 * largest;
        setMeasuredDimension(resolveSize(diameter + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(diameter + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = 0, largest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                largest = Math.max(largest, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
                count++;
            }
        }
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int height = b - t - getPaddingTop() - getPaddingBottom();
        int cx = getPaddingLeft() + width / 2;
        int cy = getPaddingTop() + height / 2;
        int radius = Math.max(0, (Math.min(width, height) - largest) / 2);
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            double angle = 2 * Math.PI * index / count - Math.PI / 2;
            int x = cx + (int) Math.round(radius * Math.cos(angle)) - child.getMeasuredWidth() / 2;
            int y = cy + (int) Math.round(radius * Math.sin(angle)) - child.getMeasuredHeight() / 2;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            index++;
        }
    }
}
