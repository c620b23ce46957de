/*
 * A RelativeLayout that watches touch gestures with two GestureDetectors and opens the home
 * screen's sliding panel on an upward fling. interceptDetector sees events on their way down to
 * child views, so an upward fling that starts over a child is also caught. gestureDetector handles
 * the events that reach the layout itself. A fling counts when it travels more than
 * SWIPE_MIN_DISTANCE pixels and moves faster than SWIPE_THRESHOLD_VELOCITY on that axis, and the
 * horizontal checks come first. The panel action acts through static views held by HomeFragment.
 */
package zennotec.launcher.scifi.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zennotec.launcher.scifi.HomeFragment;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import github.chenupt.dragtoplayout.DragTopLayout;

public class SwipeCatcher extends RelativeLayout {

    /**
     * These thresholds are in pixels and pixels per second and are compared against raw
     * differences, so they are not scaled for screen density.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    /**
     * Gesture detectors
     */
    GestureDetector gestureDetector;
    GestureDetector interceptDetector;

    Context context;

    /**
     * All three constructors build the same two detectors, each with its own listener instance.
     */
    public SwipeCatcher(Context context) {
        super(context);
        this.context = context;
        GestureSwipeListenerApps gestureSwipeListener = new GestureSwipeListenerApps(context);
        gestureDetector = new GestureDetector(context, gestureSwipeListener);
        InterceptGestures interceptGestures = new InterceptGestures(context);
        interceptDetector = new GestureDetector(context, interceptGestures);
    }

    public SwipeCatcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        GestureSwipeListenerApps gestureSwipeListener = new GestureSwipeListenerApps(context);
        gestureDetector = new GestureDetector(context, gestureSwipeListener);
        InterceptGestures interceptGestures = new InterceptGestures(context);
        interceptDetector = new GestureDetector(context, interceptGestures);
    }

    public SwipeCatcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        GestureSwipeListenerApps gestureSwipeListener = new GestureSwipeListenerApps(context);
        gestureDetector = new GestureDetector(context, gestureSwipeListener);
        InterceptGestures interceptGestures = new InterceptGestures(context);
        interceptDetector = new GestureDetector(context, interceptGestures);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Always returns true, so the layout claims every gesture that reaches it and keeps
        // getting its move and up events. The detector's result is not used.
        gestureDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        /*
         * Let the intercept detector watch the gesture; interception itself
         * is left to the default behaviour.
         */
        interceptDetector.onTouchEvent(motionEvent);

        return super.onInterceptTouchEvent(motionEvent);
    }


    public class InterceptGestures extends GestureDetector.SimpleOnGestureListener {

        final Context myContext;


        public InterceptGestures(Context context) {
            super();
            this.myContext = context;
        }


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // The horizontal tests come first, so a diagonal fling that passes both the horizontal
            // and vertical thresholds takes a horizontal branch and does nothing.
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                return false;
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                return false;
            } else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {

                // Example of an upward fling: from y 800 to 600 (200 > 120) at -1500 px/s. After a
                // 50 ms delay on the current thread's looper, the sliding panel expands only if
                // both the drag-top panel and the sliding panel are collapsed, and then the
                // swipe-up hint is removed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (HomeFragment.dragtoplay != null) {
                            if (HomeFragment.dragtoplay.getState() == DragTopLayout.PanelState.COLLAPSED
                                    && HomeFragment.sliding_layout != null
                                    && HomeFragment.sliding_layout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                                HomeFragment.sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                                HomeFragment.removeSwipeUpGif(context);
                            }
                        }
                    }
                }, 50);
                // onInterceptTouchEvent ignores this return value and still takes the default
                // interception result.
                return true;

            } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                // swipe down is not handled
            }
            return false;
        }
    }


    public class GestureSwipeListenerApps extends GestureDetector.SimpleOnGestureListener {

        final Context myContext;


        public GestureSwipeListenerApps(Context context) {
            super();
            this.myContext = context;
        }


        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Uses the same thresholds and branch order as InterceptGestures but takes no action.
            // Only an upward fling returns true, and onTouchEvent discards that result.
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                return false;
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                return false;
            } else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                return true;

            } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                return false;
            }
            return false;
        }
    }

    void showAllApps(){

    }

    /**
     * Sends a local broadcast with action do_stuff, carrying message under the extra named "key".
     */
    private static void sendMessageService(Context context, String message) {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("do_stuff");
        intent.putExtra("key", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
