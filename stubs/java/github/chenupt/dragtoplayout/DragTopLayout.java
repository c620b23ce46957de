// Stand-in for the DragTopLayout library: a FrameLayout with two children, a top panel (child 0)
// and the content (child 1). Opening slides the content down by the panel's height while the
// panel slides in from above; closing reverses it. The user opens it by dragging the content down
// and closes it by dragging up (only where no view under the finger can scroll that way). State
// changes and the open ratio go to the PanelListener.
package github.chenupt.dragtoplayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DragTopLayout extends FrameLayout {

    public enum PanelState {
        COLLAPSED, EXPANDED, SLIDING
    }

    public interface PanelListener {
        void onPanelStateChanged(PanelState panelState);

        void onSliding(float ratio);

        /**
         * No code in this stub ever calls onRefresh. In the library, it fires when the content is
         * pulled down past the panel by its refresh ratio.
         */
        void onRefresh();
    }

    private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private PanelState state = PanelState.COLLAPSED;
    private PanelListener listener;
    private float offset;
    private float downX, downY, dragStartOffset;
    private boolean dragging;
    private ValueAnimator animator;

    public DragTopLayout(Context context) {
        super(context);
    }

    /**
     * The attributes are only passed to FrameLayout here, so any panel settings given in XML have
     * no effect in this stub.
     */
    public DragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragTopLayout listener(PanelListener listener) {
        this.listener = listener;
        return this;
    }

    public PanelState getState() {
        return state;
    }

    public void openTopView(boolean anim) {
        moveTo(true, anim);
    }

    public void closeTopView(boolean anim) {
        moveTo(false, anim);
    }

    private int topHeight() {
        return getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (animator == null && !dragging) {
            setOffset(state == PanelState.EXPANDED ? topHeight() : 0);
        } else {
            setOffset(offset);
        }
    }

    private void setOffset(float value) {
        offset = Math.max(0, Math.min(topHeight(), value));
        if (getChildCount() > 1) {
            getChildAt(0).setTranslationY(offset - topHeight());
            getChildAt(1).setTranslationY(offset);
        }
        if (listener != null && topHeight() > 0) {
            listener.onSliding(offset / topHeight());
        }
    }

    private void setState(PanelState newState) {
        if (state != newState) {
            state = newState;
            if (listener != null) {
                listener.onPanelStateChanged(newState);
            }
        }
    }

    private void moveTo(final boolean open, boolean anim) {
        if (animator != null) {
            animator.cancel();
        }
        float target = open ? topHeight() : 0;
        if (!anim || !isLaidOut() || offset == target) {
            animator = null;
            setOffset(target);
            setState(open ? PanelState.EXPANDED : PanelState.COLLAPSED);
            return;
        }
        setState(PanelState.SLIDING);
        final ValueAnimator current = ValueAnimator.ofFloat(offset, target);
        animator = current;
        current.setDuration(300);
        current.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                if (animator == current) {
                    setOffset((Float) a.getAnimatedValue());
                    if (a.getAnimatedFraction() >= 1f) {
                        animator = null;
                        setState(open ? PanelState.EXPANDED : PanelState.COLLAPSED);
                    }
                }
            }
        });
        current.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX, dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) && animator == null
                        && ((dy > 0 && state == PanelState.COLLAPSED) || (dy < 0 && state == PanelState.EXPANDED))
                        && !canScrollUnder(this, (int) downX, (int) downY, dy > 0 ? -1 : 1)) {
                    startDrag(ev.getY());
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dy = ev.getY() - downY;
                    if (Math.abs(dy) > touchSlop && animator == null
                            && ((dy > 0 && state == PanelState.COLLAPSED) || (dy < 0 && state == PanelState.EXPANDED))) {
                        startDrag(ev.getY());
                    }
                } else {
                    setOffset(dragStartOffset + ev.getY() - downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    moveTo(offset > topHeight() / 2f, true);
                }
                return true;
        }
        return true;
    }

    private void startDrag(float y) {
        dragging = true;
        downY = y;
        dragStartOffset = offset;
        setState(PanelState.SLIDING);
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    // True when a visible view under (x, y) inside group can still scroll in the given direction.
    private static boolean canScrollUnder(ViewGroup group, int x, int y, int direction) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            float cx = x - child.getLeft() - child.getTranslationX() + group.getScrollX();
            float cy = y - child.getTop() - child.getTranslationY() + group.getScrollY();
            if (cx < 0 || cy < 0 || cx >= child.getWidth() || cy >= child.getHeight()) {
                continue;
            }
            if (child.canScrollVertically(direction)) {
                return true;
            }
            if (child instanceof ViewGroup && canScrollUnder((ViewGroup) child, (int) cx, (int) cy, direction)) {
                return true;
            }
        }
        return false;
    }
}
