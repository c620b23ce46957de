/*
 * Wraps a hosted app widget so the launcher, not the widget, decides what a touch sequence means.
 * onInterceptTouchEvent records where and when a press starts. On release it fires the stored
 * long-click listener, turns a horizontal drag of more than 50 px into a page change on the shared
 * MainActivity.viewPager, or swallows a vertical drag. extractNumber is a standalone helper that
 * pulls the first run of digits out of a string.
 */
package zennotec.launcher.scifi.utils;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zennotec.launcher.scifi.MainActivity;

public class WidgetView extends AppWidgetHostView {

    Context context;

    public WidgetView(Context context) {
        super(context);
        this.context = context;
    }

    public WidgetView(Context context, int enterAnimationResId, int exitAnimationResId) {
        super(context, enterAnimationResId, exitAnimationResId);
    }

    @Override
    protected View getDefaultView() {
        return super.getDefaultView();
    }

    /**
     * Kept here instead of passed to super, so the platform's own long-press detection never fires
     * it; only the release check below calls it.
     */
    private View.OnLongClickListener longClick;

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        longClick = l;
    }

    /**
     * Press start time and position, written on ACTION_DOWN and read on the following ACTION_UP.
     */
    private long down;
    float orignalX = 0;
    float orignalY = 0;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            boolean toReturn = false;
            switch (ev.getAction()){
                case  MotionEvent.ACTION_DOWN:
                    down = System.currentTimeMillis();
                    // Stops every ancestor from intercepting the rest of this gesture, so the
                    // release still reaches this method.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    orignalX = ev.getX();
                    orignalY = ev.getY();
                    break;
                case  MotionEvent.ACTION_UP:
                    // A press held longer than 200 ms counts as a long click when the finger
                    // moved no more than 50 px, the swipe distance below.
                    if ((System.currentTimeMillis() - down) > 200 && Math.abs(ev.getX() - orignalX) <= 50 && Math.abs(ev.getY() - orignalY) <= 50){
                        longClick.onLongClick(this);
                        toReturn = true;
                    }
                    float newX = ev.getX();
                    float newY = ev.getY();
                    // Horizontal swipes over the widget switch pages
                    if ((orignalX - newX) > 50) {
                        if (MainActivity.viewPager != null) {
                            int currentPage = MainActivity.viewPager.getCurrentItem();
                            MainActivity.viewPager.setCurrentItem(currentPage + 1);
                        }
                        // Returning true intercepts the release, so the widget's own views get
                        // ACTION_CANCEL rather than a click.
                        return true;
                    } else if ((newX - orignalX) > 50) {
                        if (MainActivity.viewPager != null) {
                            int currentPage = MainActivity.viewPager.getCurrentItem();
                            MainActivity.viewPager.setCurrentItem(currentPage - 1);
                        }
                        return true;
                    } else if ((orignalY - newY) > 50) {
                        // Vertical drags past 50 px are intercepted too but change nothing.
                        return true;
                    } else if ((newY - orignalY) > 50) {
                        return true;
                    } else {
                        // A release without a drag resets the origin; toReturn is true only if the
                        // long click fired.
                        orignalX = 0;
                        orignalY = 0;
                    }
                    break;
                default:


            }
            return toReturn;
        } catch (NullPointerException ignored) {
            return false;
        }
    }

    private void searchTextView(ViewGroup layout) {

        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Getting the Child View
            View childAtPosition = layout.getChildAt(i);

            if (childAtPosition instanceof TextView) {
            } else if (childAtPosition instanceof ViewGroup) {
                searchTextView((ViewGroup) childAtPosition);
            }
        }

        String text = "";
        text = text.replace(" ", "");
        text = text.toLowerCase();

        if (text.startsWith("whatsapp")) {
            String finalNumber = extractNumber(text);
            Log.e("final_number", finalNumber + "---");
        }
    }


    /**
     * Returns the first run of consecutive digits. Null input, empty input, or input with no digit
     * gives "". Example: "ab12c34" gives "12". Character.isDigit also accepts digits from
     * non-Latin scripts.
     */
    public static String extractNumber(final String str) {
        if (str == null || str.isEmpty()) return "";
        boolean found = false;
        final StringBuilder sb = new StringBuilder();

        for (char c : str.toCharArray()){
            if (Character.isDigit(c)){
                sb.append(c);
                found = true;
            } else if (found == true){
                // If we already found a digit before and this char is not a digit, stop looping
                break;
            }
        }
        return sb.toString();
    }

}
