/*
 * Hosts a home-screen page of Android app widgets inside a fragment. It reads a list of
 * "//"-separated string entries stored under homeName, creates a host view for each widget entry
 * and places it at the saved position and size. Long-pressing a widget opens an edit frame: an
 * overlay drags the widget, a corner handle resizes it and a cross removes it. Each finished edit
 * appends tokens to the entry and saves the list. The add button opens a picker of installed
 * providers and binds a new widget ID, and applyChanges restyles the buttons when a
 * LOAD_WIDGET_PAGE local broadcast arrives.
 */
package zennotec.launcher.scifi;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zennotec.launcher.scifi.utils.ArrayHelper;
import zennotec.launcher.scifi.utils.MyAccService;
import zennotec.launcher.scifi.utils.MyApplication;
import zennotec.launcher.scifi.utils.WidgetView;
import zennotec.launcher.settings.SettingsPage;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the widget list in memory as homeListArray and writes every change back through
 * ArrayHelper, so the saved list, the in-memory list and the views built by loadHome must stay
 * index-aligned for the pos values the listeners capture.
 */
public class WidgetPage extends Fragment {

    ArrayHelper arrayHelper;
    /**
     * Static, so each onCreateView overwrites these shared references with the newly inflated
     * views; applyChanges styles them through these fields.
     */
    public static TextView center_item;
    RelativeLayout prLay, bottom_lay;
    public static ImageView edit_cat_button, create_collection;
    RelativeLayout home_widget_lay;
    Context context;
    /**
     * Key under which ArrayHelper stores the entry list; widget entries start with
     * Constants.TAG_WIDGET and the app widget ID, followed by optional location and size tokens.
     */
    public static final String homeName = "home_one";
    /**
     * Display size in pixels, read in onCreateView; nearly every size, margin and padding below is
     * a percentage of one of these, so they must be set before loadHome or applyChanges run.
     */
    int screenWidth, screenHeight;
    String iconPackName = "";
    /**
     * Working copy of the saved entry list; indexes into it are the pos values captured by each
     * widget's listeners.
     */
    ArrayList<String> homeListArray = new ArrayList<>();
    Typeface typeface;
    Handler handler;
    /**
     * Does nothing when run; it is posted five seconds after the view is built, and a press on a
     * widget's edit overlay removes any pending post.
     */
    final Runnable runnable = new Runnable() {
        @Override
        public void run() {

        }
    };

