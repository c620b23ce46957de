/*
 * Builds a launcher panel with three parts: a row of the five newest installs, a row of the apps
 * with the most foreground time over roughly the last day, and a grid of first letters that opens
 * the apps starting with the chosen letter. Each row and the letter grid are filled from the
 * shared static list flowAllAppsList, so that list must be populated before the view is created.
 * All app tiles share one touch scheme: a quick release launches the app, while a press held for
 * 500 ms without moving opens a pop-up menu. That pop-up reads its target from static fields that
 * every touch event overwrites. onViewCreated wires the views and then loads the index, the recent
 * row and the used row, in that order.
 */
package zennotec.launcher.scifi.utils;

import android.animation.Animator;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import zennotec.launcher.scifi.Constants;
import zennotec.launcher.scifi.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Shows most recent and most used apps—most used based on usage stats.
 */
public class QuickAppsFragment extends Fragment {

    RelativeLayout main_lay;
    TextView quick_index;
    Typeface typeface;
    Context context;
    Button usage_access_btn;

    /**
     * Screen width and height in pixels, read in onCreateView; most sizes below are percentages of
     * these two values.
     */
    int w, h;
    /**
     * Static so the static loader and the touch listeners can reach these views without an
     * instance; they hold whatever the last created view assigned.
     */
    public static FlowLayout apps_view, flow_index;

    public static ImageView arrow_back;
    /**
     * Source list for every section; the sections only read it and never add to it.
     */
    public static ArrayList<PInfo> flowAllAppsList = new ArrayList<>();
    RelativeLayout app_index_lay;

    public static int color1, color2;
    public static TextView most_recent_text, most_used_text;
    public static LinearLayout most_recent_apps_lay;
    public static LinearLayout most_used_apps_lay;
    public static LinearLayout most_recent_apps;
    LinearLayout most_used_apps;

    /**
     * Press start and release times in milliseconds, compared on release to tell a tap from a long
     * press.
     */
    public static long startTime, endtime;
    /**
     * Handlers and runnables built in onCreate; the touch listeners post the one-second runnable
     * on press and remove it on release, move or cancel.
     */
    public static Handler oneSecondHandler, twoSecondHandler;
    public static Runnable oneSecondRunnable;
    public static Runnable twoSecondRunnable;
    /**
     * Raw screen coordinates of the last press, used as the centre of the 25 px movement window
     * that cancels the pending pop-up.
     */
    public static float initialX, initialY;
    public static boolean touchedNow = false;
    /**
     * Target of the pending pop-up. Each touch event on any tile rewrites these, so when the
     * delayed runnable fires it shows the menu for the tile touched last.
     */
    public static String pNameGlobal = "", lNameGlobal = "", userhandlercode;
    public static int locationGLobal = 0;
    public static View viewGlobal = null;
    /**
     * Icon edge as a percentage of screen width, e.g. 14 on a 1080 px wide screen gives 14 * 1080
     * / 100 = 151 px; loadMostRecentApps overwrites it from Constants.
     */
    public static int appIconSize = 14;
    /**
     * True while the per-letter app grid is in front; the back arrow acts only when this is set.
     */
    public static boolean showingApps = false;

