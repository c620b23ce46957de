/*
 * Runs a search page that filters installed apps and device contacts into two horizontal lists as
 * the user types. It also offers three buttons that send the query to map, app-store and web
 * search intents, and records each such query. Each edit cancels a pending Timer and schedules a
 * new one 150 ms later; that timer hops to the UI thread, where showResult clears both result
 * lists and searchitem refills them. Apps come from AllAppsFragment.allAppsList minus hidden
 * entries, while contacts are read by a background AsyncTask into the static allContactList. Two
 * local broadcasts re-check the contacts permission and reload contacts, and one of them also
 * re-themes the page and rebuilds the app list. A long press on an app result is detected through
 * shared static touch fields and a delayed runnable that opens a popup.
 */
package zennotec.launcher.search;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.scifi.AllAppsFragment;
import zennotec.launcher.scifi.Constants;
import zennotec.launcher.scifi.R;
import zennotec.launcher.scifi.utils.LaunchApp;
import zennotec.launcher.scifi.utils.MyPopUpWindow;
import zennotec.launcher.scifi.utils.PInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment for the search page; it is registered as a drag listener type, but onDrag declines
 * every drag.
 */
public class GlobalSearch extends Fragment implements View.OnDragListener {
    /**
     * w and h are the screen size in pixels, and almost every size below is a percentage of them
     * computed with integer math, e.g. w = 1080 gives w * 30 / 100 = 324. appIconSize is itself a
     * percentage of w and starts at 14 until onCreateView reads the preference.
     */
    int w, h, appIconSize = 14, color1, color2;
    Typeface typeface;
    /**
     * Static, so each new view from onCreateView overwrites these references and any other code
     * reading them sees the latest instance.
     */
    public static LinearLayout search_container;
    public static CustomEditText search_edit;
    ImageView search_icon, button_1_img, button_2_img, button_3_img;
    /**
     * Touch state shared between the app row touch listener, which writes it on every event, and
     * oneSecondRunnable, which reads it when the long-press delay expires.
     */
    public static int locationGLobal;
    public static String pNameGlobal = "", lNameGlobal = "", user_code = "";
    public static long startTime = 0, endtime = 0;
    public static float initialX, initialY;
    public static View viewGlobal;
    /**
     * Pending debounced search; replaced on each non-empty edit and cancelled on each text change.
     */
    private Timer timer;
    FragmentTransaction fragmentTransactionSearch;
    TextView apps_text, contacts_text, search_string_text, button_1_txt, button_2_txt, button_3_txt;
    HomeSearchAdapter homeSearchAdapter;
    ContactsAdapter contactsAdapter;
    /**
     * Every loaded contact. loadContactList builds a new list on a background thread and swaps
     * this reference in whole; volatile makes the new reference visible to the UI thread that
     * searches it.
     */
    public static volatile ArrayList<ContactsSingle> allContactList = new ArrayList<>();
    LinearLayout mainlay;
    RelativeLayout recent_search_container;
    /**
     * allAppsList is the searchable copy with hidden apps removed; applistitem holds the current
     * matches and is the same list object the app adapter displays, so it must be changed in place
     * rather than reassigned.
     */
    ArrayList<PInfo> allAppsList, applistitem;
    /**
     * Icon background drawable and its mode name, both read in setTheme and used by both adapters
     * when binding rows; the mode "no_back" means no background.
     */
    Drawable appIconBack;
    String whichBack;
    /**
     * Main-thread handler and the long-press runnable it posts; both are static, so the newest
     * view's instances replace earlier ones.
     */
    public static Handler oneSecondHandler;
    public static Runnable oneSecondRunnable;
    public static boolean touchedNow;
    RecyclerView apps_search_recylerview, contacts_search_recylerview;
    LinearLayout button_1, button_2, button_3, apps_search_container, contacts_search_container, search_string_container, search_buttons_lay;
    /**
     * Whether app and contact matching run in searchitem; the app flag follows the preference at
     * view creation, and the contact flag only becomes true once the permission is granted and a
     * load starts.
     */
    boolean isAppSearchEnabled = true;
    public boolean isContactSearchEnabled = false;
    private static final int READ_CONTACTS = 112;
    /**
     * Kept from onAttach, so it is available in onCreate, the receivers and the adapters.
     */
    Context context;
    RelativeLayout search_lay;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so the receiver registration below can rely on this
        // field.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so the receivers stay active for the
        // whole fragment lifetime, including while no view exists.
        LocalBroadcastManager.getInstance(context).registerReceiver(
                updateUiBroadcast,
                new IntentFilter("contact_search")
        );
        LocalBroadcastManager.getInstance(context).registerReceiver(
                searchUpdate,
                new IntentFilter("LOAD_GLOBAL_SEARCH_PAGE")
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the two registrations in onCreate; without this, the local broadcast manager
        // would keep delivering to a destroyed fragment.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(updateUiBroadcast);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(searchUpdate);
    }

