/*
 * Builds a "recent" panel for a launcher search screen with two sections: recently used apps and
 * recently searched contacts, each drawn at runtime as tiles inside a FlowLayout. onCreateView
 * inflates the layout, caches views, screen size and theme values in static fields, prepares the
 * long-press popup runnable, then calls init, which applies padding and colors and fills each
 * section according to preference flags and the contacts permission. The static builders read
 * those static fields, so onCreateView must run before them. App tiles share one set of static
 * "global" fields: each touch writes the pressed tile's data there, and the delayed popup runnable
 * reads it when it fires. A local "RELOAD_RECENT_FRAGMENT" broadcast re-runs init, which rebuilds
 * both sections from scratch.
 */
package zennotec.launcher.search;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zennotec.launcher.scifi.Constants;
import zennotec.launcher.scifi.R;
import zennotec.launcher.scifi.utils.LaunchApp;
import zennotec.launcher.scifi.utils.MyPopUpWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class RecentSearchFragment extends Fragment {
    /**
     * Set in onAttach, which runs before onCreate, so the receiver registration and init always
     * see a non-null value.
     */
    Context context;
    TextView recent_searched_text;

    /**
     * These static view references are written in onCreateView and read by the static builders,
     * which have no fragment instance of their own.
     */
    private static LinearLayout recent_apps_container;
    private static FlowLayout recent_apps_lay;

    /**
     * Hidden both in onCreateView and at the start of every init; nothing here makes it visible
     * again.
     */
    public static LinearLayout mainlay;

    public static TextView recent_apps_text;

    private static Activity activity;
    private static Typeface typeface;

    /**
     * size is an icon edge length given as a percentage of screen width. For example, size 12 on a
     * 1080 px wide screen gives 12 * 1080 / 100 = 129 px after integer division.
     */
    private static int size, screenWidth, screenHeight;
    private static FlowLayout recent_contacts_lay;

    public static TextView recent_contacts_text;
    public static LinearLayout recent_contact_container;
    /**
     * Data of the app tile touched most recently. The touch listener overwrites it on every event,
     * and oneSecondRunnable reads it only when it fires, so the popup describes whichever tile was
     * touched last.
     */
    public static String pNameGlobal = "", lNameGlobal = "";
    public static int locationGLobal;
    public static String userCodeGlobal = "";
    public static View viewGlobal;

    /**
     * Time of ACTION_DOWN and of ACTION_UP in wall-clock milliseconds; their difference decides
     * between launching the app and leaving the popup.
     */
    public static long startTime;
    public static long endtime;
    public static boolean touchedNow;

    /**
     * oneSecondHandler is posted 500 ms after a press. It is cancelled by a quick release, by a
     * move, or by ACTION_CANCEL.
     */
    public static Handler oneSecondHandler;
    public static Runnable oneSecondRunnable;

    public static Handler twoSecondHandler;
    public static Runnable twoSecondRunnable;

    /**
     * Raw screen coordinates of the last press; they are the origin of the 25 px move tolerance
     * and the anchor passed to the popup.
     */
    public static float initialX, initialY;

    public static Drawable appBackIcon;

    /**
     * color1 tints icon background plates through MULTIPLY; color2 colors the text when app icons
     * are hidden.
     */
    public static int color1, color2;
    /**
     * The value "no_back" means tiles get no background plate behind the icon, only extra padding.
     */
    public static String whichBack;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered until onDestroy and rebuilds both sections
        // when RELOAD_RECENT_FRAGMENT is broadcast locally.
        LocalBroadcastManager.getInstance(context).registerReceiver(reloadReceiver,
                new IntentFilter("RELOAD_RECENT_FRAGMENT"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(reloadReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.recent_search_fragment, container, false);
        // Stored statically; if it is null, the builders still create tiles but attach no touch
        // handling to them.
        activity = getActivity();

        // screenWidth is the unit for all sizes and paddings. screenWidth / 100 is 1% of the
        // width, for example 10 px on a 1080 px screen.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        recent_searched_text = v.findViewById(R.id.recent_searched_text);
        color2 = Constants.getColor2(context);
        color1 = Constants.getColor1(context);
        size = Constants.getHomeAppSize(context);

        recent_contact_container = v.findViewById(R.id.recent_contact_container);

        recent_contacts_text = v.findViewById(R.id.recent_contacts_text);
        recent_contacts_lay = v.findViewById(R.id.recent_contacts_lay);

        appBackIcon = Constants.getAppBack(context);
        whichBack = Constants.whichAppBack(context);

        recent_apps_container = v.findViewById(R.id.recent_apps_container);
        recent_apps_text = v.findViewById(R.id.recent_apps_text);
        recent_apps_lay = v.findViewById(R.id.recent_apps_lay);

        mainlay = v.findViewById(R.id.mainlay);
        mainlay.setVisibility(View.GONE);

        // Created on the thread running onCreateView, which is the UI thread, so the posted
        // runnable also runs there and may touch views.
        oneSecondHandler = new Handler();
        oneSecondRunnable = new Runnable() {
            @Override
            public void run() {
                // Skips the popup when the fragment has detached during the 500 ms delay.
                if (getActivity() != null) {
                    MyPopUpWindow.showPopApp(getActivity(), viewGlobal, locationGLobal, initialX,
                            initialY, pNameGlobal, lNameGlobal, userCodeGlobal, false, false, false);
                }
            }
        };

        init();

        return v;
    }

    /**
     * Can be called again: it runs from onCreateView and from the reload receiver. Each call
     * reapplies fonts, paddings and colors, and both builders call removeAllViews before adding
     * tiles, so repeated calls do not duplicate them.
     */
    void init() {
        mainlay.setVisibility(View.GONE);
        typeface = Constants.getTypeface(context);

        // Vertical padding of 2% of the width, for example 2 * 1080 / 100 = 21 px on each side.
        recent_contacts_lay.setPadding(0, 2 * screenWidth / 100, 0,
                2 * screenWidth / 100);
        recent_apps_lay.setPadding(0, 2 * screenWidth / 100, 0,
                2 * screenWidth / 100);

        recent_searched_text.setTypeface(typeface);
        recent_apps_text.setTypeface(typeface);
        // White is only the default. The minimal theme below may replace it, and the hide-icon
        // mode replaces it last, so that mode wins.
        recent_contacts_text.setTextColor(Color.WHITE);
        recent_apps_text.setTextColor(Color.WHITE);

        recent_contacts_text.setTypeface(typeface);

        recent_contact_container.setPadding(screenWidth / 100, 3 * screenWidth / 100,
                screenWidth / 100, 0);
        recent_apps_container.setPadding(screenWidth / 100, 0,
                screenWidth / 100, 3 * screenWidth / 100);

        recent_searched_text.setPadding(screenWidth / 100, 2 * screenWidth / 100, 0, 0);
        // The "recent searched" heading is always hidden by this method.
        recent_searched_text.setVisibility(View.GONE);

        // The apps section is shown here only when its preference is on; showRecentAppsItems can
        // still hide it if no tile survives filtering.
        if (Constants.isRecentAppSearchEnabled(context)) {
            recent_apps_container.setVisibility(View.VISIBLE);
            showRecentAppsItems(context);
        } else {
            recent_apps_container.setVisibility(View.GONE);
        }
        // The contacts section starts hidden. showHideRecentContacts shows it only when the
        // setting is on, READ_CONTACTS is granted and the stored list is non-empty.
        recent_contact_container.setVisibility(View.GONE);
        showHideRecentContacts(context);

        if (Constants.neoTheme(context).equalsIgnoreCase("theme_minimal")) {
            if (Constants.neoThemeMinimalBlack(context)) {
                recent_contacts_text.setTextColor(Constants.textColorLight(context));
                recent_apps_text.setTextColor(Constants.textColorLight(context));
            } else {
                recent_contacts_text.setTextColor(Constants.textColorDark(context));
                recent_apps_text.setTextColor(Constants.textColorDark(context));
            }
        }

        // Runs after the theme colors, so in hide-icon mode color2 overrides them, and the shadow
        // is flattened to radius 0.
        if (Constants.isHideAppIcon(context)) {
            recent_apps_text.setTextColor(color2);
            recent_apps_text.setShadowLayer(0, 0, 0, color2);
            recent_contacts_text.setTextColor(color2);
            recent_contacts_text.setShadowLayer(0, 0, 0, color2);
        }
    }

    /**
     * Public and static so other code can refresh the contacts section. It does nothing if the
     * fragment's views were never created, and it shows the section only when both the preference
     * and the READ_CONTACTS permission allow it.
     */
    public static void showHideRecentContacts(Context context) {
        if (recent_contact_container != null) {
            if (Constants.isContactRecentSearchEnabled(context)) {
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    recent_contact_container.setVisibility(View.VISIBLE);
                    showRecentContactsItems(context);
                } else {
                    recent_contact_container.setVisibility(View.GONE);
                }
            } else {
                recent_contact_container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One instance per contact tile, holding that tile's view, contact id and lookup key. A
     * GestureDetector built in showRecentContactsItems feeds it every touch event of the tile.
     */
    private static class GestureSwipeListenerContact extends GestureDetector.SimpleOnGestureListener {
        View view;
        long id;
        String lookUpkey;
        final Activity myContext;

        public GestureSwipeListenerContact(Activity context, final View view, long id,
                                           String lookupKey) {
            myContext = context;
            this.view = view;
            this.id = id;
            this.lookUpkey = lookupKey;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // The return value here does not stop further events, because the tile's touch
            // listener ignores the detector's result and always returns true.
            return super.onDown(e);
        }

        /**
         * Single tap hides the keyboard, plays a 50 ms squeeze animation, then restores the tile and
         * opens the contact through its lookup URI. Any failure to open it is only logged.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Constants.hideKeyboard(myContext);
            view.animate().scaleX(0.7f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setAlpha(1f);
                    view.animate().scaleX(1f).setDuration(100);
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Builds a contact URI from both the row id and the lookup key; the
                        // Contacts provider can use the key to find the contact even if the row id
                        // no longer matches.
                        Uri contactItem = ContactsContract.Contacts.getLookupUri(id, lookUpkey);
                        intent.setData(contactItem);

                        try {
                            myContext.startActivity(intent);
                        } catch (Exception exception) {
                            // A missing handler for ACTION_VIEW only produces a stack trace; the
                            // tap otherwise does nothing.
                            exception.printStackTrace();
                        }

                    } catch (Exception ignored) {
                    }
                }
            }).setDuration(50);
            // The result is discarded by the tile's touch listener.
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            view.animate().scaleX(0.9f).setDuration(300);
            view.animate().scaleY(0.9f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.animate().scaleX(1f).setDuration(100);
                    view.animate().scaleY(1f).setDuration(100);
                }
            }).setDuration(100);
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            view.animate().scaleX(0.9f).setDuration(300);
            view.animate().scaleY(0.9f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.animate().scaleX(1f).setDuration(100);
                    view.animate().scaleY(1f).setDuration(100);
                }
            }).setDuration(100);
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
                                float velocityY) {

            return false;
        }
    }

    //Begin Recent apps
    @SuppressLint("ClickableViewAccessibility")
    private static void showRecentAppsItems(final Context context) {

        // A copy is taken, so iterating it does not depend on the list returned by Constants.
        ArrayList<String> hidden_apps = new ArrayList<>(Constants.getHiddenList(context));

        size = Constants.getHomeAppSize(context);
        ArrayList<String> recent_apps = Constants.getRecentAppsList(context);

        // This emptiness check happens before filtering; the child-count check at the end covers
        // the case where filtering or malformed entries leave nothing to show.
        if (recent_apps.size() == 0) {
            recent_apps_container.setVisibility(View.GONE);
        } else {
            recent_apps_container.setVisibility(View.VISIBLE);
            recent_apps_lay.removeAllViews();

            // Only package parts are compared, case-insensitively, so hiding one activity of a
            // package removes every recent entry of that package. For example, hidden "com.a//X"
            // removes the recent entry "com.a//Y//0".
            for (int i = 0; i < hidden_apps.size(); i++) {
                Log.e("hidden_apps_recent", hidden_apps.get(i));
                String hiddenApp = hidden_apps.get(i).split("//")[0];
                Iterator<String> iter = recent_apps.iterator();
                while (iter.hasNext()) {
                    String recApp = iter.next();
                    String recPackage = recApp.split("//")[0];
                    if (recPackage.equalsIgnoreCase(hiddenApp)) iter.remove();
                }
            }

            for (int i = 0; i < recent_apps.size(); i++) {
                // Only indices 0 to 7 are used, so at most eight tiles appear. An entry with fewer
                // than two parts still uses up one of those indices, so fewer tiles can result.
                if (i <= 7) {
                    String[] splitData = recent_apps.get(i).split("//");

                    if (splitData.length >= 2) {
                        final String pName = splitData[0];
                        final String lName = splitData[1];
                        String userCode;

                        // The third part selects the user profile; without it, "0" is used. It is
                        // later parsed with Integer.parseInt to get a user handle for the launch.
                        if (splitData.length > 2) {
                            userCode = splitData[2];
                        } else {
                            userCode = "0";
                        }

                        // Index within the filtered list; it is handed to the popup as the tile's
                        // position.
                        final int location = i;

                        final LinearLayout appSingle = new LinearLayout(context);
                        // Tile width is 20% of the screen, for example 216 px on a 1080 px screen,
                        // with a 1% margin (10 px) on every side.
                        LinearLayout.LayoutParams appSingle_Param = new LinearLayout.LayoutParams(
                                20 * screenWidth / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
                        appSingle_Param.setMargins(screenWidth / 100,
                                screenWidth / 100, screenWidth / 100, screenWidth / 100);
                        appSingle.setLayoutParams(appSingle_Param);
                        appSingle.setOrientation(LinearLayout.VERTICAL);
                        appSingle.setGravity(Gravity.CENTER);
                        recent_apps_lay.addView(appSingle);

                        GradientDrawable shape = new GradientDrawable();

                        // The tile background is a fixed translucent color in classic mode,
                        // otherwise color1 passed through manipulateColor with factor 0.3. The
                        // minimal theme then replaces either choice.
                        if (Constants.isClassic(context)) {
                            shape.setColor(Color.parseColor("#50000000"));
                        } else {
                            shape.setColor(Constants.manipulateColor(
                                    Constants.getColor1(context), 0.3f));
                        }

                        if (Constants.neoTheme(context).equalsIgnoreCase("theme_minimal")) {
                            if (Constants.neoThemeMinimalBlack(context)) {
                                shape.setColor(Color.parseColor("#50000000"));
                            } else {
                                shape.setColor(Color.parseColor("#dbdbdb"));
                            }
                        }

                        shape.setCornerRadius(2 * screenWidth / 100);
                        final ImageView appIcon = new ImageView(context);
                        // Square icon box of size percent of the width, with a 2% top margin
                        // separating it from the tile edge.
                        LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(
                                size * screenWidth / 100, size * screenWidth / 100);
                        imgParam.setMargins(0, 2 * screenWidth / 100, 0, 0);
                        appIcon.setLayoutParams(imgParam);
                        appIcon.setPadding(screenWidth / 100, screenWidth / 100,
                                screenWidth / 100, screenWidth / 100);

                        appIcon.setImageDrawable(Constants.getAppIcon(context, pName, lName,
                                Constants.getIconPackStr(context)));

                        final TextView appLabel = new TextView(context);
                        LinearLayout.LayoutParams labelParam = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        appLabel.setLayoutParams(labelParam);

                        appLabel.setPadding(screenWidth / 100, screenWidth / 100,
                                screenWidth / 100, screenWidth / 100);
                        appLabel.setGravity(Gravity.CENTER);
                        appLabel.setTextColor(Color.WHITE);

                        if (Constants.neoTheme(context).equalsIgnoreCase("theme_minimal")) {
                            if (Constants.neoThemeMinimalBlack(context)) {
                                appLabel.setTextColor(Constants.textColorLight(context));
                            } else {
                                appLabel.setTextColor(Constants.textColorDark(context));
                            }
                        }

                        appLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

                        // Without a plate, the icon gets 2% padding. With one, the shared
                        // appBackIcon drawable is set as the background, tinted by color1 through
                        // MULTIPLY, and padded 3% so the glyph sits inside the plate.
                        if (whichBack.equalsIgnoreCase("no_back")) {
                            appIcon.setPadding(2 * screenWidth / 100, 2 * screenWidth / 100,
                                    2 * screenWidth / 100, 2 * screenWidth / 100);
                        } else {
                            appIcon.setBackground(appBackIcon);
                            appIcon.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
                            appIcon.setPadding(3 * screenWidth / 100, 3 * screenWidth / 100,
                                    3 * screenWidth / 100, 3 * screenWidth / 100);
                        }

                        PackageManager pm = context.getPackageManager();
                        ApplicationInfo ai;
                        try {
                            ai = pm.getApplicationInfo(pName, 0);
                        } catch (final PackageManager.NameNotFoundException e) {
                            ai = null;
                        }
                        // Falls back to "???" when the package cannot be found, for example after
                        // it was uninstalled.
                        final String applicationName = ai != null ? pm.getApplicationLabel(ai).toString() : "???";

                        appLabel.setText(applicationName);
                        appLabel.setMaxLines(1);
                        appLabel.setEllipsize(TextUtils.TruncateAt.END);
                        appLabel.setTypeface(typeface);

                        // In hide-icon mode, the icon is replaced by a letter tile showing the
                        // first character of the label (such as "M" for "Maps", or "?" for the
                        // fallback), and the tile gets no shape background.
                        if (!Constants.isHideAppIcon(context)) {
                            appSingle.addView(appIcon);
                            appSingle.setBackground(shape);
                        } else {
                            TextView imageHelper = new TextView(context);
                            imageHelper.setText(applicationName.charAt(0) + "");
                            imageHelper.setLayoutParams(imgParam);
                            imageHelper.setGravity(Gravity.CENTER);
                            imageHelper.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                            imageHelper.setTypeface(typeface);
                            imageHelper.setTextColor(color2);
                            appLabel.setTextColor(color2);
                            imageHelper.setShadowLayer(0, 0, 0, color2);

                            // Even without a plate setting, the letter tile uses the app_back_6
                            // drawable so the letter still has a tinted background.
                            if (Constants.whichAppBack(context).equalsIgnoreCase("no_back")) {
                                imageHelper.setBackgroundResource(R.drawable.app_back_6);
                                imageHelper.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
                            } else {
                                imageHelper.setBackground(Constants.getAppBack(context));
                                imageHelper.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
                            }
                            appSingle.addView(imageHelper);
                        }

                        appSingle.addView(appLabel);

                        // Tiles built while no activity is known stay inert: no launch and no
                        // popup.
                        if (activity != null) {
                            // short tap launches the app, holding opens the popup
                            appSingle.setOnTouchListener(new View.OnTouchListener() {
                                @SuppressLint("ClickableViewAccessibility")
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    // Written before the action checks, so even a move or cancel
                                    // event refreshes the globals the pending popup will read.
                                    pNameGlobal = pName;
                                    lNameGlobal = lName;
                                    locationGLobal = location;
                                    viewGlobal = appSingle;
                                    userCodeGlobal = userCode;

                                    // On press, the start time and raw position are recorded and
                                    // the popup is scheduled to appear 500 ms later. The
                                    // touchedNow check directly after setting it to true always
                                    // passes.
                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        startTime = System.currentTimeMillis();
                                        touchedNow = true;

                                        if (touchedNow) {
                                            touchedNow = false;
                                            oneSecondHandler.postDelayed(oneSecondRunnable, 500);
                                        }

                                        initialY = event.getRawY();
                                        initialX = event.getRawX();
                                    }

                                    // A release within 600 ms of the press cancels the pending
                                    // popup and launches the activity for this tile's user. A
                                    // release at 600 ms or later launches nothing.
                                    if (event.getAction() == MotionEvent.ACTION_UP) {
                                        touchedNow = false;
                                        endtime = System.currentTimeMillis();
                                        long downTime = endtime - startTime;
                                        if (downTime < 600) {
                                            oneSecondHandler.removeCallbacks(oneSecondRunnable);
                                            LaunchApp.launcheActivity(context, pName, lName,
                                                    Constants.getUserHandle(Integer.parseInt(userCode)), v);
                                        }
                                    }

                                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                        float rawXAfterMove = event.getRawX();
                                        float rawYAfterMove = event.getRawY();

                                        // Moving more than 25 px on either axis cancels the popup.
                                        // For example, with initialX 300, reaching 326 cancels it,
                                        // while 324 does not. A quick release after such a move
                                        // still launches the app.
                                        if (rawXAfterMove > initialX + 25 || rawXAfterMove < initialX - 25) {
                                            oneSecondHandler.removeCallbacks(oneSecondRunnable);
                                        } else if (rawYAfterMove > initialY + 25 || rawYAfterMove < initialY - 25) {
                                            oneSecondHandler.removeCallbacks(oneSecondRunnable);
                                        }
                                    }

                                    // Cancels the pending popup when the gesture is taken away,
                                    // for example by a scrolling parent.
                                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                                        oneSecondHandler.removeCallbacks(oneSecondRunnable);
                                    }

                                    // Consuming every event keeps the MOVE and UP events coming to
                                    // this tile, which the timing and move checks need.
                                    return true;
                                }
                            });
                        }
                    }
                }
            }

            // Hides the section when every entry was hidden or malformed.
            if (recent_apps_lay.getChildCount() == 0) recent_apps_container.setVisibility(View.GONE);
        }
    }
    //End Recent Apps

    //Begin Recent contacts
    private static void showRecentContactsItems(Context context) {
        ArrayList<ContactsSingle> contactsList = new ArrayList<>();
        ArrayList<String> recentContacts = Constants.getRecentContactList(context);

        if (recentContacts.size() == 0) {
            recent_contact_container.setVisibility(View.GONE);
        } else {
            recent_contact_container.setVisibility(View.VISIBLE);
            recent_contacts_lay.removeAllViews();
            ContactsSingle contact;
            for (int i = 0; i < recentContacts.size(); i++) {
                String searchId = recentContacts.get(i);

                //query contact from contactID
                Uri contactUri = ContactsContract.Contacts.CONTENT_URI;

                Cursor cursor;
                String selection = ContactsContract.Contacts._ID + " = ? ";
                String[] selectionArgs = {searchId};
                // Uses one query per stored id, with a null projection (all columns) and the
                // selection "_ID = ?".
                cursor = context.getContentResolver().query(contactUri, null, selection, selectionArgs, null);
                String name, image_thumb, lookUp;
                // Ids with no matching row, such as deleted contacts, yield no entry and are
                // skipped without notice.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (cursor != null && !cursor.isAfterLast()) {

                        if (cursor.getColumnIndex(ContactsContract.Contacts._ID) >= 0) {
                            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                            // A second check that the row's id equals the stored id before reading
                            // the name, thumbnail URI and lookup key.
                            if (searchId.equals(contactId)) {
                                name = cursor.getString(cursor.getColumnIndex(
                                        ContactsContract.Contacts.DISPLAY_NAME_PRIMARY));

                                image_thumb = cursor.getString(cursor.getColumnIndex(
                                        ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));

                                int idIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                                long id = cursor.getLong(idIndex);

                                //Lookup
                                int lookupIndex = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
                                lookUp = cursor.getString(lookupIndex);


                                contact = new ContactsSingle();
                                contact.setCONTACT_NAME(name);
                                contact.setCONTACT_IMAGE(image_thumb);
                                contact.setCONTACT_ID(id);
                                contact.setLOOK_UP_KEY(lookUp);
                                contact.setCONTACT_IMAGE(image_thumb);
                                contactsList.add(contact);
                            }
                        }
                        cursor.moveToNext();
                    }
                }
                // The cursor is closed on every iteration, whether or not it had rows.
                if (cursor != null) {
                    cursor.close();
                }
            }

            size = Constants.getHomeAppSize(context);

            for (int i = 0; i < contactsList.size(); i++) {
                // Only indices 0 to 3 of the resolved contacts are drawn, so at most four tiles
                // appear.
                if (i <= 3) {
                    ContactsSingle single = contactsList.get(i);

                    String imageUri = single.getCONTACT_IMAGE();
                    String contactName = single.getCONTACT_NAME();

                    final LinearLayout contactSingle = new LinearLayout(context);
                    LinearLayout.LayoutParams contactSingle_Param = new LinearLayout.LayoutParams
                            (20 * screenWidth / 100, LinearLayout.LayoutParams.WRAP_CONTENT);

                    contactSingle_Param.setMargins(screenWidth / 100, screenWidth / 100,
                            screenWidth / 100, screenWidth / 100);
                    contactSingle.setLayoutParams(contactSingle_Param);
                    contactSingle.setOrientation(LinearLayout.VERTICAL);
                    contactSingle.setGravity(Gravity.CENTER);
                    recent_contacts_lay.addView(contactSingle);

                    GradientDrawable shape = new GradientDrawable();

                    if (Constants.isClassic(context)) {
                        shape.setColor(Color.parseColor("#50000000"));
                    } else {
                        shape.setColor(Constants.manipulateColor(Constants.getColor1(context),
                                0.3f));
                    }

                    if (Constants.neoTheme(context).equalsIgnoreCase("theme_minimal")) {
                        if (Constants.neoThemeMinimalBlack(context)) {
                            shape.setColor(Color.parseColor("#50000000"));
                        } else {
                            shape.setColor(Color.parseColor("#dbdbdb"));
                        }
                    }

                    shape.setCornerRadius(2 * screenWidth / 100);
                    contactSingle.setBackground(shape);

                    final ImageView contactImage = new ImageView(context);
                    LinearLayout.LayoutParams contactImageParam = new LinearLayout.LayoutParams(
                            size * screenWidth / 100, size * screenWidth / 100);
                    contactImageParam.setMargins(0, 2 * screenWidth / 100, 0, 0);
                    contactImage.setPadding(screenWidth / 100, screenWidth / 100,
                            screenWidth / 100, screenWidth / 100);
                    contactImage.setLayoutParams(contactImageParam);

                    contactSingle.addView(contactImage);

                    // Without a thumbnail URI, a bundled contact icon is used, tinted light or
                    // dark in the minimal theme. Otherwise, Glide loads the thumbnail as a bitmap
                    // and shows it as a circular RoundedBitmapDrawable.
                    if (imageUri == null) {
                        contactImage.setImageResource(R.drawable.contact_icon);
                        if (Constants.neoTheme(context).equalsIgnoreCase("theme_minimal")) {
                            if (Constants.neoThemeMinimalBlack(context)) {
                                contactImage.getDrawable().setColorFilter(Color.parseColor(
                                        "#fbfbfb"), PorterDuff.Mode.MULTIPLY);
                            } else {
                                contactImage.getDrawable().setColorFilter(Color.parseColor(
                                        "#111111"), PorterDuff.Mode.MULTIPLY);
                            }
                        }

                    } else {
                        // The application context ties the Glide request to the application's
                        // lifecycle rather than to this fragment.
                        Glide.with(context.getApplicationContext())
                                .asBitmap()
                                .load(imageUri)
                                .into(new BitmapImageViewTarget(contactImage) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                        circularBitmapDrawable.setCircular(true);
                                        contactImage.setImageDrawable(circularBitmapDrawable);
                                    }
                                });
                    }

                    // Uses the same plate and padding rules as the app tiles, with the same shared
                    // appBackIcon and color1 tint.
                    if (whichBack.equalsIgnoreCase("no_back")) {
                        contactImage.setPadding(2 * screenWidth / 100, 2 * screenWidth / 100,
                                2 * screenWidth / 100, 2 * screenWidth / 100);
                    } else {
                        contactImage.setBackground(appBackIcon);
                        contactImage.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
                        contactImage.setPadding(3 * screenWidth / 100, 3 * screenWidth / 100,
                                3 * screenWidth / 100, 3 * screenWidth / 100);
                    }

                    final TextView contactNameText = new TextView(context);
                    LinearLayout.LayoutParams contactNameText_Param = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    contactNameText.setLayoutParams(contactNameText_Param);
                    contactNameText.setPadding(screenWidth / 100, screenWidth / 100,
                            screenWidth / 100, screenWidth / 100);

                    contactNameText.setText(contactName);
                    contactNameText.setGravity(Gravity.CENTER);
                    contactNameText.setTextColor(Color.WHITE);
                    contactNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    contactSingle.addView(contactNameText);
                    contactNameText.setMaxLines(1);
                    contactNameText.setEllipsize(TextUtils.TruncateAt.END);
                    contactNameText.setTypeface(typeface);

                    if (Constants.neoTheme(context).equalsIgnoreCase("theme_minimal")) {
                        if (Constants.neoThemeMinimalBlack(context)) {
                            contactNameText.setTextColor(Constants.textColorLight(context));
                        } else {
                            contactNameText.setTextColor(Constants.textColorDark(context));
                        }
                    }

                    // In hide-icon mode, the tile background is removed and the name takes color2,
                    // but the contact picture itself stays visible.
                    if (Constants.isHideAppIcon(context)) {
                        contactSingle.setBackground(null);
                        contactNameText.setTextColor(color2);
                    }

                    // The id is the tile's index among the drawn contacts, 0 to 3.
                    contactSingle.setId(i);
                    if (activity != null) {

                        GestureSwipeListenerContact gestureSwipeListener =
                                new GestureSwipeListenerContact(activity, contactSingle, single.getCONTACT_ID(),
                                        single.getLOOK_UP_KEY());

                        // One detector per tile. The touch listener forwards every event to it and
                        // always returns true, so the whole gesture stays with this tile.
                        final GestureDetector gesture = new GestureDetector(context, gestureSwipeListener);

                        contactSingle.setOnTouchListener(new View.OnTouchListener() {
                            @SuppressLint("ClickableViewAccessibility")
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                gesture.onTouchEvent(motionEvent);
                                return true;
                            }
                        });
                    }
                }
            }
        }
    }
    //End Recent Contacts

    //local broadcast receiver that reloads the recent items
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            init();
        }
    };
}