    /**
     * The context stored here is the one onCreate uses to register the receiver, so it must be set
     * first, which the fragment lifecycle's attach-before-create order provides.
     */
    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        context = ctx;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime rather than the view's, and removed in
        // onDestroy through the same context.
        LocalBroadcastManager.getInstance(context).registerReceiver(reload_page, new IntentFilter("LOAD_WIDGET_PAGE"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(reload_page);
    }

    /**
     * Re-applies theme colours and button shapes whenever a local broadcast with action
     * LOAD_WIDGET_PAGE is sent.
     */
    private BroadcastReceiver reload_page = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            applyChanges();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The widget_page layout must contain every ID looked up below; findViewById returns null
        // for a missing one, and the later setLayoutParams calls would then throw.
        View v = inflater.inflate(R.layout.widget_page, container, false);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        arrayHelper = new ArrayHelper(context);

        iconPackName = Constants.getIconPackStr(context);

        home_widget_lay = v.findViewById(R.id.home_widget_lay);
        edit_cat_button = v.findViewById(R.id.edit_cat_button);
        create_collection = v.findViewById(R.id.add_image);
        bottom_lay = v.findViewById(R.id.bottom_lay);
        center_item = v.findViewById(R.id.center_item);
        prLay = v.findViewById(R.id.prLay);

        // Created on the main thread during view creation, so its posts run there.
        handler = new Handler();
        handler.postDelayed(runnable, 5000);

        //bottom lay
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The bottom bar is pinned to the bottom with a margin of 2% of the height, for example 48
        // px on a 2400 px screen.
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl.setMargins(0, 0, 0, screenHeight * 2 / 100);
        bottom_lay.setLayoutParams(rl);

        // The thin centre line is 60% of the width by width/200, for example 648 by 5 px on a 1080
        // px screen; the two buttons are anchored to its start and end.
        RelativeLayout.LayoutParams rl_center_item = new RelativeLayout.LayoutParams(screenWidth * 60 / 100, screenWidth / 200);
        rl_center_item.addRule(RelativeLayout.CENTER_IN_PARENT);
        center_item.setLayoutParams(rl_center_item);

        // The edit button is a square of 14% of the width (151 px at 1080), placed before the
        // centre line with a 5% start margin; the add button below mirrors it on the other side.
        RelativeLayout.LayoutParams rl_edit_cat_button = new RelativeLayout.LayoutParams(screenWidth * 14 / 100, screenWidth * 14 / 100);
        rl_edit_cat_button.addRule(RelativeLayout.CENTER_VERTICAL);
        rl_edit_cat_button.addRule(RelativeLayout.START_OF, center_item.getId());
        rl_edit_cat_button.setMargins(screenWidth * 5 / 100, 0, 0, 0);
        edit_cat_button.setLayoutParams(rl_edit_cat_button);

        RelativeLayout.LayoutParams rl_add_button = new RelativeLayout.LayoutParams(screenWidth * 14 / 100, screenWidth * 14 / 100);
        rl_add_button.addRule(RelativeLayout.END_OF, center_item.getId());
        rl_add_button.addRule(RelativeLayout.CENTER_VERTICAL);
        rl_add_button.setMargins(0, 0, screenWidth * 5 / 100, 0);
        create_collection.setLayoutParams(rl_add_button);


        // Padding shrinks the glyphs inside the 14% squares. The edit button gets 4% per side and
        // the add button 3%, leaving 6% and 8% of the width for the glyph.
        edit_cat_button.setPadding(4 * screenWidth / 100, 4 * screenWidth / 100, 4 * screenWidth / 100, 4 * screenWidth / 100);
        create_collection.setPadding(3 * screenWidth / 100, 3 * screenWidth / 100, 3 * screenWidth / 100, 3 * screenWidth / 100);

        edit_cat_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A click on the edit button only plays the click sound.
                Constants.playSound(context, R.raw.zap_click, 0.06f);

            }
        });

        create_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The ad flow starts at once, before the press animation ends, and runs alongside
                // the picker opening below.
                if (getActivity() != null)
                    loadAd(getActivity());

                // Shrinks the button to 70% on both axes over 100 ms. The end action restores the
                // scale and then decides whether the picker may open.
                create_collection.animate().scaleX(0.7f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        create_collection.animate().scaleX(1);
                        create_collection.animate().scaleY(1);
                        Constants.playSound(context, R.raw.zap_click, 0.06f);

                        // Purchasers reach the picker on every press. Others reach it only while
                        // the list holds at most one entry of any type, so a second widget can be
                        // added but not a third.
                        if (Constants.isItemPurchased(context)) {
                            loadAllWidgets();
                        } else {
                            if (homeListArray.size() <= 1) {
                                loadAllWidgets();
                            }
                        }

                    }
                }).setDuration(100);
                create_collection.animate().scaleY(0.7f).setDuration(100);
            }
        });

        // loadHome builds the widgets before applyChanges styles the buttons; both rely on the
        // views and sizes set above.
        loadHome();
        applyChanges();

        GestureSwipeListenerApps myGestureListener = new GestureSwipeListenerApps(context);
        final GestureDetector myGestureDetector = new GestureDetector(context, myGestureListener);

        // Returning true claims the whole touch sequence, so the detector sees the follow-up
        // events it needs for taps, double taps and long presses on empty page space.
        home_widget_lay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                myGestureDetector.onTouchEvent(motionEvent);
                return true;
            }
        });


        return v;
    }

    //gesture detector swipe
    public class GestureSwipeListenerApps extends GestureDetector.SimpleOnGestureListener {

        final Context myContext;


        public GestureSwipeListenerApps(Context context) {
            myContext = context;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // The default onDown returns false, but the detector still receives later events
            // because the touch listener returns true regardless.
            return super.onDown(e);
        }

        /**
         * Fires only after the double-tap window passes, so a double tap locks without also
         * closing the edit frame.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent downEvent) {
            WidgetPage.removeResizerVIew();
            return super.onSingleTapConfirmed(downEvent);
        }

        /**
         * A double tap on empty page space requests the screen lock through lock().
         */
        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            lock();
            return super.onDoubleTap(motionEvent);
        }


        /**
         * Flings are ignored; the detector's return value is not used by the touch listener
         * anyway.
         */
        @Override
        public boolean onFling(MotionEvent downEvent, MotionEvent currentEvent,
                               float velocityX, float velocityY) {
            return false;
        }


        /**
         * A long press on empty space opens SettingsPage through the fragment's startActivity.
         */
        @Override
        public void onLongPress(MotionEvent e) {

            Intent i = new Intent(context, SettingsPage.class);
            startActivity(i);
            super.onLongPress(e);
        }

    }

    /**
     * Sends the lock request only when MyAccService is enabled as an accessibility service.
     * Otherwise it shows the accessibility dialog, or nothing at all if the fragment has no
     * activity.
     */
    private void lock() {
        if (Constants.isAccessibilityServiceEnabled(context, MyAccService.class)) {
            sendMessageService(context, "lock");
        } else if (getActivity() != null) {
            Constants.showAccessibilityDialog(getActivity());
        }
    }

    /**
     * Sends a local, in-process broadcast with action do_stuff and the message under the extra
     * named key. Only receivers registered with LocalBroadcastManager for that action get it.
     */
    private static void sendMessageService(Context context, String message) {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("do_stuff");
        intent.putExtra("key", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Rebuilds the page from storage: it reloads the entry list, drops every widget view and
     * recreates one per widget entry. Entries whose first token is not the widget tag keep their
     * index but get no view, so pos values stay aligned with homeListArray.
     */
    void loadHome() {
        typeface = Constants.getTypeface(context);

        // Reloaded from storage each time, so edits must be saved before loadHome is called, as
        // every caller here does.
        homeListArray = arrayHelper.getArray(homeName);

        home_widget_lay.removeAllViews();


        for (int i = 0; i < homeListArray.size(); i++) {
            // Entries look like the tag, then the ID, then optional LOC_X_, LOC_Y_, SIZE_X_ and
            // SIZE_Y_ tokens. tokens[1] must parse as an int, or parseInt throws.
            String[] tokens = homeListArray.get(i).split("//");


            if (tokens[0].equalsIgnoreCase(Constants.TAG_WIDGET)) {
                int appwidgetID = Integer.parseInt(tokens[1]);
                addWidgetToHome(appwidgetID, i);

            }
        }
    }

    /**
     * Creates the host view for one bound widget ID, wraps it in a container that also takes long
     * presses, and places the container using the tokens of entry pos. Nothing is added when the
     * shared widget manager or host is not set up.
     */
    private void addWidgetToHome(int appwidgetID, int pos) {
        if (MyApplication.mAppWidgetManager == null || MyApplication.mAppWidgetHost == null) return;

        Log.d("appWidgetId", "addWidgetToHome: " + appwidgetID);

        //getting widget info
        final AppWidgetProviderInfo appWidget = MyApplication.mAppWidgetManager.getAppWidgetInfo(appwidgetID);
        // The result of createView is cast to WidgetView, so the shared host must produce views of
        // that type.
        final WidgetView mAppWidgetHostView = (WidgetView) MyApplication.mAppWidgetHost.createView(context.getApplicationContext(), appwidgetID, appWidget);
        mAppWidgetHostView.setAppWidget(appwidgetID, appWidget);

        // widget view holder for gesture
        final RelativeLayout widgetContainer = new RelativeLayout(context);
        // The initial size of 50% of the width by 20% of the height is replaced further down by
        // the stored or default size.
        RelativeLayout.LayoutParams rl_services = new RelativeLayout.LayoutParams(50 * screenWidth / 100, 20 * screenHeight / 100);
        widgetContainer.setLayoutParams(rl_services);


        widgetContainer.addView(mAppWidgetHostView);

        //loading home
        home_widget_lay.addView(widgetContainer);
        // Set after the host view joins the container, so the widget fills the container at
        // whatever size the container later takes.
        mAppWidgetHostView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Both the host view and its container open the edit frame on a long press, so a press
        // caught by either one reaches resizerShow with the same position and ID.
        mAppWidgetHostView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                resizerShow(widgetContainer, mAppWidgetHostView, pos, appwidgetID);

                return true;
            }
        });

        // widget touch handler
        widgetContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                resizerShow(widgetContainer, mAppWidgetHostView, pos, appwidgetID);

                return true;
            }
        });

        // Defaults for an entry without tokens: x at half the screen width, y at 0, and a box of
        // 50% by 30% of the width, for example 540 by 324 px at 1080 px wide.
        float x = 0, y = 0;
        int widthW = 50 * screenWidth / 100, heightW = 30 * screenWidth / 100;
        String entry = homeListArray.get(pos);
        String[] tokens = entry.split("//");

        x = 50 * screenWidth / 100;
        // Tokens are read in order and later ones overwrite earlier ones, which matters because
        // each drag or resize appends tokens rather than replacing them. For
        // tag//7//LOC_X_100.0//LOC_X_300.0 the widget lands at x 300.
        for (int i = 0; i < tokens.length; i++) {
            String token = tokens[i];


            if (token.startsWith("LOC_X_")) {
                // Locations are saved from getX and getY as float text such as 120.5, hence
                // parseFloat; sizes come from getWidth and getHeight and parse as ints.
                x = Float.parseFloat(token.replace("LOC_X_", ""));

            } else if (token.startsWith("LOC_Y_")) {
                y = Float.parseFloat(token.replace("LOC_Y_", ""));
            } else if (token.startsWith("SIZE_X_")) {
                widthW = Integer.parseInt(token.replace("SIZE_X_", ""));
            } else if (token.startsWith("SIZE_Y_")) {
                heightW = Integer.parseInt(token.replace("SIZE_Y_", ""));
            }
        }

        // The container has no placement rules, so it is laid out at the parent's top-left and
        // these values act as coordinates within home_widget_lay.
        widgetContainer.setX(x);
        widgetContainer.setY(y);
        widgetContainer.setLayoutParams(new RelativeLayout.LayoutParams(widthW, heightW));


    }


    /**
     * Undoes whatever resizerShow last recorded in the static Constants fields: it clears the
     * container background and detaches the overlay and the handle. The flag makes a second call,
     * or a call with no frame open, do nothing.
     */
    public static void removeResizerVIew() {


        if (Constants.WIDGET_LONG_CLICK) {
            Constants.WIDGET_LONG_CLICK = false;

            // Transparent clears any background on the container.
            Constants.WIDGET_LONG_CLICK_LAY.setBackgroundColor(Color.TRANSPARENT);
            Constants.WIDGET_LONG_CLICK_LAY.removeView(Constants.REMOVEVIEW);
            Constants.WIDGET_LONG_CLICK_LAY.removeView(Constants.REMOVEVIEW2);

        }
    }

    /**
     * Offset between the resize handle's position and the finger's raw screen position at
     * ACTION_DOWN. Each move adds it back so the handle keeps its grip point instead of jumping
     * under the finger.
     */
    float dXResize = 0, dYResize = 0;


    /**
     * Opens the edit frame on one widget container: a translucent overlay that drags it, a
     * bottom-end handle that resizes it and a top-end cross that deletes it. Any open frame is
     * closed first because the static fields track one frame at a time.
     */
    void resizerShow(RelativeLayout layout, WidgetView view, int pos, int appwidgetID) {

        int s_width = getResources().getDisplayMetrics().widthPixels;
        int s_height = getResources().getDisplayMetrics().heightPixels;

        removeResizerVIew();

        // A quick pulse, scaling to 90% over 200 ms and back to full size, as feedback for the
        // long press.
        view.animate().scaleX(0.9f).setDuration(200);
        view.animate().withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f);
                view.animate().scaleY(1f);
            }
        }).scaleY(0.9f).setDuration(200);

        ImageView resizeButton = new ImageView(context);
        // The handle is a square of 10% of the width pinned to the container's bottom-end corner,
        // so its position plus its size gives the container's new extent.
        RelativeLayout.LayoutParams rl_resizeButton = new RelativeLayout.LayoutParams(screenWidth * 10 / 100, screenWidth * 10 / 100);
        rl_resizeButton.addRule(RelativeLayout.ALIGN_PARENT_END);
        rl_resizeButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        resizeButton.setLayoutParams(rl_resizeButton);
        resizeButton.setImageResource(R.drawable.ic_widget_resize);
        resizeButton.setPadding(screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100);

        resizeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stops the pager from taking over the gesture while the handle is
                        // dragged; the claim is released again on UP or CANCEL.
                        MainActivity.viewPager.requestDisallowInterceptTouchEvent(true);
                        dXResize = v.getX() - event.getRawX();
                        dYResize = v.getY() - event.getRawY();

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Converts raw screen coordinates into the handle's own parent coordinates
                        // by adding the grip offset taken at ACTION_DOWN.
                        float x = event.getRawX() + dXResize;
                        float y = event.getRawY() + dYResize;

                        // Moves below a minimum size are ignored: the handle must stay beyond 12%
                        // of the width and 5% of the height, for example 129 and 120 px on a 1080
                        // by 2400 screen.
                        if (x > (12 * s_width / 100) && y > (5 * s_height / 100)) {
                            v.animate().x(x).y(y).setDuration(0).start();
                            // The new size is the handle's top-left plus its 10%-of-width size on
                            // both axes. With the handle at 400, 300 on a 1080 px screen, the
                            // container becomes 508 by 408.
                            int xVal = (int) (event.getRawX() + dXResize) + (s_width * 10 / 100);
                            int yVal = (int) (event.getRawY() + dYResize) + (s_width * 10 / 100);
                            layout.setLayoutParams(new RelativeLayout.LayoutParams(xVal, yVal));

                        }

                        break;
                    case MotionEvent.ACTION_CANCEL:
                        MainActivity.viewPager.requestDisallowInterceptTouchEvent(false);
                        break;
                    // Appends the measured size tokens to the entry and saves them; loadHome later
                    // uses the last SIZE_X_ and SIZE_Y_ tokens it finds.
                    case MotionEvent.ACTION_UP:
                        MainActivity.viewPager.requestDisallowInterceptTouchEvent(false);

                        String entry = homeListArray.get(pos);

                        entry += "//SIZE_X_" + layout.getWidth();
                        entry += "//SIZE_Y_" + layout.getHeight();

                        homeListArray.set(pos, entry);
                        arrayHelper.saveArray(homeName, homeListArray);
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });

        // The overlay fills the container, sits beneath the handle added after it, and moves the
        // whole container when dragged.
        RelativeLayout overlay = new RelativeLayout(context);
        RelativeLayout.LayoutParams rl_resize = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        overlay.setLayoutParams(rl_resize);

        overlay.setOnTouchListener(new View.OnTouchListener() {
            private float x1, y1, dx, dy, x2, y2, initialX, initialY, initialTouchX, initialTouchY;
            private long startClickTime;
            private final int MAX_CLICK_DURATION = 300;
            private final int MAX_CLICK_DISTANCE = 5;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    // Records the container's start position and the finger's raw start point;
                    // each move is computed from these, so the container follows the finger's
                    // total travel.
                    case MotionEvent.ACTION_DOWN:
                        MainActivity.viewPager.requestDisallowInterceptTouchEvent(true);
                        layout.clearAnimation();
                        layout.setAlpha(1);

                        // Cancels the pending runnable post as soon as a widget's overlay is
                        // pressed.
                        if (handler != null) {
                            handler.removeCallbacks(runnable);
                        }

                        initialX = layout.getX();
                        initialY = layout.getY();

                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();

                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        x1 = event.getX();
                        y1 = event.getY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Calculate the amount the view has been moved
                        int deltaX = (int) (event.getRawX() - initialTouchX);
                        int deltaY = (int) (event.getRawY() - initialTouchY);

                        // Calculate the new position
                        float newX = initialX + deltaX;
                        float newY = initialY + deltaY;

                        // Ensure the new position is within the bounds of the screen
                        if (newX > 0 && newX < s_width - layout.getWidth()) {
                            layout.setX(newX);
                        }

                        if (newY > 0 && newY < s_height - layout.getHeight()) {
                            layout.setY(newY);
                        }

                        return true;
                    // CANCEL releases the pager and then reaches return false, saving nothing.
                    case MotionEvent.ACTION_CANCEL:
                        MainActivity.viewPager.requestDisallowInterceptTouchEvent(false);
                        break;
                    // On release the current container position is appended to the entry and
                    // saved, even when the finger did not move.
                    case MotionEvent.ACTION_UP:

                        x2 = event.getX();
                        y2 = event.getY();

                        dx = x2 - x1;
                        dy = y2 - y1;

                        MainActivity.viewPager.requestDisallowInterceptTouchEvent(false);

                        float xLoc = layout.getX();
                        float yLoc = layout.getY();
                        String entry = homeListArray.get(pos);

                        entry += "//LOC_X_" + xLoc;
                        entry += "//LOC_Y_" + yLoc;


                        homeListArray.set(pos, entry);
                        arrayHelper.saveArray(homeName, homeListArray);

                        return true;
                }
                return false;
            }

        });

        // The cross sits at the top-end corner, since it has no bottom rule, as a square of 10% of
        // the width drawn inside the overlay.
        ImageView itemRemove = new ImageView(context);
        RelativeLayout.LayoutParams rl_itemRemove = new RelativeLayout.LayoutParams(screenWidth * 10 / 100, screenWidth * 10 / 100);
        rl_itemRemove.addRule(RelativeLayout.ALIGN_PARENT_END);
        itemRemove.setLayoutParams(rl_itemRemove);
        itemRemove.setImageResource(R.drawable.cross_icon_2);
        itemRemove.setPadding(screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100, screenWidth * 2 / 100);
        overlay.addView(itemRemove);
        // Deleting removes the entry at pos, saves the list, releases the widget ID from the host
        // and rebuilds the page, so every remaining widget gets fresh positions. Nothing happens
        // when the shared host is not set.
        itemRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyApplication.mAppWidgetHost != null) {

                    itemRemove.setVisibility(View.GONE);

                    homeListArray.remove(pos);
                    arrayHelper.saveArray(homeName, homeListArray);
                    MyApplication.mAppWidgetHost.deleteAppWidgetId(appwidgetID);
                    home_widget_lay.removeView(layout);

                    loadHome();
                }

            }
        });

        // The order of adding decides stacking: the overlay goes first, then the handle on top, so
        // the handle receives touches before the overlay.
        layout.addView(overlay);
        layout.addView(resizeButton);

        // The frame's look is a translucent black fill with a light stroke width/200 pixels wide,
        // for example 5 px at 1080.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor("#50000000"));
        shape.setStroke(s_width / 200, Color.parseColor("#fbfbfb"));
        overlay.setBackground(shape);


        // Recorded so removeResizerVIew, called from a confirmed single tap or the next long
        // press, can find and detach this frame.
        Constants.WIDGET_LONG_CLICK = true;
        Constants.WIDGET_LONG_CLICK_LAY = layout;
        Constants.REMOVEVIEW = resizeButton;
        Constants.REMOVEVIEW2 = overlay;

    }

    /**
     * Shows every installed widget provider in the picker, and returns quietly when the shared
     * manager is not set.
     */
    void loadAllWidgets() {
        if (MyApplication.mAppWidgetManager == null) return;

        List<AppWidgetProviderInfo> infos = MyApplication.mAppWidgetManager.getInstalledProviders();


        showDialog(infos);

    }

    /**
     * Builds the picker dialog with one row per provider: a preview, an icon, a label and a
     * divider. Tapping a row allocates a widget ID and binds it directly when permitted; otherwise
     * it asks the system to bind it and finishes in onActivityResult.
     */
    void showDialog(List<AppWidgetProviderInfo> infos) {

        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.load_widgets_container);

        LinearLayout dialogParent = dialog.findViewById(R.id.main_container);
        TextView widgetText = dialog.findViewById(R.id.widgetText);


        widgetText.setTypeface(Constants.getTypeface(context));

        // Shown before the rows are added, and shown again at the end when the activity is still
        // running.
        dialog.show();


        LinearLayout maha_main = dialog.findViewById(R.id.maha_main);
        maha_main.setBackground(Constants.getBackGradient(context, true));


        dialogParent.setOrientation(LinearLayout.VERTICAL);
        // sorted by label descending, then reversed below
        try {
            // If loading a label or comparing throws, the exception is swallowed and the reverse
            // below still runs on whatever order the list then has.
            Collections.sort(infos, new Comparator<AppWidgetProviderInfo>() {
                @Override
                public int compare(AppWidgetProviderInfo p1, AppWidgetProviderInfo p2) {
                    return p2.loadLabel(context.getPackageManager()).compareToIgnoreCase(p1.loadLabel(context.getPackageManager()));
                }
            });
        } catch (Exception e) {
        }

        Collections.reverse(infos);

        Typeface typeface1 = Constants.getTypeface(context);

        for (int i = 0; i < infos.size(); i++) {

            AppWidgetProviderInfo info = infos.get(i);

            // The icon, loaded at medium density, stands in for the preview when the provider has
            // no preview image.
            Drawable image = info.loadPreviewImage(context, 0);
            String name = info.loadLabel(context.getPackageManager());
            Drawable icon = info.loadIcon(context, DisplayMetrics.DENSITY_MEDIUM);

            RelativeLayout textContainer = new RelativeLayout(context);
            // Each row is 80% of the width. The preview, 70% of the width by 15% of the height, is
            // centred with a top margin of 15% of the width, which leaves room above it for the
            // icon and label.
            RelativeLayout.LayoutParams rl_textContainer = new RelativeLayout.LayoutParams(80 * screenWidth / 100, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textContainer.setLayoutParams(rl_textContainer);

            ImageView widgetIcon = new ImageView(context);
            RelativeLayout.LayoutParams rl_widgetIcon = new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenWidth * 12 / 100);
            rl_widgetIcon.setMargins(3 * screenWidth / 100, 3 * screenWidth / 100, 3 * screenWidth / 100, 3 * screenWidth / 100);
            widgetIcon.setLayoutParams(rl_widgetIcon);
            // The icon is a 12% square with 3% margins; its padding of 3 * width / 300 equals
            // width/100 on each side.
            widgetIcon.setPadding(3 * screenWidth / 300, 3 * screenWidth / 300, 3 * screenWidth / 300, 3 * screenWidth / 300);

            widgetIcon.setImageDrawable(icon);

            TextView widgetTitle = new TextView(context);
            RelativeLayout.LayoutParams rl_widgetTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The title starts 18% from the left, past the icon's 3% margin and 12% width, so it
            // sits beside the icon.
            rl_widgetTitle.setMargins(18 * screenWidth / 100, 7 * screenWidth / 100, 0, 0);
            widgetTitle.setLayoutParams(rl_widgetTitle);
            widgetTitle.setText(name);
            widgetTitle.setTypeface(Constants.getTypeface(context));
            widgetTitle.setTextColor(Color.WHITE);

            ImageView widgetPreview = new ImageView(context);
            // A generated ID lets the divider be placed BELOW the preview.
            widgetPreview.setId(View.generateViewId());
            RelativeLayout.LayoutParams rl_widgetPreview = new RelativeLayout.LayoutParams(70 * screenWidth / 100, 15 * screenHeight / 100);
            rl_widgetPreview.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rl_widgetPreview.setMargins(0, 15 * screenWidth / 100, 0, 2 * screenWidth / 100);
            widgetPreview.setLayoutParams(rl_widgetPreview);
            widgetPreview.setImageDrawable(image);

            if (image == null) {
                widgetPreview.setImageDrawable(icon);
                widgetPreview.setPadding(3 * screenWidth / 100, 3 * screenWidth / 100, 3 * screenWidth / 100, 3 * screenWidth / 100);
            }

            View view = new View(context);
            RelativeLayout.LayoutParams rl_divider = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenWidth / 200);
            rl_divider.setMargins(2 * screenWidth / 100, 0, 2 * screenWidth / 100, 0);
            rl_divider.addRule(RelativeLayout.BELOW, widgetPreview.getId());
            view.setLayoutParams(rl_divider);
            view.setBackgroundColor(Color.parseColor("#99fbfbfb"));

            textContainer.addView(widgetPreview);
            textContainer.addView(widgetIcon);
            textContainer.addView(widgetTitle);
            textContainer.addView(view);
            dialogParent.addView(textContainer);


            // Index captured for the click; it points into the same sorted list the rows were
            // built from.
            final int finalI = i;
            textContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Needs both shared objects; with either one unset, the tap is ignored.
                    if (MyApplication.mAppWidgetHost != null && MyApplication.mAppWidgetManager != null) {
                        AppWidgetProviderInfo info = infos.get(finalI);

                        // pick up host widget ID
                        final int appWidgetId = MyApplication.mAppWidgetHost.allocateAppWidgetId();

                        //if this is not allowed show AppWidgetManager.ACTION_APPWIDGET_BIND
                        if (MyApplication.mAppWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, info.provider)) {
                            // Binding was granted without asking the user, so the entry is stored,
                            // the page is rebuilt and the picker closes.
                            createWidget(appWidgetId);

                            dialog.dismiss();
                        } else {
                            //when this is not allowed show appwidget dialog
                            Toast.makeText(context, "widget configure", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
                            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, info.provider);
                            // The picker stays open while the system bind screen is shown; the
                            // request code routes the outcome to onActivityResult.
                            startActivityForResult(intent, WIDGET_SELECTOR_REQUEST_CODE);
                        }

                    }
                }
            });

        }

        if (getActivity() != null && !getActivity().isFinishing())
            dialog.show();
        // Widens the dialog to 90% of the screen width, with the height following the content.
        if (dialog.getWindow() != null)
            dialog.getWindow().setLayout(screenWidth * 90 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Request code that onActivityResult matches to recognise the result of the bind request.
     */
    int WIDGET_SELECTOR_REQUEST_CODE = 2019;

    /**
     * Appends a fresh entry holding just the tag and the ID, read from storage rather than from
     * homeListArray, then rebuilds the page. With no location or size tokens, the new widget takes
     * loadHome's default spot and size.
     */
    void createWidget(int appwidgetID) {
        ArrayList<String> storedList = arrayHelper.getArray(homeName);

        String widgetInfo = Constants.TAG_WIDGET + "//" + appwidgetID;

        storedList.add(widgetInfo);
        arrayHelper.saveArray(homeName, storedList);

        loadHome();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the bind request's result is handled here; every other code goes straight to the
        // superclass.
        if (requestCode == WIDGET_SELECTOR_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                //widget info from intent data/extras
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // A missing ID extra becomes -1 before createWidget stores it.
                    int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                    createWidget(appWidgetId);
                }
            } else {
                // A declined bind frees the id allocated for it.
                if (data != null && data.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID))
                    MyApplication.mAppWidgetHost.deleteAppWidgetId(data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
                // Shown for any result other than OK, whether or not an ID came back.
                Toast.makeText(context, "not given", Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Styles the add and edit buttons and the centre line from the theme settings in three layers:
     * classic mode, otherwise a tint from the user's two colours, and then the minimal theme,
     * which overrides both when active.
     */
    void applyChanges() {
        Typeface appTypeface1 = Constants.getTypeface(context);

        int color1 = Constants.getColor1(context);
        int color2 = Constants.getColor2(context);

        // Classic mode forces both colours to white; the branch below then draws its own oval.
        if (Constants.isClassic(context)) {
            color1 = Color.WHITE;
            color2 = Color.WHITE;
        }

        create_collection.setImageResource(R.drawable.ic_baseline_add_24);
        edit_cat_button.setImageResource(R.drawable.ic_widget_resize);
        edit_cat_button.setVisibility(View.VISIBLE);
        create_collection.setBackgroundResource(R.drawable.dock_settings);
        create_collection.setImageResource(R.drawable.ic_baseline_add_24);
        // In classic mode both buttons share one oval shape, white or grey in monochrome, with
        // glyphs tinted near-black by MULTIPLY and the centre line made transparent.
        if (Constants.isClassic(context)) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.WHITE);
            shape.setShape(GradientDrawable.OVAL);
            if (Constants.isMonoChrome(context))
                shape.setColor(Color.parseColor("#b5b3b3"));

            create_collection.setBackground(shape);
            edit_cat_button.setBackground(shape);

            create_collection.getDrawable().setColorFilter(Color.parseColor("#111111"), PorterDuff.Mode.MULTIPLY);
            edit_cat_button.getDrawable().setColorFilter(Color.parseColor("#111111"), PorterDuff.Mode.MULTIPLY);
            center_item.setBackgroundColor(Color.TRANSPARENT);
        } else {
            // Outside classic mode the dock background is multiplied by colour one, the glyphs by
            // colour two, and the centre line takes colour two.
            create_collection.setBackgroundResource(R.drawable.dock_settings);
            edit_cat_button.setBackgroundResource(R.drawable.dock_settings);
            create_collection.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
            edit_cat_button.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);

            create_collection.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
            edit_cat_button.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);

            center_item.setBackgroundColor(color2);
        }

        // The minimal theme replaces the backgrounds with a dark or light oval and a contrasting
        // glyph tint. It also shrinks both buttons to 12% of the width, for example 129 px at
        // 1080, keeping the same anchors, margins and padding.
        if (Constants.neoTheme(context).equalsIgnoreCase("theme_minimal")) {
            GradientDrawable shape = new GradientDrawable();
            if (Constants.neoThemeMinimalBlack(context)) {
                shape.setColor(Color.parseColor("#333333"));
                create_collection.getDrawable().setColorFilter(Color.parseColor("#dbdbdb"), PorterDuff.Mode.MULTIPLY);
                edit_cat_button.getDrawable().setColorFilter(Color.parseColor("#dbdbdb"), PorterDuff.Mode.MULTIPLY);
            } else {
                shape.setColor(Color.parseColor("#d9d9d9"));
                create_collection.getDrawable().setColorFilter(Color.parseColor("#222222"), PorterDuff.Mode.MULTIPLY);
                edit_cat_button.getDrawable().setColorFilter(Color.parseColor("#222222"), PorterDuff.Mode.MULTIPLY);
            }
            shape.setShape(GradientDrawable.OVAL);
            create_collection.setBackground(shape);
            edit_cat_button.setBackground(shape);
            center_item.setBackgroundColor(Color.TRANSPARENT);

            RelativeLayout.LayoutParams rl_add_button = new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenWidth * 12 / 100);
            rl_add_button.addRule(RelativeLayout.END_OF, center_item.getId());
            rl_add_button.addRule(RelativeLayout.CENTER_VERTICAL);
            rl_add_button.setMargins(0, 0, screenWidth * 5 / 100, 0);
            create_collection.setLayoutParams(rl_add_button);

            RelativeLayout.LayoutParams rl_edit_cat_button = new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenWidth * 12 / 100);
            rl_edit_cat_button.addRule(RelativeLayout.CENTER_VERTICAL);
            rl_edit_cat_button.addRule(RelativeLayout.START_OF, center_item.getId());
            rl_edit_cat_button.setMargins(screenWidth * 5 / 100, 0, 0, 0);
            edit_cat_button.setLayoutParams(rl_edit_cat_button);

            edit_cat_button.setPadding(4 * screenWidth / 100, 4 * screenWidth / 100, 4 * screenWidth / 100, 4 * screenWidth / 100);
            create_collection.setPadding(3 * screenWidth / 100, 3 * screenWidth / 100, 3 * screenWidth / 100, 3 * screenWidth / 100);
        }

    }

    /**
     * Ad flow for users without a purchase. If an ad may not be shown, the prime dialog appears
     * instead; otherwise an analytics event is logged and an interstitial is requested.
     */
    private void loadAd(Activity context) {

        if (Constants.isItemPurchased(context))
            return;

        if (!Constants.canShowAd(context)) {
            Constants.showPrimeDialog(getActivity());
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("adShown", "adShown");
        MainActivity.getFirebaseAnalytics(context).logEvent("adShown", bundle);

        // A one-element array, so the anonymous callbacks can store and clear the loaded ad.
        final InterstitialAd[] mInterstitialAd = new InterstitialAd[1];
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {

                // The mInterstitialAd reference will be null until an ad is loaded.
                mInterstitialAd[0] = interstitialAd;
                Log.i("TAG", "onAdLoaded");
                // Shows the progress layout for 2 s before the ad, and shows the ad only if prLay
                // is still set when the delay ends.
                if (mInterstitialAd[0] != null && prLay != null) {

                    //showing progress circular
                    prLay.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (prLay != null) {
                                prLay.setVisibility(View.GONE);
                                mInterstitialAd[0].show(context);
                            }
                        }
                    }, 2000);

                }
                // After the ad is dismissed, the reference is dropped and the prime dialog
                // follows.
                mInterstitialAd[0].setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mInterstitialAd[0] = null;
                        // Called when fullscreen content is dismissed.
                        Log.d("TAG", "The ad was dismissed.");
                        Constants.showPrimeDialog(getActivity());
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        mInterstitialAd[0] = null;
                        // Called when fullscreen content failed to show.
                        Log.d("TAG", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }


            // On a failed load, the error's domain, code and message are logged and the prime
            // dialog is shown in place of the ad.
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error
                Log.i("TAG", loadAdError.getMessage());
                mInterstitialAd[0] = null;

                String error = String.format(
                        "domain: %s, code: %d, message: %s",
                        loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());

                Log.e("no_ad", error);

                Constants.showPrimeDialog(getActivity());
            }

        });
    }


}