    /**
     * Handles "contact_search" by syncing contact search with the permission. If it is enabled but
     * the permission is denied, both contact preferences are turned off. If it is enabled and
     * granted, the flag is set and a fresh load starts. If it is disabled, all contact data is
     * dropped and both preferences are written off.
     */
    private BroadcastReceiver updateUiBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (Constants.isContactSearchEnabled(context)) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    Constants.setContactSearchEnabled(context, false);
                    Constants.setContactRecentSearchEnabled(context, false);

                } else {
                    if (Constants.isContactSearchEnabled(context)) {
                        isContactSearchEnabled = true;
                        new GetAllContactsSync().execute();
                    }
                }
            } else {
                // Clears both the shown matches and the loaded contacts, so nothing stale can
                // match once contact search is off.
                allContactListForRecyler.clear();
                allContactList.clear();

                Constants.setContactSearchEnabled(context, false);
                Constants.setContactRecentSearchEnabled(context, false);

            }

        }
    };

    /**
     * Handles "LOAD_GLOBAL_SEARCH_PAGE". It runs the same contact permission sync as
     * updateUiBroadcast, then re-applies the theme and rebuilds the searchable app list from the
     * launcher's app list.
     */
    private BroadcastReceiver searchUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (Constants.isContactSearchEnabled(context)) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    Constants.setContactSearchEnabled(context, false);
                    Constants.setContactRecentSearchEnabled(context, false);
                } else {
                    if (Constants.isContactSearchEnabled(context)) {
                        isContactSearchEnabled = true;
                        new GetAllContactsSync().execute();
                    }
                }
            } else {

                allContactListForRecyler.clear();
                allContactList.clear();

                Constants.setContactSearchEnabled(context, false);
                Constants.setContactRecentSearchEnabled(context, false);

            }

            // setTheme also hides the search container and puts a new recent-search fragment in
            // place, so the page returns to its initial look.
            setTheme();
            // applistitem is cleared too, so results from before the refresh disappear.
            allAppsList.clear();
            applistitem.clear();

            if (AllAppsFragment.allAppsList != null) {
                allAppsList.addAll(AllAppsFragment.allAppsList);
            }

            // Copied into a new list so the loop below walks a stable snapshot of the preference.
            ArrayList<String> hiddenList = new ArrayList<>();
            hiddenList.addAll(Constants.getHiddenList(context));

            // Each hidden entry scans the whole app list, so the cost is hidden-count times
            // app-count; an entry such as "pkg//pkg.Main" removes the app whose package and launch
            // name join to that text.
            for (int i = 0; i < hiddenList.size(); i++) {

                // Drops every app whose "package//activity" key matches an entry in the hidden
                // list, ignoring case. The iterator's remove avoids a
                // ConcurrentModificationException while walking the list.
                for (Iterator<PInfo> iter = allAppsList.iterator(); iter.hasNext(); ) {
                    PInfo p = iter.next();

                    if ((p.getPname() + "//" + p.getLaunchName()).equalsIgnoreCase(hiddenList.get(i))) {
                        iter.remove();
                    }
                }
            }

            // The adapter is detached first and a new one is built over the now empty applistitem,
            // so the list shows nothing until the next search fills it.
            apps_search_recylerview.setAdapter(null);
            homeSearchAdapter = new HomeSearchAdapter(context, applistitem);
            apps_search_recylerview.setAdapter(homeSearchAdapter);


        }
    };


    /**
     * Inflates the page, sizes every view from the screen width and height, copies and filters the
     * app list, starts a contact load when allowed, wires the three search buttons and the text
     * watcher, and finally applies the theme.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.search_activity, container, false);

        // Read once per view; rotating or resizing recomputes them only when a new view is
        // created.
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
        // Replaces the default icon percentage of 14 with the stored preference.
        appIconSize = Constants.getHomeAppSize(context);
        typeface = Constants.getTypeface(context);
        color1 = Constants.getColor1(context);
        color2 = Constants.getColor2(context);
        typeface = Constants.getTypeface(context);

        // Created on the main thread here, so its posted runnables run on the main thread. The
        // runnable opens the app popup with whatever touch state was last stored, and it only does
        // so while the fragment still has an activity.
        oneSecondHandler = new Handler();
        oneSecondRunnable = new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null)
                    MyPopUpWindow.showPopApp(getActivity(), viewGlobal, locationGLobal, initialX, initialY,
                            pNameGlobal, lNameGlobal, user_code, false, false,false);
            }
        };

        allAppsList = new ArrayList<>();
        applistitem = new ArrayList<>();

        // Starts from the launcher's full app list when it exists; otherwise the search has no
        // apps.
        if (AllAppsFragment.allAppsList != null) {
            allAppsList.clear();
            allAppsList.addAll(AllAppsFragment.allAppsList);
        }

        ArrayList<String> hiddenList = new ArrayList<>();
        hiddenList.addAll(Constants.getHiddenList(context));

        // Same hidden-app filter as in searchUpdate: keys compare as "package//launch name"
        // ignoring case.
        for (int i = 0; i < hiddenList.size(); i++) {

            for (Iterator<PInfo> iter = allAppsList.iterator(); iter.hasNext(); ) {
                PInfo p = iter.next();

                if ((p.getPname() + "//" + p.getLaunchName()).equalsIgnoreCase(hiddenList.get(i))) {
                    iter.remove();
                }
            }
        }

        // The preference is read only here, so changing it takes effect the next time the view is
        // created.
        if (Constants.isAppSearchEnabled(context)) {
            isAppSearchEnabled = true;
        } else {
            isAppSearchEnabled = false;
        }

        search_icon = rootView.findViewById(R.id.search_icon);
        mainlay = rootView.findViewById(R.id.mainlay);
        recent_search_container = rootView.findViewById(R.id.recent_search_container);
        search_container = rootView.findViewById(R.id.search_container);
        search_lay = rootView.findViewById(R.id.search_lay);
        search_edit = rootView.findViewById(R.id.search_edit);
        search_string_container = rootView.findViewById(R.id.search_string_container);
        search_string_text = rootView.findViewById(R.id.search_string_text);
        search_buttons_lay = rootView.findViewById(R.id.search_buttons_lay);

        search_string_container.setPadding(0, 0, 0, 0);

        // Top gap of 2% of screen height, e.g. h = 2000 gives 40 px.
        search_buttons_lay.setPadding(0, h * 2 / 100, 0, 0);

        button_1 = rootView.findViewById(R.id.button_1);
        button_2 = rootView.findViewById(R.id.button_2);
        button_3 = rootView.findViewById(R.id.button_3);
        button_1_img = rootView.findViewById(R.id.button_1_img);
        button_2_img = rootView.findViewById(R.id.button_2_img);
        button_3_img = rootView.findViewById(R.id.button_3_img);
        button_1_txt = rootView.findViewById(R.id.button_1_txt);
        button_2_txt = rootView.findViewById(R.id.button_2_txt);
        button_3_txt = rootView.findViewById(R.id.button_3_txt);

        // Three buttons at 30% of width each fill 90% of a row; their icons are 8% squares, e.g. w
        // = 1080 gives 86 px after integer division.
        button_1.setLayoutParams(new LinearLayout.LayoutParams(w * 30 / 100, AbsListView.LayoutParams.WRAP_CONTENT));
        button_2.setLayoutParams(new LinearLayout.LayoutParams(w * 30 / 100, AbsListView.LayoutParams.WRAP_CONTENT));
        button_3.setLayoutParams(new LinearLayout.LayoutParams(w * 30 / 100, AbsListView.LayoutParams.WRAP_CONTENT));
        button_1_img.setLayoutParams(new LinearLayout.LayoutParams(w * 8 / 100, w * 8 / 100));
        button_2_img.setLayoutParams(new LinearLayout.LayoutParams(w * 8 / 100, w * 8 / 100));
        button_3_img.setLayoutParams(new LinearLayout.LayoutParams(w * 8 / 100, w * 8 / 100));
        button_1_txt.setText(R.string.maps_str);
        button_2_txt.setText(R.string.play_store_str);
        button_3_txt.setText(R.string.google_str);
        button_1_txt.setTypeface(typeface);
        button_2_txt.setTypeface(typeface);
        button_3_txt.setTypeface(typeface);
        button_1_img.setImageResource(R.drawable.ic_baseline_map_24);
        button_2_img.setImageResource(R.drawable.ic_baseline_play_arrow_24);
        button_3_img.setImageResource(R.drawable.ic_google);

        contacts_search_container = rootView.findViewById(R.id.contact_search_container);
        contacts_text = rootView.findViewById(R.id.contacts_text);
        contacts_text.setTypeface(typeface);
        contacts_search_recylerview = rootView.findViewById(R.id.contacts_recyler_view);
        apps_search_container = rootView.findViewById(R.id.apps_search_container);
        apps_text = rootView.findViewById(R.id.apps_text);

        // Temporary layout; setTheme replaces it with a fixed-height or theme-specific one.
        LinearLayout.LayoutParams searchLayParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        search_lay.setLayoutParams(searchLayParams);

        // Square icon of 6% width with a 10% left margin; setTheme later sets the margin to 5%.
        RelativeLayout.LayoutParams searchIconParams = new RelativeLayout.LayoutParams(w * 6 / 100,
                w * 6 / 100);
        searchIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        searchIconParams.setMargins(w * 10 / 100, 0, 0, 0);
        search_icon.setLayoutParams(searchIconParams);
        search_edit.setHint(R.string.type_here_to_search);
        search_edit.setTypeface(typeface);
        search_edit.setGravity(Gravity.CENTER);
        search_edit.setCursorVisible(false);

        apps_search_recylerview = rootView.findViewById(R.id.apps_recyler_view);
        // The adapter keeps a reference to applistitem, which is why searches clear and fill that
        // same list.
        homeSearchAdapter = new HomeSearchAdapter(context, applistitem);
        apps_search_recylerview.setAdapter(homeSearchAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        apps_search_recylerview.setLayoutManager(layoutManager);

        // Added after the adapter exists, because the first edit can lead to showResult calling
        // notifyDataSetChanged on it.
        search_edit.addTextChangedListener(textWatcher);

        search_container.setPadding(w * 2 / 100, h / 100, w * 2 / 100, h / 100);
        apps_text.setPadding(0, w * 2 / 100, 0, w * 2 / 100);
        contacts_text.setPadding(0, w * 1 / 100, 0, w * 1 / 100);
        apps_text.setTypeface(typeface);

        // Result sections stay hidden until searchitem finds at least one match.
        apps_search_container.setVisibility(View.GONE);
        contacts_search_container.setVisibility(View.GONE);
        contacts_text.setVisibility(View.GONE);

        // Same permission sync as the receivers; here the denied branch also empties both contact
        // lists.
        if (Constants.isContactSearchEnabled(context)) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                Constants.setContactSearchEnabled(context, false);
                Constants.setContactRecentSearchEnabled(context, false);
                allContactListForRecyler.clear();
                allContactList.clear();
            } else {
                if (Constants.isContactSearchEnabled(context)) {
                    isContactSearchEnabled = true;
                    new GetAllContactsSync().execute();
                }
            }
        } else {
            allContactListForRecyler.clear();
            allContactList.clear();

            Constants.setContactSearchEnabled(context, false);
            Constants.setContactRecentSearchEnabled(context, false);

        }


        // Bound to allContactListForRecyler, which exists from construction, so the list must be
        // filled in place for the adapter to see matches.
        contactsAdapter = new ContactsAdapter(allContactListForRecyler);
        contacts_search_recylerview.setAdapter(contactsAdapter);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        contacts_search_recylerview.setLayoutManager(layoutManager2);

        // Shows recent searches in their container until the user types.
        replaceRecentFragment(new RecentSearchFragment(), "RECENT_FRAG");

        // Opens a map search. The button shrinks to 95% and the keyboard hides at once; after 100
        // ms the scale is restored, the intent starts and the query is stored with a "//TAG_MAP"
        // suffix. The query text is read when the delayed runnable fires, not at the tap.
        button_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setScaleX(0.95f);
                v.setScaleY(0.95f);

                Constants.hideKeyboard(getActivity());
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        v.setScaleX(1);
                        v.setScaleY(1);
                        // Uri.encode escapes the query, e.g. "new york" becomes "new%20york".
                        String mapsUrl = "http://maps.google.co.in/maps?q=" + Uri.encode(search_edit.getText().toString());
                        Intent mapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapsUrl));
                        startActivity(mapsIntent);

                        Constants.addToStringSearchedList(context, search_edit.getText().toString() + "//TAG_MAP");
                    }
                }, 100);

            }
        });
        // Searches the app store: the trimmed, encoded query goes first to the market scheme, and
        // to the store's web page when no app handles that scheme.
        button_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setScaleX(0.95f);
                v.setScaleY(0.95f);

                Constants.hideKeyboard(getActivity());
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        v.setScaleX(1);
                        v.setScaleY(1);

                        String encodedQuery = Uri.encode(search_edit.getText().toString().trim());
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                    "market://search?q=" + encodedQuery)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/search?q=" + encodedQuery)));
                        }

                        // Stored untrimmed with a "//TAG_PLAY" suffix, even though the search used
                        // the trimmed text.
                        Constants.addToStringSearchedList(context, search_edit.getText().toString() + "//TAG_PLAY");
                    }
                }, 100);

            }
        });
        // Web search: same press feedback and 100 ms delay as the other buttons, then a view
        // intent on the encoded query, stored with a "//TAG_GOOGLE" suffix.
        button_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setScaleX(0.95f);
                v.setScaleY(0.95f);
                Constants.hideKeyboard(getActivity());

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        v.setScaleX(1);
                        v.setScaleY(1);

                        String googleUrl = "http://www.google.com/search?q=" + Uri.encode(search_edit.getText().toString());
                        Intent googleIntent = new Intent(Intent.ACTION_VIEW);
                        googleIntent.setData(Uri.parse(googleUrl));
                        startActivity(googleIntent);

                        Constants.addToStringSearchedList(context, search_edit.getText().toString() + "//TAG_GOOGLE");
                    }
                }, 100);
            }
        });

        // The "search for" row follows its preference; afterTextChanged re-applies the same rule
        // on each edit.
        if (Constants.isSearchSugEnabled(context)) {
            search_string_container.setVisibility(View.VISIBLE);
        } else {
            search_string_container.setVisibility(View.GONE);
        }

        // Runs last because it needs every view found above; it also hides the search container
        // and installs a new recent-search fragment.
        setTheme();

        return rootView;
    }

    /**
     * Reads colors, typeface and icon background from preferences and applies them to every view.
     * The blocks run in order — defaults, then the classic override, then the minimal theme — and
     * each later block overwrites what an earlier one set, so the minimal theme's colors win when
     * both apply.
     */
    void setTheme() {
        if (search_container != null)
            search_container.setVisibility(View.GONE);
        // Each theme pass installs a new recent-search fragment; replaceRecentFragment does
        // nothing when the fragment is not added.
        replaceRecentFragment(new RecentSearchFragment(), "RECENT_FRAG");

        typeface = Constants.getTypeface(context);
        color1 = Constants.getColor1(context);
        color2 = Constants.getColor2(context);

        // Classic mode forces both colors to white before anything uses them.
        if (Constants.isClassic(context)) {
            color1 = Color.WHITE;
            color2 = Color.WHITE;
        }

        // Read here, so rows bound afterwards pick up the new background and mode.
        appIconBack = Constants.getAppBack(context);
        whichBack = Constants.whichAppBack(context);

        search_icon.setImageResource(R.drawable.ic_baseline_search_24);

        // MULTIPLY blends the icon with color2, tinting it to the theme color.
        search_icon.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        search_edit.setTypeface(typeface);
        search_edit.setTextColor(color2);
        search_edit.setHintTextColor(color2);

        if (!Constants.isClassic(context)) {
            search_edit.setShadowLayer(0.0f, 0.0f, 0.0f, color2);
        } else {
            search_edit.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        }

        button_1_txt.setTypeface(typeface);
        button_2_txt.setTypeface(typeface);
        button_3_txt.setTypeface(typeface);
        // Default label color; the minimal theme replaces it with its text color.
        button_1_txt.setTextColor(Color.WHITE);
        button_2_txt.setTextColor(Color.WHITE);
        button_3_txt.setTextColor(Color.WHITE);
        button_1_img.getDrawable().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        button_2_img.getDrawable().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        button_3_img.getDrawable().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        apps_text.setTextColor(color2);
        apps_text.setTypeface(typeface);
        contacts_text.setTextColor(color2);

        search_string_text.setTextColor(color2);
        search_string_text.setTypeface(typeface);

        // Default bar height is 6% of screen height, e.g. h = 2000 gives 120 px, with a bottom
        // margin of 3% of width.
        LinearLayout.LayoutParams searchLayParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                h * 6 / 100);

        searchLayParams.setMargins(0, 0, 0, w * 3 / 100);

        search_lay.setLayoutParams(searchLayParams);

        // The minimal theme lets the bar wrap its content and adds 5% side margins instead of the
        // fixed height.
        if (Constants.neoTheme(context).equalsIgnoreCase("theme_minimal")) {
            searchLayParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            searchLayParams.setMargins(w * 5 / 100, 0, w * 5 / 100, w * 3 / 100);

            search_lay.setLayoutParams(searchLayParams);
        }

        RelativeLayout.LayoutParams searchIconParams = new RelativeLayout.LayoutParams(w * 6 / 100,
                w * 6 / 100);
        searchIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        searchIconParams.setMargins(w * 5 / 100, 0, 0, 0);
        search_icon.setLayoutParams(searchIconParams);
        // Equal padding of 3% width on every side of the text box, e.g. 32 px for w = 1080.
        search_edit.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);

        search_string_text.setTypeface(typeface);

        // Both backgrounds are set from resources and then tinted: the bar with color1 and the
        // dotted text box with color2.
        search_lay.setBackgroundResource(R.drawable.search_global);
        search_edit.setBackgroundResource(R.drawable.search_global_dots);

        search_lay.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        search_edit.getBackground().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);

        // Classic mode swaps the tinted bar for a rounded shape with a thin white outline (stroke
        // w / 200, e.g. 5 px at w = 1080; corner radius 3% of w, e.g. 32 px) and removes the text
        // box background.
        if (Constants.isClassic(context)) {
            int radius = w * 3 / 100;

            GradientDrawable shape = new GradientDrawable();
            shape.setStroke(w / 200, Color.WHITE);
            shape.setColor(Color.parseColor("#50000000"));
            shape.setCornerRadius(radius);
            search_lay.setBackground(shape);

            search_edit.setBackground(null);

            search_edit.setTextColor(Color.WHITE);
            search_edit.setHintTextColor(Color.WHITE);

            search_icon.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);


        }
        // The minimal theme has a black variant using the light text color and a white icon, and a
        // light variant using the dark text color and a dark icon; both replace the bar background
        // with their own rounded shape.
        if (Constants.neoTheme(context).equalsIgnoreCase("theme_minimal")) {

            if (Constants.neoThemeMinimalBlack(context)) {
                search_edit.setHintTextColor(Constants.textColorLight(context));
                search_edit.setTextColor(Constants.textColorLight(context));

                int radius = w * 3 / 100;

                GradientDrawable shape2 = new GradientDrawable();
                shape2.setStroke(w / 200, Color.WHITE);
                shape2.setColor(Color.parseColor("#50000000"));
                shape2.setCornerRadius(radius);
                search_lay.setBackground(shape2);

                search_icon.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

                int textColor = Constants.textColorLight(context);
                button_1_txt.setTextColor(textColor);
                button_2_txt.setTextColor(textColor);
                button_3_txt.setTextColor(textColor);

                button_1_img.getDrawable().setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
                button_2_img.getDrawable().setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
                button_3_img.getDrawable().setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);

                contacts_text.setTextColor(textColor);
                apps_text.setTextColor(textColor);
                search_string_text.setTextColor(textColor);

            } else {

                search_edit.setTextColor(Constants.textColorDark(context));
                search_edit.setHintTextColor(Constants.textColorDark(context));

                int radius = w * 3 / 100;

                GradientDrawable shape2 = new GradientDrawable();
                shape2.setStroke(w / 200, Color.WHITE);
                shape2.setColor(Color.parseColor("#dbdbdb"));
                shape2.setCornerRadius(radius);
                search_lay.setBackground(shape2);

                search_icon.getDrawable().setColorFilter(Color.parseColor("#111111"), PorterDuff.Mode.MULTIPLY);

                int textColor = Constants.textColorDark(context);
                button_1_txt.setTextColor(textColor);
                button_2_txt.setTextColor(textColor);
                button_3_txt.setTextColor(textColor);

                button_1_img.getDrawable().setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
                button_2_img.getDrawable().setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
                button_3_img.getDrawable().setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);

                contacts_text.setTextColor(textColor);
                apps_text.setTextColor(textColor);
                search_string_text.setTextColor(textColor);

            }
        }
    }

    /**
     * Debounces typing: non-empty text shows the search area and schedules a search, while empty
     * text returns to the recent-search view.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // onTextChanged runs before afterTextChanged, so each keystroke cancels the previous
            // pending search before a new one is scheduled; only a pause of 150 ms lets a search
            // run.
            if (timer != null)
                timer.cancel();

        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Any non-empty text, including only spaces, shows the results area; showResult then
            // decides whether to search.
            if (s.length() > 0) {

                search_container.setVisibility(View.VISIBLE);

                if (Constants.isSearchSugEnabled(context))
                    search_string_container.setVisibility(View.VISIBLE);
                else
                    search_string_container.setVisibility(View.GONE);

                // Builds a label such as the search string, two spaces, then "cam" in quotes when
                // the text is cam.
                search_string_text.setText(getString(R.string.search_str) + "  \"" + s.toString() + "\"");

                // Hidden while typing and shown again when the box is emptied.
                recent_search_container.setVisibility(View.GONE);

                // debounce: search only after typing pauses
                timer = new Timer();
                // TimerTask runs on the timer's own thread, so the view work has to be posted to
                // the UI thread.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // getActivity() is called from the timer thread and returns null once the
                        // fragment is detached; the search is then dropped.
                        Activity activity = getActivity();
                        if (activity == null)
                            return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                showResult();
                            }
                        });

                    }
                }, 150);
            } else if (s.length() == 0) {
                // Clearing the text shows recent searches and hides every result section and the
                // "search for" row.
                search_container.setVisibility(View.VISIBLE);
                recent_search_container.setVisibility(View.VISIBLE);
                contacts_search_container.setVisibility(View.GONE);
                apps_search_container.setVisibility(View.GONE);
                search_string_container.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Resets both result lists and notifies their adapters, then searches only if the trimmed text
     * has characters. The untrimmed text is what gets matched, so "  " only clears the lists while
     * " cam" is matched with its leading space.
     */
    void showResult() {
        int length = search_edit.getText().toString().trim().length();
        applistitem.clear();
        allContactListForRecyler.clear();
        // Notifying right after clearing keeps the adapters' item counts in line with the now
        // empty lists before they are refilled.
        homeSearchAdapter.notifyDataSetChanged();
        contactsAdapter.notifyDataSetChanged();

        if (length > 0) {
            searchitem(search_edit.getText().toString());
        }
    } // method end

    /**
     * Fills allContactListForRecyler and applistitem with matches for the text. Contacts match
     * through containsIgnoreCaseApp; apps match by name prefix first and, when fewer than four are
     * found, by name substring.
     */
    private void searchitem(final String textToSearch) {

        // For each contact the match is added or removed, then the list is sorted by name, by
        // contact count and by starred. Collections.sort is stable, so the final order is starred
        // first, then most contacted, then name; e.g. two starred contacts with equal counts stay
        // in name order.
        if (isContactSearchEnabled) {
            for (ContactsSingle contacts : allContactList) {
                // Shown for every contact and hidden again just below if nothing has matched yet,
                // so the final state depends on whether any contact matched.
                contacts_search_container.setVisibility(View.VISIBLE);
                contacts_text.setVisibility(View.VISIBLE);

                if (containsIgnoreCaseApp(contacts.getCONTACT_NAME(), textToSearch)) {
                    allContactListForRecyler.add(contacts);
                } else {
                    allContactListForRecyler.remove(contacts);
                }

                if (allContactListForRecyler.isEmpty()) {
                    contacts_search_container.setVisibility(View.GONE);
                    contacts_text.setVisibility(View.GONE);
                } else {

                    // do all sorting here
                    Collections.sort(allContactListForRecyler, new Comparator<ContactsSingle>() {
                        @Override
                        public int compare(ContactsSingle lhs, ContactsSingle rhs) {
                            return lhs.getCONTACT_NAME().compareToIgnoreCase(rhs.getCONTACT_NAME());
                        }
                    });

                    Collections.sort(allContactListForRecyler, new Comparator<ContactsSingle>() {
                        @Override
                        public int compare(ContactsSingle lhs, ContactsSingle rhs) {

                            Long lhsCount = (long) lhs.getTIMES_CONTACTED();
                            Long rhsCount = (long) rhs.getTIMES_CONTACTED();

                            return rhsCount.compareTo(lhsCount);
                        }
                    });

                    Collections.sort(allContactListForRecyler, new Comparator<ContactsSingle>() {
                        @Override
                        public int compare(ContactsSingle lhs, ContactsSingle rhs) {

                            int lhsStarred = lhs.getSTARRED();
                            int rhsStarred = rhs.getSTARRED();

                            return Long.valueOf(rhsStarred).compareTo(Long.valueOf(lhsStarred));
                        }
                    });

                    // Short queries of three characters or fewer, spaces included, keep at most
                    // five contacts. Trimming after each step keeps the top five under the sort,
                    // so the final five are the best of all matches; e.g. "an" with 12 matches
                    // shows 5.
                    if (textToSearch.length() <= 3) {
                        if (allContactListForRecyler.size() > 5) {
                            allContactListForRecyler.subList(5, allContactListForRecyler.size()).clear();
                        }
                    }


                    contactsAdapter.notifyDataSetChanged();

                }
            }
        }

        // Prefix pass over every app; e.g. with "lo", "Lock" matches here, while "Clock" can only
        // match in the substring pass below.
        if (isAppSearchEnabled) {
            for (PInfo pInfo : allAppsList) {

                // Keeps the apps section hidden while nothing has matched; it is shown once at the
                // end if anything did.
                if (applistitem.size() == 0) {
                    apps_search_container.setVisibility(View.GONE);
                }

                if (pInfo.getAppname().toLowerCase().startsWith(textToSearch.toLowerCase())) {
                    applistitem.add(pInfo);
                }
                homeSearchAdapter.notifyDataSetChanged();
            }

            // The substring pass runs only when the prefix pass found fewer than four apps.
            if (applistitem.size() < 4) {
                for (PInfo pInfo : allAppsList) {

                    if (pInfo.getAppname().toLowerCase().contains(textToSearch.toLowerCase())) {
                        // Skips apps the prefix pass already added, as judged by the list's
                        // contains check.
                        if (!applistitem.contains(pInfo))
                            applistitem.add(pInfo);
                    }
                    homeSearchAdapter.notifyDataSetChanged();
                }
            }

            // Shows the apps section only when at least one app matched.
            if (applistitem.size() > 0) {
                apps_search_container.setVisibility(View.VISIBLE);
            }
        }

    }

    // CONTACTS LIST

    public class GetAllContactsSync extends AsyncTask<String, Void, String> {
        /**
         * Loads contacts off the UI thread and tells the contact adapter once done. The loaded
         * data only appears after the next searchitem copies matches into
         * allContactListForRecyler.
         */
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Uses the fragment's stored context; loadContactList swaps allContactList when it
            // finishes.
            loadContactList(context);
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {

            // onPostExecute runs on the UI thread, so touching the adapter is allowed here.
            contactsAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Shows matched apps, sizes each row from the screen width, and tells a tap from a long press
     * by timing the touch.
     */
    public class HomeSearchAdapter extends RecyclerView.Adapter<HomeSearchAdapter.MyViewHolder> {

        private List<PInfo> appList;
        private Context context;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView appName;
            public ImageView imageView, arrowIcon;
            public LinearLayout singleList;

            public MyViewHolder(View view) {
                super(view);
                appName = view.findViewById(R.id.text1);
                imageView = view.findViewById(R.id.icon1);
                singleList = view.findViewById(R.id.mainlay);
                arrowIcon = view.findViewById(R.id.arrow_icon);

                // Square icon of appIconSize percent of width; the product is taken first, e.g. 14
                // * 1080 / 100 = 151 px.
                LinearLayout.LayoutParams rowPram = new LinearLayout.LayoutParams(appIconSize * w / 100, appIconSize * w / 100);
                rowPram.setMargins(w * 3 / 100, w / 100, w * 2 / 100, w / 100);
                imageView.setPadding(w / 100, w / 100, w / 100, w / 100);
                imageView.setLayoutParams(rowPram);

                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                appName.setLayoutParams(textParams);
                appName.setEllipsize(TextUtils.TruncateAt.END);
                appName.setGravity(Gravity.CENTER);
                appName.setMaxLines(1);
                appName.setPadding(w * 3 / 100, 0, w / 100, 0);

                // Each row is 18% of the screen width with 1% margins.
                LinearLayout.LayoutParams singleListParams = new LinearLayout.LayoutParams(w * 18 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
                singleListParams.setMargins(w / 100, w / 100, w / 100, w / 100);
                singleList.setLayoutParams(singleListParams);

                RelativeLayout.LayoutParams arrowIconParams = new RelativeLayout.LayoutParams(w * 5 / 100, w * 5 / 100);
                arrowIconParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                arrowIconParams.setMargins(0, 0, w * 3 / 100, 0);
                arrowIcon.setLayoutParams(arrowIconParams);
                arrowIcon.setAlpha(0.7f);

                appName.setTypeface(typeface);


            }
        }

        public HomeSearchAdapter(Context context, List<PInfo> appList) {
            this.appList = appList;
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_search_single, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {


            // Icons are resolved on every bind through the selected icon pack, rather than cached
            // in the adapter.
            final PInfo pInfo = appList.get(position);
            holder.appName.setText(pInfo.getAppname());
            Drawable img = Constants.getAppIcon(context, pInfo.getPname(), pInfo.getLaunchName(),
                    Constants.getIconPackStr(context));
            holder.imageView.setImageDrawable(img);
            holder.appName.setTypeface(typeface);
            // This white is always replaced by one of the two branches just below.
            holder.appName.setTextColor(Color.WHITE);

            if (Constants.neoThemeMinimalBlack(context)) {
                holder.appName.setTextColor(Constants.textColorLight(context));
            } else {
                holder.appName.setTextColor(Constants.textColorDark(context));
            }

            // With no background the icon gets 2% padding; otherwise the shared background
            // drawable is tinted with color1 and padded 3%. The same Drawable instance is set on
            // every row.
            if (whichBack.equalsIgnoreCase("no_back")) {
                holder.imageView.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
            } else {
                holder.imageView.setBackground(appIconBack);
                holder.imageView.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
                holder.imageView.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
            }

            // Consumes every touch on the row. It stores the row as the global popup target, posts
            // the long-press popup on down, cancels it on move, cancel or a short up, and launches
            // the app on a short up.
            holder.singleList.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    // Written on every event, so the popup runnable always uses the most recently
                    // touched row.
                    pNameGlobal = pInfo.getPname();
                    lNameGlobal = pInfo.getLaunchName();
                    user_code = "" + pInfo.getUser_hash_code();
                    locationGLobal = position;
                    viewGlobal = holder.singleList;


                    // touchedNow is set and then checked at once, so every down posts the popup
                    // runnable for 500 ms later.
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
                    // An up less than 600 ms after the down counts as a tap, e.g. 300 ms launches
                    // the app. A 550 ms press has already shown the popup at 500 ms and still
                    // launches here, while 700 ms only leaves the popup.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        touchedNow = false;

                        endtime = System.currentTimeMillis();
                        if ((endtime - startTime) < 600) {
                            //it was a click
                            oneSecondHandler.removeCallbacks(oneSecondRunnable);
                            holder.singleList.setAlpha(1.0f);

                            Constants.hideKeyboard(getActivity());

                            Constants.addToRecentAppsList(context, pNameGlobal + "//" + lNameGlobal);
                            LaunchApp.launcheActivity(context, pNameGlobal, lNameGlobal, pInfo.get_userHandle(), holder.singleList);
                        }
                    }

                    // Moving more than 25 px from the down point on either axis cancels the
                    // pending popup; the tap check on up does not look at movement.
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        if (event.getRawX() > initialX + 25 || event.getRawX() < initialX - 25) {
                            oneSecondHandler.removeCallbacks(oneSecondRunnable);
                        } else if (event.getRawY() > initialY + 25 || event.getRawY() < initialY - 25) {
                            oneSecondHandler.removeCallbacks(oneSecondRunnable);
                        }
                    }
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        oneSecondHandler.removeCallbacks(oneSecondRunnable);
                    }

                    // Returning true consumes the gesture, so the row receives the move and up
                    // events this logic needs.
                    return true;

                }
            });

        }

        @Override
        public int getItemCount() {
            return appList.size();
        }

    }

    /**
     * Shows matched contacts with a photo or a default icon and opens the contact on tap.
     */
    public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.MyViewHolder> {

        private List<ContactsSingle> contactsSingles;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView name;
            public ImageView contactIcon;
            public LinearLayout singleList;
            public RelativeLayout containerLay;

            public MyViewHolder(View view) {
                super(view);
                name = view.findViewById(R.id.app_name);
                contactIcon = view.findViewById(R.id.app_icon);
                singleList = view.findViewById(R.id.singlelist);
                containerLay = view.findViewById(R.id.containerlay);

                // Same icon sizing rule as the app rows: appIconSize percent of width, with a 2%
                // top margin.
                RelativeLayout.LayoutParams rowPram = new RelativeLayout.LayoutParams(appIconSize * w / 100, appIconSize * w / 100);
                rowPram.setMargins(0, w * 2 / 100, 0, 0);
                contactIcon.setPadding(w / 100, w / 100, w / 100, w / 100);
                contactIcon.setLayoutParams(rowPram);

                // The name is limited to 14% of width inside an 18% row.
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                        w * 14 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);

                name.setLayoutParams(textParams);
                name.setPadding(w / 100, w / 100, w / 100, w / 100);

                LinearLayout.LayoutParams singleListParams = new LinearLayout.LayoutParams(w * 18 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
                singleListParams.setMargins(w / 100, w / 100, w / 100, w / 100);
                singleList.setLayoutParams(singleListParams);
                singleList.setGravity(Gravity.CENTER);

                name.setTypeface(typeface);


            }
        }

        public ContactsAdapter(List<ContactsSingle> contactsSingles) {
            this.contactsSingles = contactsSingles;
        }

        @Override
        public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.contacts_single, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            final ContactsSingle contactsSingle = contactsSingles.get(position);

            holder.name.setText(contactsSingle.getCONTACT_NAME());

            String thumb = contactsSingle.getCONTACT_IMAGE();

            // Without a thumbnail a default icon is used, tinted dark or light only under the
            // minimal theme.
            if (thumb == null) {
                holder.contactIcon.setImageResource(R.drawable.contact_icon);
                if (Constants.neoTheme(context).equalsIgnoreCase("theme_minimal")) {
                    if (Constants.neoThemeMinimalBlack(context))
                        holder.contactIcon.getDrawable().setColorFilter(Color.parseColor("#fbfbfb"), PorterDuff.Mode.MULTIPLY);
                    else
                        holder.contactIcon.getDrawable().setColorFilter(Color.parseColor("#111111"), PorterDuff.Mode.MULTIPLY);
                }

            } else if (isAdded() && holder.contactIcon != null) {
                // Loads the thumbnail as a bitmap and shows it as a circle; the branch needs
                // isAdded because getResources requires the fragment to be attached.
                Glide.with(context)
                        .asBitmap()
                        .load(thumb)
                        .into(new BitmapImageViewTarget(holder.contactIcon) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                holder.contactIcon.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            }

            // Unlike app rows, the no-background mode still sets a resource background on the
            // contact icon.
            if (whichBack.equalsIgnoreCase("no_back")) {
                holder.contactIcon.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
                holder.contactIcon.setBackgroundResource(R.drawable.no_back_real);
            } else {
                holder.contactIcon.setBackground(appIconBack);
                holder.contactIcon.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
                holder.contactIcon.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
            }


            // Shrinks the row to 90%, hides the keyboard, and after 100 ms restores the scale,
            // opens the contact by id and records it as a recent contact. Any failure to start the
            // activity is swallowed, and the contact is recorded either way.
            holder.singleList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    v.setScaleX(0.9f);
                    v.setScaleY(0.9f);

                    Constants.hideKeyboard(getActivity());

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            v.setScaleX(1);
                            v.setScaleY(1);

                            try {
                                Intent contactIntent = new Intent(Intent.ACTION_VIEW);
                                // The id is appended to the contacts content URI, e.g. id 42 adds
                                // the path segment 42.
                                contactIntent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                                        String.valueOf(contactsSingle.getCONTACT_ID())));
                                startActivity(contactIntent);
                            } catch (Exception e) {
                            }

                            Constants.addToRecentContactList(context, contactsSingle.getCONTACT_ID() + "");

                        }
                    }, 100);
                }
            });

            // The white set here is always replaced by one of the two branches below.
            holder.name.setTypeface(typeface);
            holder.name.setTextColor(Color.WHITE);

            if (Constants.neoThemeMinimalBlack(context)) {
                holder.name.setTextColor(Constants.textColorLight(context));
            } else {
                holder.name.setTextColor(Constants.textColorDark(context));
            }

        }

        @Override
        public int getItemCount() {
            return contactsSingles.size();
        }

    }

    /**
     * Contacts matching the current query, shown by contactsAdapter; created with the fragment so
     * the receivers and onCreateView can clear it before any search.
     */
    ArrayList<ContactsSingle> allContactListForRecyler = new ArrayList<>();

    /**
     * Fills the shared contact list from the contacts provider. It runs on the AsyncTask
     * background thread. A new list is filled and then put in place whole, so repeated loads
     * replace the data instead of appending to it, and a search meanwhile still sees the old list.
     */
    public void loadContactList(Context context) {

        if (allContactList != null) {
            ArrayList<ContactsSingle> loaded = new ArrayList<>();

            Log.e("contanct method called", "=======================");
            try {
                ContentResolver cr = context.getContentResolver();
                // A null projection reads every column; the order puts the user's own profile
                // first, then contacts that have a phone number.
                Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                        null, null, null, "IS_USER_PROFILE DESC,HAS_PHONE_NUMBER DESC");

                // Column indexes are looked up once before the loop and reused for every row.
                int nameIndex = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                int thumbIndex = cur.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI);

                int idColumnIndex = cur.getColumnIndex(ContactsContract.Contacts._ID);
                int starredIndex = cur.getColumnIndex(ContactsContract.Contacts.STARRED);

                int timesContactedIndex = cur.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED);

                // Each row becomes one ContactsSingle with its id, display name, thumbnail URI,
                // starred value and contact count; searchitem later sorts on the last two.
                while (cur.moveToNext()) {

                    ContactsSingle contactsSingle = new ContactsSingle();

                    long contactId = cur.getLong(idColumnIndex);
                    String contactName = cur.getString(nameIndex);
                    String thumb = cur.getString(thumbIndex);
                    int starredInt = cur.getInt(starredIndex);
                    int timesContactedInt = cur.getInt(timesContactedIndex);

                    contactsSingle.setCONTACT_ID(contactId);
                    contactsSingle.setCONTACT_NAME(contactName);
                    contactsSingle.setCONTACT_IMAGE(thumb);
                    contactsSingle.setSTARRED(starredInt);
                    contactsSingle.setTIMES_CONTACTED(timesContactedInt);

                    loaded.add(contactsSingle);
                }

                cur.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The swap happens even after an exception, so rows read before the failure, or none
            // at all, replace the previous list.
            allContactList = loaded;

        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Hides the soft keyboard using the focused view's window token, falling back to a new
     * unattached View when nothing has focus.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    /**
     * Scales the view around its center (0.5 of its own size on both axes) over ms milliseconds;
     * fill-after keeps the end scale, e.g. 1 to 0.9 over 100 ms leaves the view at 90%.
     */
    public static void scaleAnimate(View view, final float fromX, final float toX, final float fromY,
                                    final float toY, final int ms) {
        ScaleAnimation anim = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(ms);
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        view.startAnimation(anim);
    }

    /**
     * Puts a fragment into the recent-search container. It does nothing without a context or when
     * the fragment is not added. commitAllowingStateLoss lets the commit run after state has been
     * saved, at the cost of losing the change if that state is restored.
     */
    void replaceRecentFragment(Fragment callFragment, String tag) {
        if (context != null && isAdded()) {
            recent_search_container.removeAllViews();
            fragmentTransactionSearch = getChildFragmentManager().beginTransaction();
            fragmentTransactionSearch.replace(R.id.recent_search_container, callFragment, tag);

            fragmentTransactionSearch.commitAllowingStateLoss();
        }
    }

    /**
     * Case-insensitive contact match. A query shorter than 3 characters must begin the first word;
     * longer queries match any word prefix or any substring. For "John Smith": "sm" fails, "smi"
     * and "ohn" match. A null on either side never matches, and an empty query matches every name
     * because every string starts with "".
     */
    public static boolean containsIgnoreCaseApp(String text, String match) {

        if (text == null || match == null) {
            return false;
        } else {

            text = text.toLowerCase();
            match = match.toLowerCase();

            // split always returns at least one element, even for an empty name, so parts[0]
            // exists.
            String[] parts = text.split(" ");

            if (match.length() < 3) {

                if (parts.length > 0)
                    if (parts[0].startsWith(match)) {
                        return true;
                    }
            } else {
                for (int i = 0; i < parts.length; i++) {
                    if (parts[i].startsWith(match)) {
                        return true;
                    }

                    if (match.length() > 2) {
                        if (text.contains(match)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;

    }

    /**
     * Returning false means this listener takes no further events for a drag.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        return false;
    }

    /**
     * Drag shadow one third of the view's width larger on both axes, drawn by scaling the view to
     * fit.
     */
    private static class MyDragShadowBuilder extends View.DragShadowBuilder {

        private Point mScaleFactor;

        public MyDragShadowBuilder(View v) {
            super(v);
        }

        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {

            // Both dimensions grow by width / 3, e.g. a 300 x 400 view gives a 400 x 500 shadow
            // with the touch point at its center.
            int width = getView().getWidth() + getView().getWidth() / 3;
            int height = getView().getHeight() + getView().getWidth() / 3;
            shadowSize.set(width, height);
            // Keeps the shadow size for onDrawShadow, which turns it into scale factors.
            mScaleFactor = shadowSize;

            shadowTouchPoint.set(width / 2, height / 2);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            // For the 300 x 400 example the canvas scales by 400 / 300 = 1.33 and 500 / 400 =
            // 1.25, so the drawn view fills the shadow.
            canvas.scale(mScaleFactor.x / (float) getView().getWidth(),
                    mScaleFactor.y / (float) getView().getHeight());
            getView().draw(canvas);
        }
    }
}