    /**
     * Keeps the attaching context, which the later setup and permission checks use in place of
     * requireContext().
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handlers are built with no looper argument, so they post to the thread running
        // onCreate, which is the main thread for a fragment.
        oneSecondHandler = new Handler();
        // Posted 500 ms after a press; shows the pop-up menu for the tile described by the global
        // fields.
        oneSecondRunnable = new Runnable() {
            @Override
            public void run() {
                // The fragment can detach during the 500 ms delay, in which case there is no
                // activity to anchor the pop-up to and nothing is shown.
                if (getActivity() != null) {
                    MyPopUpWindow.showPopApp(getActivity(), viewGlobal, locationGLobal, initialX, initialY, pNameGlobal, lNameGlobal, userhandlercode, false, false, false);
                }
            }
        };
        twoSecondHandler = new Handler();
        twoSecondRunnable = new Runnable() {
            @Override
            public void run() {

            }
        };
    }

    /**
     * Inflates the layout and records the screen size before onViewCreated, which needs w and h
     * for its layout sizes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.quick_apps_fragment, container, false);
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
        return rootView;
    }

    /**
     * Applies theme values, sizes the sections, then fills them; the three loaders need the views
     * found above, so they run last.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        typeface = Constants.getTypeface(context);
        color1 = Constants.getColor1(context);
        color2 = Constants.getColor2(context);

        flow_index = view.findViewById(R.id.flow_index);
        app_index_lay = view.findViewById(R.id.app_index_lay);
        quick_index = view.findViewById(R.id.quick_index);
        usage_access_btn = view.findViewById(R.id.usage_access_btn);

        main_lay = view.findViewById(R.id.main_lay);

        // Fades the whole panel in from transparent over 300 ms.
        main_lay.setAlpha(0f);
        main_lay.animate().alpha(1.0f).setDuration(300);

        apps_view = view.findViewById(R.id.apps_view);
        // The letter index area takes half the screen height, e.g. 2000 px high gives 1000 px;
        // each app row below gets 18 %, i.e. 360 px.
        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h * 50 / 100);
        app_index_lay.setLayoutParams(params5);
        arrow_back = view.findViewById(R.id.arrow_back);

        most_recent_text = view.findViewById(R.id.most_recent_text);
        most_used_text = view.findViewById(R.id.most_used_text);

        most_recent_apps_lay = view.findViewById(R.id.most_recent_apps_lay);
        most_used_apps_lay = view.findViewById(R.id.most_used_apps_lay);
        most_recent_apps = view.findViewById(R.id.most_recent_apps);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h * 18 / 100);
        most_recent_apps_lay.setLayoutParams(params);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h * 18 / 100);
        most_used_apps_lay.setLayoutParams(params2);
        most_used_apps = view.findViewById(R.id.most_used_apps);

        // loadIndex builds the letter grid from flowAllAppsList; the recent row is filled without
        // the slide animation because isAppInstalled is false here.
        loadIndex();
        loadMostRecentApps(context, false);
        loadMostUsedApps(context, false);

        quick_index.setTypeface(typeface);
        quick_index.setTextColor(color1);

        usage_access_btn.setTypeface(typeface);

        arrow_back.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);

        quick_index.setShadowLayer(0.1f, 0.1f, 0.1f, Color.parseColor("#90111111"));
        quick_index.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.settings_medium_text));
    }

    /**
     * Fills the most-used row from the usage-stats service when usage access is granted; otherwise
     * shows a button that opens the system usage-access settings. The isAppInstalled flag is not
     * read. Tiles are added to most_used_apps without clearing it first.
     */
    private void loadMostUsedApps(final Context context, boolean isAppInstalled) {

        most_used_text.setTypeface(typeface);
        most_used_text.setTextColor(color1);
        most_used_text.setShadowLayer(0.1f, 0.1f, 0.1f, Color.parseColor("#90111111"));
        most_used_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.settings_medium_text));
        ArrayList<UsageList> statsUsageList = new ArrayList<>();
        // Usage access is an app-op and not a runtime permission, so it is checked through
        // AppOpsManager in isAccessGranted.
        boolean granted = isAccessGranted();

        if (granted) {
            usage_access_btn.setVisibility(View.GONE);
            UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

            // The query window runs from the same time of day yesterday up to the current time.
            // Calendar is lenient by default, so on the first of a month day 0 rolls back to the
            // last day of the previous month.
            Calendar cal = Calendar.getInstance();
            Calendar cal1 = Calendar.getInstance();
            int year = cal1.get(Calendar.YEAR);
            int date = cal1.get(Calendar.DAY_OF_MONTH);
            int month = cal1.get(Calendar.MONTH);
            Log.e("TOME", "" + date + "  " + month + "  " + year);
            cal.set(Calendar.DAY_OF_MONTH, date - 1);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.YEAR, year);

            Calendar cal2 = Calendar.getInstance();
            cal2.set(Calendar.DAY_OF_MONTH, date);
            cal2.set(Calendar.MONTH, month);
            cal2.set(Calendar.YEAR, year);

            // Daily buckets can yield several UsageStats entries for the same package across the
            // window, which is why the list is merged by package name below.
            List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, cal.getTimeInMillis(), cal2.getTimeInMillis());
            for (UsageStats usageStats : stats) {
                // The millisecond total is integer-divided before the float conversion, so 1999 ms
                // becomes 1 s and anything under 1000 ms becomes 0 and is dropped.
                float foregroundSeconds = Float.valueOf(usageStats.getTotalTimeInForeground() / 1000);
                if (foregroundSeconds != 0) {
                    // Excludes this launcher itself from its own ranking.
                    if (!usageStats.getPackageName().equalsIgnoreCase(context.getPackageName())) {
                        UsageList usageList = new UsageList();
                        usageList.setPackName(usageStats.getPackageName());
                        usageList.setTotaltime(foregroundSeconds);
                        statsUsageList.add(usageList);
                    }
                }
            }

            // Merges entries per package by summing their seconds, e.g. two buckets of 40 s and 25
            // s for one package become a single 65 s entry; the first occurrence fixes the
            // package's position before sorting.
            ArrayList<UsageList> newStatsUsageList = new ArrayList<>();
            ArrayList<String> stringsChecker = new ArrayList<>();
            for (int i = 0; i < statsUsageList.size(); i++) {
                String packName = statsUsageList.get(i).getPackName();
                float totalTime = statsUsageList.get(i).getTotaltime();

                // stringsChecker matches names exactly, while the inner search below compares them
                // ignoring case.
                if (!stringsChecker.contains(packName)) {
                    stringsChecker.add(packName);
                    UsageList ul = new UsageList();
                    ul.setPackName(packName);
                    ul.setTotaltime(totalTime);
                    newStatsUsageList.add(ul);
                } else {
                    // Replaces the stored entry with a new object holding the running total rather
                    // than changing it in place.
                    for (int j = 0; j < newStatsUsageList.size(); j++) {
                        String packName2 = newStatsUsageList.get(j).getPackName();
                        if (packName2.equalsIgnoreCase(packName)) {
                            float totalTime2 = newStatsUsageList.get(j).getTotaltime();
                            float newTotal = totalTime2 + totalTime;
                            UsageList ul = new UsageList();
                            ul.setPackName(packName2);
                            ul.setTotaltime(newTotal);
                            newStatsUsageList.set(j, ul);
                        }
                    }
                }
            }

            // Longest foreground time first
            Collections.sort(newStatsUsageList, new Comparator<UsageList>() {
                // Totals are cut to whole seconds and subtracted in reverse, e.g. 120 s against 45
                // s returns 45 - 120 = -75, so the 120 s app sorts first; totals within the same
                // second compare equal.
                @Override
                public int compare(UsageList usageList, UsageList t1) {
                    int rc1 = (int) usageList.getTotaltime();
                    int rc2 = (int) t1.getTotaltime();
                    return rc2 - rc1;
                }
            });

            // Keeps only packages that also appear in flowAllAppsList, in usage order, taking the
            // first five matches.
            ArrayList<PInfo> commonList = new ArrayList<>();

            for (int i = 0; i < newStatsUsageList.size(); i++) {
                String packName = newStatsUsageList.get(i).getPackName();
                // A package with several launchable entries in flowAllAppsList adds each of them
                // while room remains.
                for (int j = 0; j < flowAllAppsList.size(); j++) {
                    if (packName.equalsIgnoreCase(flowAllAppsList.get(j).getPname())) {
                        // At most five entries, one row of tiles.
                        if (commonList.size() < 5) {
                            commonList.add(flowAllAppsList.get(j));
                        }
                    }
                }
            }

            // Hidden apps are stored as "package//launchName" strings and matched ignoring case;
            // this filter runs after the five-item cap, so each hidden match leaves the row one
            // tile shorter.
            ArrayList<String> hiddenList = Constants.getHiddenList(context);

            if (flowAllAppsList != null) {
                for (int i = 0; i < hiddenList.size(); i++) {
                    Iterator<PInfo> appIterator = commonList.iterator();
                    while (appIterator.hasNext()) {
                        PInfo pInfo = appIterator.next();
                        if ((pInfo.getPname() + "//" + pInfo.getLaunchName()).equalsIgnoreCase(hiddenList.get(i))) {
                            appIterator.remove();
                        }
                    }
                }
            }

            // Each tile is a vertical layout with the icon above a one-line, ellipsized name, 20 %
            // of the screen width wide.
            for (int i = 0; i < commonList.size(); i++) {
                final int position = i;
                final PInfo pInfo = commonList.get(i);
                LinearLayout appLay = new LinearLayout(context);
                appLay.setOrientation(LinearLayout.VERTICAL);
                appLay.setGravity(Gravity.CENTER_HORIZONTAL);
                // With a 1080 px wide screen each tile is 216 px, so five tiles fill the row
                // exactly.
                ViewGroup.LayoutParams parms = new ViewGroup.LayoutParams(w * 20 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
                appLay.setLayoutParams(parms);
                appLay.setPadding(0, h / 100, 0, h / 100);
                Drawable icon = pInfo.getIcon();

                ImageView imageView = new ImageView(context);
                imageView.setImageDrawable(icon);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(appIconSize * w / 100, appIconSize * w / 100));
                imageView.setPadding(w / 100, w / 100, w / 100, w / 100);

                TextView textView = new TextView(context);
                String appName = pInfo.getAppname();
                textView.setText(appName);
                textView.setGravity(Gravity.CENTER);

                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params2.setMargins(w / 200, w / 100, w / 200, w / 100);
                textView.setLayoutParams(params2);

                textView.setTypeface(typeface);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                textView.setShadowLayer(0.1f, 0.1f, 0.1f, Color.parseColor("#90111111"));

                textView.setMaxLines(1);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                appLay.addView(imageView);
                appLay.addView(textView);
                most_used_apps.addView(appLay);

                // The listener consumes every event it receives, so later events of the same
                // gesture also reach it.
                appLay.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(final View v, MotionEvent event) {
                        // Written on every event so the delayed pop-up targets this tile.
                        pNameGlobal = pInfo.getPname();
                        lNameGlobal = pInfo.getLaunchName();
                        locationGLobal = position;
                        viewGlobal = appLay;
                        userhandlercode = "" + pInfo.getUser_hash_code();
                        // A press shrinks the tile to 95 % and schedules the pop-up for 500 ms
                        // later.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            startTime = System.currentTimeMillis();
                            touchedNow = true;
                            scaleAnimate(appLay, 1.0f, 0.95f, 1.0f, 0.95f);
                            if (touchedNow) {
                                touchedNow = false;
                                oneSecondHandler.postDelayed(oneSecondRunnable, 500);
                            }
                            initialY = event.getRawY();
                            initialX = event.getRawX();
                        }

                        // A release before 600 ms counts as a tap: it cancels the pending pop-up
                        // and launches the app through LaunchApp.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            touchedNow = false;
                            endtime = System.currentTimeMillis();
                            long diff = endtime - startTime;
                            if (diff < 600) {
                                oneSecondHandler.removeCallbacks(oneSecondRunnable);
                                LaunchApp.launcheActivity(context, pInfo.getPname(), pInfo.getLaunchName(), null, v);
                            }
                            if (diff < 1200) {
                                twoSecondHandler.removeCallbacks(twoSecondRunnable);
                            }
                        }

                        // Moving more than 25 px on either axis from the press point cancels the
                        // pending pop-up, so scrolling does not open the menu.
                        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            int ofset = 25;
                            float currentx = event.getRawX();
                            float currenty = event.getRawY();

                            if (currentx > (initialX + ofset) || currentx < (initialX - ofset)) {
                                oneSecondHandler.removeCallbacks(oneSecondRunnable);
                            }

                            if (currenty > (initialY + ofset) || currenty < (initialY - ofset)) {
                                oneSecondHandler.removeCallbacks(oneSecondRunnable);
                            }
                        }

                        // A cancelled gesture, e.g. when a parent takes over the touch, removes
                        // both pending callbacks.
                        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            oneSecondHandler.removeCallbacks(oneSecondRunnable);
                            twoSecondHandler.removeCallbacks(twoSecondRunnable);
                        }
                        return true;
                    }
                });
            }
        } else {
            // Without usage access the row stays empty and the button opens the system
            // usage-access screen; the result returns to onActivityResult under request code
            // 11011.
            usage_access_btn.setVisibility(View.VISIBLE);
            usage_access_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        // Some devices have no activity for this intent; the exception is caught
                        // so the click has no effect instead of crashing.
                        startActivityForResult(intent, 11011);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * After the user returns from the usage-access screen, the most-used row is loaded again if
     * access is now granted, otherwise a toast asks for it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11011) {
            if (isAccessGranted()) {
                loadMostUsedApps(context, false);
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.please_usage_access), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns true only when the app-op for reading usage stats is in MODE_ALLOWED for this
     * package's uid. A null context or a missing package record gives false.
     */
    private boolean isAccessGranted() {

        try {
            if (context != null) {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                int mode = 0;
                // checkOpNoThrow returns a mode instead of throwing when the op is denied.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                            applicationInfo.uid, applicationInfo.packageName);
                }
                return (mode == AppOpsManager.MODE_ALLOWED);
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    /**
     * Static so it can refill the recent row without a fragment instance; it uses the static views
     * and colours that onViewCreated sets, so it must not run before them. When isAppInstalled is
     * true the row's visibility changes with a 600 ms slide animation.
     */
    public static void loadMostRecentApps(final Context context, boolean isAppInstalled) {

        // Read on every call, so a changed icon size setting shows up the next time the row is
        // refilled.
        appIconSize = Constants.getHomeAppSize(context);

        if (context == null) {
            return;
        }

        // When the recent row is turned off in settings, it is hidden and the sliding out finishes
        // before it is marked GONE.
        if (Constants.isRecentAppShowing(context)) {
            if (isAppInstalled) {
                YoYo.with(Techniques.SlideInRight).duration(600).playOn(most_recent_apps_lay);
                most_recent_apps_lay.setVisibility(View.VISIBLE);
            } else {
                most_recent_apps_lay.setVisibility(View.VISIBLE);
            }
        } else {
            if (isAppInstalled) {
                YoYo.with(Techniques.SlideOutRight).onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        most_recent_apps_lay.setVisibility(View.GONE);
                    }
                }).duration(600).playOn(most_recent_apps_lay);
            } else {
                most_recent_apps_lay.setVisibility(View.GONE);
            }
        }

        // Local screen size, since the instance fields w and h are not reachable from a static
        // method.
        int w = context.getResources().getDisplayMetrics().widthPixels;
        int h = context.getResources().getDisplayMetrics().heightPixels;

        Typeface typeface = Constants.getTypeface(context);
        most_recent_text.setTypeface(typeface);
        most_recent_text.setTextColor(color1);
        most_recent_text.setShadowLayer(0.1f, 0.1f, 0.1f, Color.parseColor("#90111111"));
        most_recent_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.settings_medium_text));

        if (context != null) {
            // Clears the previous tiles so each call rebuilds the row instead of appending to it.
            most_recent_apps.removeAllViews();
            // Sorts a copy so the order of the shared flowAllAppsList is left unchanged.
            final ArrayList<PInfo> commonList = new ArrayList<>(flowAllAppsList);
            final ArrayList<PInfo> newList = new ArrayList<>();
            // Newest install date first: arguments are compared in reverse order.
            Collections.sort(commonList, new Comparator<PInfo>() {
                @Override
                public int compare(PInfo p1, PInfo p2) {
                    return p2.getInstallDate().compareTo(p1.getInstallDate());
                }
            });

            // Up to five tiles: the five newest installs, or every app when there are fewer.
            newList.addAll(commonList.subList(0, Math.min(5, commonList.size())));

            for (int i = 0; i < newList.size(); i++) {
                final int position = i;
                final PInfo pInfo = newList.get(i);
                LinearLayout appLay = new LinearLayout(context);
                appLay.setOrientation(LinearLayout.VERTICAL);
                appLay.setGravity(Gravity.CENTER_HORIZONTAL);
                ViewGroup.LayoutParams parms = new ViewGroup.LayoutParams(w * 20 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
                appLay.setLayoutParams(parms);
                appLay.setPadding(0, h / 100, 0, h / 100);
                Drawable icon = pInfo.getIcon();

                ImageView imageView = new ImageView(context);
                imageView.setImageDrawable(icon);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(appIconSize * w / 100, appIconSize * w / 100));
                imageView.setPadding(w / 100, w / 100, w / 100, w / 100);

                TextView textView = new TextView(context);
                String appName = pInfo.getAppname();
                textView.setText(appName);
                textView.setGravity(Gravity.CENTER);

                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params2.setMargins(w / 200, w / 100, w / 200, w / 100);
                textView.setLayoutParams(params2);

                textView.setTypeface(typeface);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                textView.setShadowLayer(0.1f, 0.1f, 0.1f, Color.parseColor("#90111111"));

                textView.setMaxLines(1);
                textView.setEllipsize(TextUtils.TruncateAt.END);

                appLay.addView(imageView);
                appLay.addView(textView);

                most_recent_apps.addView(appLay);

                // Same press and launch rules as the most-used tiles.
                appLay.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(final View v, MotionEvent event) {
                        pNameGlobal = pInfo.getPname();
                        lNameGlobal = pInfo.getLaunchName();
                        locationGLobal = position;
                        viewGlobal = appLay;
                        userhandlercode = "" + pInfo.getUser_hash_code();
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            startTime = System.currentTimeMillis();
                            touchedNow = true;
                            scaleAnimate(appLay, 1.0f, 0.95f, 1.0f, 0.95f);
                            if (touchedNow) {
                                touchedNow = false;
                                oneSecondHandler.postDelayed(oneSecondRunnable, 500);
                            }
                            initialY = event.getRawY();
                            initialX = event.getRawX();
                        }

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            touchedNow = false;
                            endtime = System.currentTimeMillis();
                            long diff = endtime - startTime;
                            if (diff < 600) {
                                oneSecondHandler.removeCallbacks(oneSecondRunnable);
                                LaunchApp.launcheActivity(context, pInfo.getPname(), pInfo.getLaunchName(), null, v);
                            }
                            if (diff < 1200) {
                                twoSecondHandler.removeCallbacks(twoSecondRunnable);
                            }
                        }

                        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            int ofset = 25;
                            float currentx = event.getRawX();
                            float currenty = event.getRawY();

                            if (currentx > (initialX + ofset) || currentx < (initialX - ofset)) {
                                oneSecondHandler.removeCallbacks(oneSecondRunnable);
                            }

                            if (currenty > (initialY + ofset) || currenty < (initialY - ofset)) {
                                oneSecondHandler.removeCallbacks(oneSecondRunnable);
                            }
                        }

                        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            oneSecondHandler.removeCallbacks(oneSecondRunnable);
                            twoSecondHandler.removeCallbacks(twoSecondRunnable);
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Builds one letter tile per distinct first letter. Tapping a letter slides the grid out,
     * slides apps_view in, and refills apps_view with that letter's apps; the back arrow reverses
     * the slides. Must run after flow_index, apps_view and arrow_back are found, and it appends to
     * flow_index without clearing it.
     */
    void loadIndex() {

        final String[] sections = getSection();
        final int iconsize = Constants.getHomeAppSize(context);
        // Only acts while the app grid is showing; it slides the letter grid back in and brings it
        // to the front once its animation ends, so it receives touches again.
        arrow_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (showingApps) {

                    YoYo.with(Techniques.SlideInLeft).onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            flow_index.bringToFront();
                        }
                    }).duration(300).playOn(flow_index);

                    YoYo.with(Techniques.SlideOutRight).duration(300).playOn(apps_view);
                    YoYo.with(Techniques.ZoomOut).duration(300).playOn(arrow_back);
                    showingApps = false;
                }
            }
        });

        final ArrayList<PInfo> appsList = new ArrayList<>();
        for (int i = 0; i < sections.length; i++) {
            final int position = i;
            final String letter = sections[i];
            TextView textView = new TextView(context);
            // Letter tiles are square, 15 % of the screen width on each side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w * 15 / 100, w * 15 / 100);
            textView.setText(letter);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.WHITE);
            textView.setShadowLayer(0.5f, 0.5f, 0.0f, Color.parseColor("#333333"));
            textView.setTypeface(typeface);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            textView.setLayoutParams(params);
            flow_index.addView(textView);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Apps are collected when the letter is tapped, so they match flowAllAppsList
                    // as it is at that moment.
                    final ArrayList<PInfo> myApps = getAppsByLetter(letter);
                    YoYo.with(Techniques.SlideOutLeft).duration(300).playOn(flow_index);
                    YoYo.with(Techniques.SlideInRight).onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            apps_view.bringToFront();
                        }
                    }).duration(300).playOn(apps_view);
                    showingApps = true;

                    arrow_back.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.ZoomIn).duration(300).playOn(arrow_back);
                    // Removes the previous letter's tiles before adding the new ones.
                    apps_view.removeAllViews();
                    for (int k = 0; k < myApps.size(); k++) {
                        PInfo pInfo = myApps.get(k);

                        String appname = pInfo.getAppname();
                        pInfo.getPname();
                        Drawable icon = pInfo.getIcon();

                        ViewGroup.LayoutParams parms = new ViewGroup.LayoutParams(w * 20 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
                        final LinearLayout layout = new LinearLayout(context);
                        layout.setOrientation(LinearLayout.VERTICAL);
                        apps_view.addView(layout);
                        layout.setPadding(0, h * 3 / 100, 0, 0);
                        layout.setLayoutParams(parms);
                        layout.setGravity(Gravity.CENTER_HORIZONTAL);

                        ImageView appIcon = new ImageView(context);
                        appIcon.setImageDrawable(icon);
                        // Uses the icon size read once when loadIndex ran, not the static
                        // appIconSize.
                        appIcon.setLayoutParams(new LinearLayout.LayoutParams(iconsize * w / 100, iconsize * w / 100));

                        layout.addView(appIcon);

                        TextView appName = new TextView(context);
                        appName.setText(appname);

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(w / 100, w * 2 / 100, w / 100, w / 100);
                        appName.setLayoutParams(lp);
                        appName.setMaxLines(1);
                        appName.setGravity(Gravity.CENTER_HORIZONTAL);
                        appName.setEllipsize(TextUtils.TruncateAt.END);
                        appName.setTextColor(Color.WHITE);
                        appName.setTypeface(typeface);
                        appName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

                        layout.addView(appName);

                        // Same tap and long-press timing as the row tiles, but here release,
                        // movement and cancel also scale the tile back from 95 % to full size.
                        layout.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(final View v, MotionEvent event) {
                                pNameGlobal = pInfo.getPname();
                                lNameGlobal = pInfo.getLaunchName();
                                locationGLobal = position;
                                viewGlobal = layout;
                                userhandlercode = "" + pInfo.getUser_hash_code();
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    startTime = System.currentTimeMillis();
                                    touchedNow = true;
                                    scaleAnimate(layout, 1.0f, 0.95f, 1.0f, 0.95f);
                                    if (touchedNow) {
                                        touchedNow = false;
                                        oneSecondHandler.postDelayed(oneSecondRunnable, 500);
                                    }
                                    initialY = event.getRawY();
                                    initialX = event.getRawX();
                                }

                                // A release before 600 ms launches the app; any release before
                                // 1200 ms, which includes those taps, restores the tile's size.
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    touchedNow = false;
                                    endtime = System.currentTimeMillis();
                                    long diff = endtime - startTime;
                                    if (diff < 600) {
                                        oneSecondHandler.removeCallbacks(oneSecondRunnable);
                                        scaleAnimate(layout, 0.95f, 1.0f, 0.95f, 1.0f);
                                        LaunchApp.launcheActivity(context, pInfo.getPname(), pInfo.getLaunchName(), null, v);
                                    }
                                    if (diff < 1200) {
                                        twoSecondHandler.removeCallbacks(twoSecondRunnable);
                                        scaleAnimate(layout, 0.95f, 1.0f, 0.95f, 1.0f);
                                    }
                                }

                                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                    int ofset = 25;
                                    float currentx = event.getRawX();
                                    float currenty = event.getRawY();

                                    if (currentx > (initialX + ofset) || currentx < (initialX - ofset)) {
                                        oneSecondHandler.removeCallbacks(oneSecondRunnable);
                                    }

                                    if (currenty > (initialY + ofset) || currenty < (initialY - ofset)) {
                                        oneSecondHandler.removeCallbacks(oneSecondRunnable);
                                    }
                                    // Runs on every move event, so the tile returns to full size
                                    // as soon as the finger moves even if the pop-up is still
                                    // pending.
                                    scaleAnimate(layout, 0.95f, 1.0f, 0.95f, 1.0f);
                                }

                                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                                    oneSecondHandler.removeCallbacks(oneSecondRunnable);
                                    twoSecondHandler.removeCallbacks(twoSecondRunnable);
                                    scaleAnimate(layout, 0.95f, 1.0f, 0.95f, 1.0f);
                                }
                                return true;
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Returns apps whose name starts with the given letter, ignoring case, in flowAllAppsList
     * order; names that are empty are skipped.
     */
    private ArrayList<PInfo> getAppsByLetter(String letter) {
        final ArrayList<PInfo> sortedList = new ArrayList<>();
        for (int i = 0; i < flowAllAppsList.size(); i++) {
            PInfo p = flowAllAppsList.get(i);

            if (p.getAppname().length() > 0) {
                // The first character is turned into a one-character string so it can be compared
                // with the section label.
                if (letter.equalsIgnoreCase(p.getAppname().charAt(0) + "")) {
                    sortedList.add(p);
                }
            }
        }
        return sortedList;
    }

    /**
     * Collects the uppercase first character of each app name, once each, in the order the apps
     * appear in flowAllAppsList. An empty or null list gives an empty array.
     */
    private String[] getSection() {
        List<String> returnList = new ArrayList<String>(26);

        if (flowAllAppsList != null && flowAllAppsList.size() > 0) {
            int count = flowAllAppsList.size();
            for (int i = 0; i < count; i++) {
                if (flowAllAppsList.get(i).getAppname().length() > 0) {
                    // toUpperCase uses the default locale, and getAppsByLetter compares ignoring
                    // case, so a label still finds lower-case names.
                    String tmp = String.valueOf(flowAllAppsList.get(i).getAppname().charAt(0)).toUpperCase();
                    if (!returnList.contains(tmp))
                        returnList.add(tmp);
                } else {
                    // Each app with an empty name adds a "##" label; getAppsByLetter compares a
                    // label with a single first character and skips empty names, so this label
                    // lists no apps.
                    returnList.add("##");
                }
            }
            return returnList.toArray(new String[0]);
        }
        return new String[]{};
    }

    /**
     * Scales the view about its centre over 300 ms; presses pass 1.0 to 0.95, and the index tiles
     * pass the reverse to restore the size.
     */
    public static void scaleAnimate(View view, float from_x, float to_x, float from_y, float to_y) {
        ScaleAnimation animation = new ScaleAnimation(from_x, to_x, from_y, to_y, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        // Keeps the end scale after the animation, so a pressed tile stays at 95 % until a later
        // call scales it back.
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        view.startAnimation(animation);
    }

}
