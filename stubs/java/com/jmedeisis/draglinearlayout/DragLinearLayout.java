// Stand-in for the DragLinearLayout library: a vertical LinearLayout whose children, once made
// draggable with setViewDraggable(child, handle), can be reordered by long-pressing the handle and
// dragging. Each time the dragged child passes a draggable neighbour the two swap places and
// OnViewSwapListener.onSwap is called with their child positions.
package com.jmedeisis.draglinearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

public class DragLinearLayout extends LinearLayout {

    public interface OnViewSwapListener {
        void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
    }

    private final Set<View> draggable = new HashSet<>();
    private OnViewSwapListener swapListener;
    private View dragged;
    private float startY;

    public DragLinearLayout(Context context) {
        super(context);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewSwapListener(OnViewSwapListener listener) {
        swapListener = listener;
    }

    public void setViewDraggable(final View child, View dragHandle) {
        draggable.add(child);
        dragHandle.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dragged = child;
                startY = Float.NaN;
                child.setAlpha(0.7f);
                child.setTranslationZ(8f);
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragged != null && (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            endDrag();
            return false;
        }
        return dragged != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragged == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (Float.isNaN(startY)) {
                    startY = ev.getY() - dragged.getTranslationY();
                }
                dragged.setTranslationY(ev.getY() - startY);
                swapIfPassed();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        return true;
    }

    private void endDrag() {
        dragged.setTranslationY(0);
        dragged.setTranslationZ(0);
        dragged.setAlpha(1f);
        dragged = null;
    }

    private void swapIfPassed() {
        // Positions are only compared once the last swap has been laid out.
        if (isLayoutRequested()) {
            return;
        }
        int position = indexOfChild(dragged);
        float centre = dragged.getTop() + dragged.getTranslationY() + dragged.getHeight() / 2f;
        int otherPosition = dragged.getTranslationY() > 0 ? position + 1 : position - 1;
        View other = getChildAt(otherPosition);
        if (other == null || !draggable.contains(other)) {
            return;
        }
        float otherCentre = other.getTop() + other.getHeight() / 2f;
        if (otherPosition > position ? centre < otherCentre : centre > otherCentre) {
            return;
        }
        // The dragged view takes the neighbour's slot: it moves by the neighbour's full height
        // with margins, so its translation shrinks by the same amount to stay under the finger.
        LayoutParams lp = (LayoutParams) other.getLayoutParams();
        float shift = other.getHeight() + lp.topMargin + lp.bottomMargin;
        if (otherPosition < position) {
            shift = -shift;
        }
        removeViewAt(otherPosition);
        addView(other, position);
        dragged.setTranslationY(dragged.getTranslationY() - shift);
        startY += shift;
        if (swapListener != null) {
            swapListener.onSwap(dragged, position, other, otherPosition);
        }
    }
}
