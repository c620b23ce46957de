/*
 * Scans the device's launchable activities on a background task and turns each one into a record
 * holding its package, activity class, label, icon, user profile, install date and category.
 * getPackages starts LongOperation. Its onPreExecute resets the shared static lists on the UI
 * thread, doInBackground fills the static apps list through getInstalledApps, and onPostExecute
 * sorts that list by label and pushes it into the all-apps, home and quick-apps screens through
 * their static fields. On API 26 and later, category values gathered during the scan build a row
 * of filter chips, and allAppSBackToNormal undoes a chip filter. On the first run only,
 * addToHomeApp seeds the saved home list from fixed activity lists plus package-name checks, and
 * every scan prunes home entries whose package is no longer installed.
 */
package zennotec.launcher.scifi.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.UserHandle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zennotec.launcher.scifi.AllAppsFragment;
import zennotec.launcher.scifi.AppListener;
import zennotec.launcher.scifi.Constants;
import zennotec.launcher.scifi.HomeFragment;
import zennotec.launcher.scifi.MainActivity;
import zennotec.launcher.scifi.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Each instance describes one launchable activity. The instance that calls getPackages also acts
 * as the scanner: it keeps per-scan state (icon-pack string, category set, timings) in its own
 * fields, while results go to the static fields shared by every instance.
 */
public class PInfo {
    private String appname = "";
    private String pname = "";
    private String versionName = "";
    private String launchName = "";
    private int versionCode = 0;
    /**
     * Resolved once at scan time and possibly turned grayscale there. Readers get this Drawable
     * object itself, so a color filter set on it shows wherever it is drawn.
     */
    private Drawable icon;
    /**
     * First install time of the package. On the pre-API-26 path it is set to the epoch when the
     * package lookup fails, so such apps sort last in the newest-first order.
     */
    private Date installDate;
    /**
     * Holds ApplicationInfo.category and is set only on the API 26+ path. Records built on the
     * older path keep the default 0, but the chip row that reads this value is only built on API
     * 26+.
     */
    private int category;
    /**
     * Distinct category values seen during a scan. getInstalledApps writes it on the background
     * thread and onPostExecute drains it into the chip row, so it only fills on the instance that
     * ran the scan.
     */
    HashSet<Integer> categoryVal = new HashSet<>();
    /**
     * Wall-clock bounds of a scan in milliseconds, read only to log the elapsed time.
     */
    long startTime;
    long endTime;
    /**
     * Shared readiness flag. getPackages sets it to false, and it stays false until onPostExecute
     * has sorted the new list.
     */
    public static boolean isAppReady;
    /**
     * Package names collected by the last scan, including hidden ones, because they are added
     * before the hidden-list check. A package with several launcher activities or profiles appears
     * once per activity.
     */
    public static ArrayList<String> pNameList = new ArrayList<>();
    /**
     * Result of the most recent scan. It is null until the first scan finishes, and each
     * background run assigns a new list rather than refilling the old one. Screens copy from it,
     * so later changes to those copies leave it alone.
     */
    public static ArrayList<PInfo> apps;
    /**
     * Profile that owns the activity. The API 26+ path stores the scanned profile, and the older
     * path stores the calling process's own user.
     */
    private UserHandle _userHandle;
    /**
     * Hash code of the profile, recorded only on the API 26+ path; on the older path it stays 0.
     */
    private int user_hash_code;
    /**
     * Copied from Constants in onPreExecute on the UI thread, so the whole background scan reads
     * one fixed value. When empty, icons come from the system; otherwise Constants.getAppIcon
     * resolves them with this string.
     */
    String iconPackStr = "";

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * Marks the shared list as not ready and runs a new LongOperation. A fresh task is created
     * each time because an AsyncTask instance can only be executed once.
     */
    public void getPackages(Context context) {
        isAppReady = false;
        LongOperation longOperation = new LongOperation(context);
        longOperation.execute();
    }

    /**
     * Inner, non-static class, so its steps read and write the fields of the PInfo that created
     * it. The order is fixed by AsyncTask: onPreExecute and onPostExecute run on the UI thread,
     * and doInBackground runs between them on a worker thread.
     */
    public class LongOperation extends AsyncTask<String, Void, String> {
        Context context;

        private LongOperation(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            // Replaces the static list reference with the new scan result. The returned string is
            // always null, and onPostExecute does not use its argument.
            apps = getInstalledApps(context);
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Must run before doInBackground, because getInstalledApps reads iconPackStr for every
            // icon it resolves.
            iconPackStr = Constants.getIconPackStr(context);
            // pNameList is cleared here on the UI thread and refilled by the background scan, so
            // it is only complete after onPostExecute.
            pNameList.clear();
            startTime = System.currentTimeMillis();
            // apps is null before the first scan completes. After that, the old list is emptied in
            // place, so any code still holding that list object sees it empty until doInBackground
            // assigns the new one.
            if (apps != null) {
                apps.clear();
                // categoryVal is only cleared when apps already exists. On the first scan it
                // starts empty, so the new scan's values are the only ones in it.
                categoryVal.clear();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(String s) {
            endTime = System.currentTimeMillis();
            // Integer division truncates to whole seconds: a scan of 2500 ms prints and logs 2.
            System.out.println((endTime - startTime) / 1000);
            Log.e("timetaken", (endTime - startTime) / 1000 + " sec");
            // Case-insensitive label order, so "maps" sorts before "Music". apps keeps this order,
            // and every copy made below starts from it.
            Collections.sort(apps, new Comparator<PInfo>() {
                public int compare(PInfo p1, PInfo p2) {
                    return p1.getAppname().compareToIgnoreCase(p2.getAppname());
                }
            });
            // Created up front because the home-list pruning near the end reads and writes
            // "home_array" through it.
            ArrayHelper arrayHelper = new ArrayHelper(context);
            // The Handler is built here on the UI thread, so the runnable runs on that thread one
            // second later. It acts only while MainActivity.iconPackChanger is set and clears the
            // flag, so the swap happens once per icon-pack change.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (MainActivity.iconPackChanger) {
                        MainActivity.iconPackChanger = false;
                        if (Constants.PRE_SET_EDIT) {
                            // Each view is null-checked on its own because either may not exist;
                            // the progress bar is hidden and the icon-pack list shown only in the
                            // PRE_SET_EDIT mode.
                            if (MainActivity.progressBar != null) {
                                MainActivity.progressBar.setVisibility(View.GONE);
                            }
                            if (MainActivity.scrollViewIconPack != null) {
                                MainActivity.scrollViewIconPack.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }, 1000);

            // Set before the screens below are updated, so readers of isAppReady may see true
            // while those screens still hold the previous data.
            isAppReady = true;

            if (HomeFragment.all_apps_text != null) {
                // The count excludes hidden apps because getInstalledApps filters them out. With
                // 87 entries the text is "87 " followed by the localized apps string, shown in
                // capitals once the view is made visible elsewhere.
                HomeFragment.all_apps_text.setText(apps.size() + " " + context.getString(R.string.apps_str));
                HomeFragment.all_apps_text.setAllCaps(true);
                HomeFragment.all_apps_text.setVisibility(View.GONE);
            }

            // Unless AppListener.isInstalled is set, the home fragment is told to reload one
            // second later, on the UI thread.
            if (!AppListener.isInstalled) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        sendMessageHomeApp(context);
                    }
                }, 1000);
            }

            // First-run setup. An absent key returns the default, so this block runs once per
            // install, and the stored marker keeps it from running again.
            SharedPreferences prefs2 = context.getSharedPreferences("Mypref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs2.edit();
            String firstOpen = prefs2.getString(Constants.FIRST_TIME_LAUNCHER, "");
            if (firstOpen.equalsIgnoreCase("")) {
                editor.putString(Constants.FIRST_TIME_LAUNCHER, "done");
                editor.apply();
                // Runs after the name sort, so when several installed apps match the phone, camera
                // or messaging lists, the one earliest by label wins.
                addToHomeApp(context, apps);
                HomeFragment.isEasyGifShowing = true;
                HomeFragment.loadSwipeUpGif(context);
            }

            // The all-apps screen gets its own copy of the list, so sorting or filtering it never
            // reorders apps.
            if (AllAppsFragment.allAppsList != null) {
                AllAppsFragment.allAppsList.clear();
                AllAppsFragment.allAppsList.addAll(apps);

                SharedPreferences sharedPreferences = MainActivity.getSharedPreferences(context);
                String ALL_APPS_ORDER_type = sharedPreferences.getString("ALL_APPS_ORDER", "");
                // Only "notalphabetic", compared ignoring case, switches to install-date order. A
                // missing key or any other value keeps the name order from above.
                if (ALL_APPS_ORDER_type.equalsIgnoreCase("notalphabetic")) {
                    Collections.sort(AllAppsFragment.allAppsList, new Comparator<PInfo>() {
                        public int compare(PInfo p1, PInfo p2) {
                            Date date1 = p1.getInstallDate();
                            Date date2 = p2.getInstallDate();
                            // Arguments are swapped to get newest first: an app installed last
                            // week sorts ahead of one installed last year.
                            return date2.compareTo(date1);
                        }
                    });
                }

                AllAppsFragment.adapter.notifyDataSetChanged();
            }

            // Snapshot of the category set. It has to be taken before categoryVal is cleared, and
            // the click handlers below use the fixed value of their own branch rather than this
            // list.
            ArrayList<Integer> cat_value = new ArrayList<>();
            if (HomeFragment.all_apps_text != null) {
                // Clicking the app-count text clears any category filter. It does nothing when no
                // filter is active, because allAppSBackToNormal checks ALL_APPS_CHANGE.
                HomeFragment.all_apps_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        allAppSBackToNormal();
                    }
                });
            }

            if (AllAppsFragment.hori_flow != null) {
                // Chips are built only on API 26+, matching the only scan path that fills
                // categoryVal.
                if (Build.VERSION.SDK_INT >= 26) {
                    if (categoryVal != null) {
                        // An empty set leaves whatever chips are already in the row untouched.
                        if (categoryVal.size() > 0) {
                            cat_value.addAll(categoryVal);
                            categoryVal.clear();
                            // The row is rebuilt from scratch on each scan, so chips never repeat.
                            // The "all" chip always comes first, followed by one chip per
                            // recognised category.
                            AllAppsFragment.hori_flow.removeAllViews();
                            TextView textView_all = getHoriCategory(context, context.getString(R.string.hori_all));
                            AllAppsFragment.hori_flow.addView(textView_all);
                            textView_all.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    allAppSBackToNormal();
                                }
                            });
                            // Values 0 through 7 match ApplicationInfo's CATEGORY_GAME, AUDIO,
                            // VIDEO, IMAGE, SOCIAL, NEWS, MAPS and PRODUCTIVITY. Any other value,
                            // such as CATEGORY_UNDEFINED (-1), gets no chip. Chip order follows
                            // the HashSet's iteration order, not the order the apps were scanned
                            // in.
                            for (int t = 0; t < cat_value.size(); t++) {
                                Integer integer = cat_value.get(t);
                                if (integer == 0) {
                                    TextView textView = getHoriCategory(context, context.getString(R.string.hori_games));
                                    // The view id is the category value itself, so a chip can be
                                    // found by its category number.
                                    textView.setId(integer);
                                    AllAppsFragment.hori_flow.addView(textView);
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Filters the full static apps list, not the list on
                                            // screen, so tapping one chip after another works
                                            // without going back to "all". Example: with
                                            // categories [0, 4, 0] in apps, the games chip shows
                                            // the two apps with 0.
                                            ArrayList<PInfo> cat_list = new ArrayList<>();
                                            for (int i = 0; i < apps.size(); i++) {
                                                PInfo pInfo = apps.get(i);
                                                int cat = pInfo.getCategory();
                                                if (cat == 0) {
                                                    cat_list.add(pInfo);
                                                }
                                            }
                                            // Marks the list as filtered so allAppSBackToNormal
                                            // knows to restore it. The flag lives in Constants, so
                                            // any screen can undo the filter.
                                            Constants.ALL_APPS_CHANGE = true;
                                            AllAppsFragment.allAppsList.clear();
                                            AllAppsFragment.allAppsList.addAll(cat_list);
                                            // The index bar stays hidden while a filter is
                                            // applied, and allAppSBackToNormal shows it again.
                                            AllAppsFragment.recyclerView.setIndexBarVisibility(false);
                                            AllAppsFragment.adapter.notifyDataSetChanged();
                                        }
                                    });
                                } else if (integer == 1) {
                                    // Same filtering as the games chip, for category value 1.
                                    TextView textView = getHoriCategory(context, context.getString(R.string.hori_audio));
                                    textView.setId(integer);
                                    AllAppsFragment.hori_flow.addView(textView);
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ArrayList<PInfo> cat_list = new ArrayList<>();
                                            for (int i = 0; i < apps.size(); i++) {
                                                PInfo pInfo = apps.get(i);
                                                int cat = pInfo.getCategory();
                                                if (cat == 1) {
                                                    cat_list.add(pInfo);
                                                }
                                            }
                                            Constants.ALL_APPS_CHANGE = true;
                                            AllAppsFragment.allAppsList.clear();
                                            AllAppsFragment.allAppsList.addAll(cat_list);
                                            AllAppsFragment.recyclerView.setIndexBarVisibility(false);
                                            AllAppsFragment.adapter.notifyDataSetChanged();
                                        }
                                    });
                                } else if (integer == 2) {
                                    // Same filtering as the games chip, for category value 2.
                                    TextView textView = getHoriCategory(context, context.getString(R.string.hori_video));
                                    textView.setId(integer);
                                    AllAppsFragment.hori_flow.addView(textView);
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ArrayList<PInfo> cat_list = new ArrayList<>();
                                            for (int i = 0; i < apps.size(); i++) {
                                                PInfo pInfo = apps.get(i);
                                                int cat = pInfo.getCategory();
                                                if (cat == 2) {
                                                    cat_list.add(pInfo);
                                                }
                                            }
                                            Constants.ALL_APPS_CHANGE = true;
                                            AllAppsFragment.allAppsList.clear();
                                            AllAppsFragment.allAppsList.addAll(cat_list);
                                            AllAppsFragment.recyclerView.setIndexBarVisibility(false);
                                            AllAppsFragment.adapter.notifyDataSetChanged();
                                        }
                                    });
                                } else if (integer == 3) {
                                    // Same filtering as the games chip, for category value 3.
                                    TextView textView = getHoriCategory(context, context.getString(R.string.hori_image));
                                    textView.setId(integer);
                                    AllAppsFragment.hori_flow.addView(textView);
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ArrayList<PInfo> cat_list = new ArrayList<>();
                                            for (int i = 0; i < apps.size(); i++) {
                                                PInfo pInfo = apps.get(i);
                                                int cat = pInfo.getCategory();
                                                if (cat == 3) {
                                                    cat_list.add(pInfo);
                                                }
                                            }
                                            Constants.ALL_APPS_CHANGE = true;
                                            AllAppsFragment.allAppsList.clear();
                                            AllAppsFragment.allAppsList.addAll(cat_list);
                                            AllAppsFragment.recyclerView.setIndexBarVisibility(false);
                                            AllAppsFragment.adapter.notifyDataSetChanged();
                                        }
                                    });
                                } else if (integer == 4) {
                                    // Same filtering as the games chip, for category value 4.
                                    TextView textView = getHoriCategory(context, context.getString(R.string.hori_social));
                                    textView.setId(integer);
                                    AllAppsFragment.hori_flow.addView(textView);
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ArrayList<PInfo> cat_list = new ArrayList<>();
                                            for (int i = 0; i < apps.size(); i++) {
                                                PInfo pInfo = apps.get(i);
                                                int cat = pInfo.getCategory();
                                                if (cat == 4) {
                                                    cat_list.add(pInfo);
                                                }
                                            }
                                            Constants.ALL_APPS_CHANGE = true;
                                            AllAppsFragment.allAppsList.clear();
                                            AllAppsFragment.allAppsList.addAll(cat_list);
                                            AllAppsFragment.recyclerView.setIndexBarVisibility(false);
                                            AllAppsFragment.adapter.notifyDataSetChanged();
                                        }
                                    });
                                } else if (integer == 5) {
                                    // Same filtering as the games chip, for category value 5.
                                    TextView textView = getHoriCategory(context, context.getString(R.string.hori_news));
                                    textView.setId(integer);
                                    AllAppsFragment.hori_flow.addView(textView);
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ArrayList<PInfo> cat_list = new ArrayList<>();
                                            for (int i = 0; i < apps.size(); i++) {
                                                PInfo pInfo = apps.get(i);
                                                int cat = pInfo.getCategory();
                                                if (cat == 5) {
                                                    cat_list.add(pInfo);
                                                }
                                            }
                                            Constants.ALL_APPS_CHANGE = true;
                                            AllAppsFragment.allAppsList.clear();
                                            AllAppsFragment.allAppsList.addAll(cat_list);
                                            AllAppsFragment.recyclerView.setIndexBarVisibility(false);
                                            AllAppsFragment.adapter.notifyDataSetChanged();
                                        }
                                    });
                                } else if (integer == 6) {
                                    // Same filtering as the games chip, for category value 6.
                                    TextView textView = getHoriCategory(context, context.getString(R.string.hori_maps));
                                    textView.setId(integer);
                                    AllAppsFragment.hori_flow.addView(textView);
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ArrayList<PInfo> cat_list = new ArrayList<>();
                                            for (int i = 0; i < apps.size(); i++) {
                                                PInfo pInfo = apps.get(i);
                                                int cat = pInfo.getCategory();
                                                if (cat == 6) {
                                                    cat_list.add(pInfo);
                                                }
                                            }
                                            Constants.ALL_APPS_CHANGE = true;
                                            AllAppsFragment.allAppsList.clear();
                                            AllAppsFragment.allAppsList.addAll(cat_list);
                                            AllAppsFragment.recyclerView.setIndexBarVisibility(false);
                                            AllAppsFragment.adapter.notifyDataSetChanged();
                                        }
                                    });
                                } else if (integer == 7) {
                                    // Same filtering as the games chip, for category value 7.
                                    TextView textView = getHoriCategory(context, context.getString(R.string.hori_productivity));
                                    textView.setId(integer);
                                    AllAppsFragment.hori_flow.addView(textView);
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ArrayList<PInfo> cat_list = new ArrayList<>();
                                            for (int i = 0; i < apps.size(); i++) {
                                                PInfo pInfo = apps.get(i);
                                                int cat = pInfo.getCategory();
                                                if (cat == 7) {
                                                    cat_list.add(pInfo);
                                                }
                                            }
                                            Constants.ALL_APPS_CHANGE = true;
                                            AllAppsFragment.allAppsList.clear();
                                            AllAppsFragment.allAppsList.addAll(cat_list);
                                            AllAppsFragment.recyclerView.setIndexBarVisibility(false);
                                            AllAppsFragment.adapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }

            // Prunes the saved home list so that entries for apps that are no longer installed
            // disappear after each scan.
            ArrayList<String> homeList = arrayHelper.getArray("home_array");
            for (Iterator<String> iterator = homeList.iterator(); iterator.hasNext(); ) {
                String app_str = iterator.next(); // must be called before you can call iterator.remove()

                // Home entries use "//" between package and activity: "pkg//pkg.Main" splits into
                // "pkg" and "pkg.Main". Only the package part is checked.
                String[] split = app_str.split("//");
                if (split.length > 0) {
                    String entryPackage = split[0];
                    Log.e("pname", entryPackage);

                    // Folder and contact entries reuse the first slot for a tag instead of a
                    // package, so they are never looked up as packages and are always kept.
                    if (!entryPackage.equalsIgnoreCase(Constants.FOLDER_TAG)) {
                        if (!entryPackage.equalsIgnoreCase(Constants.TAG_CONTACT)) {
                            if (!Constants.isPackageExisted(context, entryPackage)) {
                                // Removal goes through the iterator so the loop can keep walking
                                // the same list.
                                iterator.remove();
                            }
                        }
                    }
                }
            }
            // Written back on every scan, even when nothing was removed.
            arrayHelper.saveArray("home_array", homeList);

            // The search page, the category page and the utility page are reloaded only after apps
            // is final, so all three read the new list.
            sendMessageSearch(context);
            sendMessageCat(context);
            ApplyChanges.LOAD_UTI_PAGE(context);

            // Quick apps gets its own copy of the list with the launcher's own package taken out.
            if (QuickAppsFragment.flowAllAppsList != null) {
                QuickAppsFragment.flowAllAppsList.clear();
                QuickAppsFragment.flowAllAppsList.addAll(apps);
                for (Iterator<PInfo> iterator = QuickAppsFragment.flowAllAppsList.iterator(); iterator.hasNext(); ) {
                    PInfo p1 = iterator.next();
                    String pname = p1.getPname();
                    if (pname.equalsIgnoreCase(context.getPackageName())) {
                        iterator.remove();
                        // Stops after the first match, so only one entry with the launcher's
                        // package name is removed.
                        break;
                    }
                }
            }
        }
    }

    public UserHandle get_userHandle() {
        return _userHandle;
    }

    public void set_userHandle(UserHandle _userHandle) {
        this._userHandle = _userHandle;
    }

    public int getUser_hash_code() {
        return user_hash_code;
    }

    public void setUser_hash_code(int user_hash_code) {
        this.user_hash_code = user_hash_code;
    }

    /**
     * Sends a local, in-process broadcast with action LOAD_CATEGORY_PAGE. Whatever receiver is
     * registered for that action rebuilds the category page.
     */
    private void sendMessageCat(Context context) {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("LOAD_CATEGORY_PAGE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Refills the all-apps list from apps, which is in label order, and shows the index bar again.
     * It only acts when the list exists and a chip filter is marked active, so repeated calls do
     * nothing after the first.
     */
    public static void allAppSBackToNormal() {
        if (AllAppsFragment.recyclerView != null) {
            if (Constants.ALL_APPS_CHANGE) {
                Constants.ALL_APPS_CHANGE = false;
                AllAppsFragment.allAppsList.clear();
                AllAppsFragment.allAppsList.addAll(apps);
                AllAppsFragment.adapter.notifyDataSetChanged();
                AllAppsFragment.recyclerView.setIndexBarVisibility(true);
            }
        }
    }

    /**
     * Builds one chip for the category row. Padding is 3% of the screen width on every side, using
     * integer math: a 1080-pixel-wide screen gives 3240 / 100 = 32 px.
     */
    public static TextView getHoriCategory(Context context, String cat) {
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
        int padding = (3 * width) / 100;
        TextView textView = new TextView(context);
        textView.setText(cat);
        textView.setTypeface(Constants.getTypeface(context));
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // In classic mode the text is plain white; otherwise it takes the theme color from
        // Constants.getColor2.
        if (Constants.isClassic(context)) {
            textView.setTextColor(Color.WHITE);
        } else {
            textView.setTextColor(Constants.getColor2(context));
        }
        return textView;
    }

    /**
     * Returns one record per visible launchable activity. As side effects it fills the static
     * pNameList and this instance's categoryVal. The hidden list is read once at the start, so
     * changes to it made during the scan are not seen.
     */
    public ArrayList<PInfo> getInstalledApps(Context context) {
        ArrayList<PInfo> res = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        ArrayList<String> hiddenPkgList = Constants.getHiddenList(context);
        // On API 26+ LauncherApps lists activities for every user profile the launcher can see,
        // work profiles included. Older versions query the package manager for the current user
        // only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LauncherApps mLauncherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            List<UserHandle> profiles = mLauncherApps.getProfiles();
            for (UserHandle profile : profiles) {
                // A null package name asks for the launcher activities of every package in this
                // profile.
                List<LauncherActivityInfo> list = mLauncherApps.getActivityList(null, profile);
                for (LauncherActivityInfo ai : list) {
                    String pname1 = ai.getApplicationInfo().packageName;
                    String appNamem = ai.getLabel().toString();
                    android.content.ComponentName cn = ai.getComponentName();
                    // The activity class name is the second half of the "pkg//activity" keys used
                    // by the hidden list and the home list.
                    String launchName = cn.getClassName();
                    PInfo newInfo = new PInfo();
                    newInfo.pname = pname1;
                    newInfo.launchName = launchName;
                    // getFirstInstallTime is in epoch milliseconds.
                    Date installDate = new Date(ai.getFirstInstallTime());
                    newInfo.installDate = installDate;
                    pNameList.add(pname1);

                    // When the icon-pack string is empty, the system icon is used; otherwise
                    // Constants.getAppIcon resolves the icon with it. Either way, monochrome mode
                    // applies the grayscale filter.
                    if (iconPackStr.equalsIgnoreCase("")) {
                        if (Constants.isMonoChrome(context)) {
                            // Density 0 asks for the default density. The badged form carries the
                            // profile badge for apps from a work profile.
                            Drawable d = ai.getBadgedIcon(0);
                            ColorMatrix matrix = new ColorMatrix();
                            // Saturation 0 makes the color matrix map every color to its gray
                            // value.
                            matrix.setSaturation(0);
                            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                            d.setColorFilter(filter);
                            newInfo.icon = d;
                        } else {
                            // Non-monochrome icons have any color filter cleared, so a gray filter
                            // from an earlier monochrome scan does not carry over to a Drawable
                            // that may be shared.
                            ai.getBadgedIcon(0).clearColorFilter();
                            newInfo.icon = ai.getBadgedIcon(0);
                        }
                    } else {
                        if (Constants.isMonoChrome(context)) {
                            Drawable d = Constants.getAppIcon(context, newInfo.pname, newInfo.launchName, iconPackStr);
                            ColorMatrix matrix = new ColorMatrix();
                            matrix.setSaturation(0);
                            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                            d.setColorFilter(filter);
                            newInfo.icon = d;
                        } else {
                            newInfo.icon = Constants.getAppIcon(context, newInfo.pname, newInfo.launchName, iconPackStr);
                            if (newInfo.icon != null) {
                                newInfo.icon.clearColorFilter();
                            }
                        }
                    }
                    newInfo.appname = appNamem;
                    newInfo.set_userHandle(profile);
                    // Stored next to the handle so callers can compare profiles by int.
                    newInfo.setUser_hash_code(profile.hashCode());

                    int category = ai.getApplicationInfo().category;
                    newInfo.setCategory(category);
                    // Every category value is recorded, including those of apps later hidden, so a
                    // category chip can appear even when all of its apps are hidden.
                    categoryVal.add(category);

                    // Hidden entries are keyed "package//activity", so hiding one activity leaves
                    // the package's other activities visible.
                    if (!hiddenPkgList.contains(newInfo.pname + "//" + newInfo.launchName)) {
                        res.add(newInfo);
                    }
                }
            }
        } else {
            // ACTION_MAIN with CATEGORY_LAUNCHER matches exactly the activities that show up in a
            // launcher.
            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            List<ResolveInfo> installedAppList = pm.queryIntentActivities(mainIntent, 0);
            for (int i = 0; i < installedAppList.size(); i++) {
                ResolveInfo info = installedAppList.get(i);
                PInfo newInfo = new PInfo();
                newInfo.appname = info.activityInfo.loadLabel(pm).toString();
                newInfo.pname = info.activityInfo.packageName;
                newInfo.launchName = info.activityInfo.name;
                // This path sees only the current user, so every record gets the calling process's
                // own handle.
                UserHandle _userHandle = android.os.Process.myUserHandle();
                newInfo.set_userHandle(_userHandle);
                pNameList.add(newInfo.pname);
                // On this path the icon always comes from Constants.getAppIcon, with no monochrome
                // filter and no empty-string check.
                newInfo.icon = Constants.getAppIcon(context, newInfo.pname, newInfo.launchName, iconPackStr);
                try {
                    PackageInfo pkgInfo;
                    // Install time is read per package, so a package with several launcher
                    // activities is looked up once for each of them.
                    pkgInfo = pm.getPackageInfo(newInfo.pname, 0);
                    Date installDate = new Date(pkgInfo.firstInstallTime);
                    newInfo.installDate = installDate;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // A package that disappears between the query and this lookup gets the epoch
                    // as its install date, and the record is still added.
                    newInfo.installDate = new Date(0);
                }
                if (!hiddenPkgList.contains(newInfo.getPname() + "//" + newInfo.getLaunchName())) {
                    res.add(newInfo);
                }
            }
        }
        return res;
    }

    /**
     * Tests the FLAG_SYSTEM bit of the package's ApplicationInfo.
     */
    private boolean isSystemPackage(PackageInfo pInfo) {
        return (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getLaunchName() {
        return launchName;
    }

    public void setLaunchName(String launchName) {
        this.launchName = launchName;
    }

    public Date getInstallDate() {
        return installDate;
    }

    public void setInstallDate(Date installDate) {
        this.installDate = installDate;
    }

    /**
     * Builds the first-run home list. Fixed lists name known phone, camera and messaging
     * activities, and further checks look for particular packages. Matching entries are saved to
     * "home_array" as "package//activity" strings, replacing whatever was stored there before.
     */
    private void addToHomeApp(Context context, ArrayList<PInfo> installedApps) {
        // Entries are "package/activity" with a single slash, unlike the double slash in saved
        // home entries. The pairs are compared ignoring case.
        ArrayList<String> phone_array = new ArrayList<>();
        phone_array.add("com.android.contacts/com.android.contacts.BbDialtactsMainFrameActivity");
        phone_array.add("com.android.contacts/com.android.contacts.CallDialtactsActivity");
        phone_array.add("com.android.contacts/com.android.contacts.CallLog");
        phone_array.add("com.android.contacts/com.android.contacts.CallLogActivity");
        phone_array.add("com.android.contacts/com.android.contacts.CallLogShortcut");
        phone_array.add("com.android.contacts/com.android.contacts.DialerActivity");
        phone_array.add("com.android.contacts/com.android.contacts.DialtactsActivity");
        phone_array.add("com.android.contacts/com.android.contacts.DialtactsActivityAlias");
        phone_array.add("com.android.contacts/com.android.contacts.DialtactsCallListEntryActivity");
        phone_array.add("com.android.contacts/com.android.contacts.DialtactsCallLogActivity");
        phone_array.add("com.android.contacts/com.android.contacts.DialtactsCallLogEntryActivity");
        phone_array.add("com.android.contacts/com.android.contacts.DialtactsCallsEntryActivity");
        phone_array.add("com.android.contacts/com.android.contacts.DialtactsContactsEntryActivityForDialpad");
        phone_array.add("com.android.contacts/com.android.contacts.DialtactsContactsEntryActivityForRecentCalls");
        phone_array.add("com.android.contacts/com.android.contacts.DialtactsDialerEntryActivity");
        phone_array.add("com.android.contacts/com.android.contacts.DialtactsEntryActivity");
        phone_array.add("com.android.contacts/com.android.contacts.DialtactsPhoneEntryActivity");
        phone_array.add("com.android.contacts/com.android.contacts.DialtactsRecentCallEntryActivity");
        phone_array.add("com.android.contacts/com.android.contacts.DialtactsRecentCallsEntryActivity");
        phone_array.add("com.android.contacts/com.android.contacts.DialtactsRecentEntryActivity");
        phone_array.add("com.android.contacts/com.android.contacts.PhoneContactsActivity");
        phone_array.add("com.android.contacts/com.android.contacts.PhoneDialtactsActivity");
        phone_array.add("com.android.contacts/com.android.contacts.RecentCallsLauncherActivity");
        phone_array.add("com.android.contacts/com.android.contacts.SmartDialerActivity");
        phone_array.add("com.android.contacts/com.android.contacts.TwelveKeyDialer");
        phone_array.add("com.android.contacts/com.android.contacts.activities.CallLogActivity");
        phone_array.add("com.android.contacts/com.android.contacts.activities.DialtactsActivity");
        phone_array.add("com.android.contacts/com.android.contacts.activities.PCUDialtactsActivity");
        phone_array.add("com.android.contacts/com.android.contacts.activities.PhoneFrontDoor");
        phone_array.add("com.android.contacts/com.android.contacts.activities.TwelveKeyDialer");
        phone_array.add("com.android.contacts/com.android.contacts.activities.WtDialerActivity");
        phone_array.add("com.android.contacts/com.android.contacts.dialer.DialerPhoneActivity");
        phone_array.add("com.android.contacts/com.android.dialer.DialtactsActivity");
        phone_array.add("com.android.contacts/com.oneplus.contacts.activities.OPDialtactsActivity");
        phone_array.add("com.android.contacts/com.oppo.contacts.OppoDialtactsActivity");
        phone_array.add("com.android.contacts/com.sec.android.app.contacts.DialerEntryActivity");
        phone_array.add("com.android.dialer/com.android.dialer.DialtactsActivity");
        phone_array.add("com.android.dialer/com.android.dialer.DialtactsActivityKc");
        phone_array.add("com.android.dialer/com.android.dialer.HQDialtactsActivity");
        phone_array.add("com.android.dialer/com.android.dialer.TwelveKeyDialer");
        phone_array.add("com.android.dialer/com.android.dialer.calllog.CallLogActivity");
        phone_array.add("com.android.dialer/com.google.android.dialer.extensions.GoogleDialtactsActivity");
        phone_array.add("com.android.dialer/com.oneplus.contacts.activities.OPDialtactsActivity");
        phone_array.add("com.android.htccontacts/com.android.htccontacts.ContactsSearch");
        phone_array.add("com.android.htccontacts/com.android.htccontacts.ContactsTabActivity");
        phone_array.add("com.android.htccontacts/com.android.htccontacts.DialerTabActivity");
        phone_array.add("com.android.htccontacts/com.android.htccontacts.HtcDialer");
        phone_array.add("com.android.htcdialer/com.android.htcdialer.Dialer");
        phone_array.add("com.android.incallui/com.android.incallui.DialerLauncher");
        phone_array.add("com.android.phone/com.android.phone.DialerSClass");
        phone_array.add("com.android.phone/com.android.phone.DialtactsCallLogActivity");
        phone_array.add("com.android.phone/com.android.phone.DialtactsContactsEntryActivity");
        phone_array.add("com.android.phone/com.android.phone.LaunchCallInterface");
        phone_array.add("com.android.phone/com.android.phone.LaunchRecentCallsActivity");
        phone_array.add("com.android.phone/com.android.phone.PhoneApp");
        phone_array.add("com.android.phone/com.android.phone.RecentCallsListActivity");
        phone_array.add("com.android.phone/com.android.phone.Settings");
        phone_array.add("com.android.phone/com.android.phone.TwDialer");
        phone_array.add("com.android.phone/com.android.phone.dualsim.SmartCallActivity");
        phone_array.add("com.android.phone/com.android.phone.firewall.PhoneFireWall");
        phone_array.add("com.android.phone/com.samsung.android.incallui");
        phone_array.add("com.asus.contacts/com.android.contacts.activities.DialtactsActivity");
        phone_array.add("com.cootek.smartdialer/com.cootek.smartdialer.TDialer");
        phone_array.add("com.cyngn.dialer/com.android.dialer.DialtactsActivity");
        phone_array.add("com.google.android.dialer/com.google.android.dialer.extensions.GoogleDialtactsActivity");
        phone_array.add("com.htc.contacts/com.htc.contacts.DialerTabActivity");
        phone_array.add("com.htc.htcdialer/com.htc.htcdialer.HomeDialing Activity");
        phone_array.add("com.huawei.android.dialer/com.huawei.android.dialer.TwelveKeyDialer");
        phone_array.add("com.huawei.systemmanager/com.huawei.systemmanager.SystemManagerMainActivity");
        phone_array.add("com.lenovo.ideafriend/com.lenovo.ideafriend.alias.DialtactsActivity");
        phone_array.add("com.motorola.blur/com.motorola.blur.ViewIdentitiesFacetActivity");
        phone_array.add("com.motorola.dialer/com.motorola.dialer.CallLogShortcut");
        phone_array.add("com.motorola.dialer/com.motorola.dialer.DialtactsContactsEntryActivity");
        phone_array.add("com.samsung.android.app.dialertab/com.samsung.android.app.dialertab.DialerTabActivity");
        phone_array.add("com.samsung.android.contacts/com.android.dialer.DialtactsActivity");
        phone_array.add("com.samsung.dialer/com.samsung.dialer.SplashScreen");
        phone_array.add("com.sec.android.app.dialertab/com.sec.android.app.dialertab.DialerTabActivity");
        phone_array.add("com.sec.android.app.dialertab/com.sec.android.app.dialertab.DialerTabDialerActivity");
        phone_array.add("com.simpler.dialer/com.simpler.ui.activities.DialerActivity");
        phone_array.add("com.sonyericsson.android.socialphonebook/com.sonyericsson.android.socialphonebook.DialerEntryActivity");
        phone_array.add("com.sonymobile.android.dialer/com.android.dialer.DialtactsActivity");
        phone_array.add("com.yulong.android.contacts/com.yulong.android.contacts.dial.DialActivity");
        phone_array.add("com.yulong.coolmessage/com.yulong.android.contacts.dial.DialActivity");
        phone_array.add("com.zui.contacts/com.android.newcontact.vl.activity.DialpadShutcut");
        phone_array.add("com.sonyericsson.android.socialphonebook/com.sonyericsson.android.socialphonebook.DialerEntryActivity");
        phone_array.add("com.android.contacts/com.android.contacts.TwelveKeyDialer");
        phone_array.add("com.android.contacts/com.android.contacts.activities.DialtactsActivity");


        // Camera candidates, in the same "package/activity" form. Repeated entries do no harm
        // because matching stops at the first camera found.
        ArrayList<String> cam_array = new ArrayList<>();
        cam_array.add("com.android.camera2/com.android.camera.CameraActivity");
        cam_array.add("com.android.camera2/com.android.camera.CameraActivity");
        cam_array.add("com.android.camera2/com.android.camera.CameraLauncher");
        cam_array.add("com.android.camera/com.android.camera.ArcCamera");
        cam_array.add("com.android.camera/com.android.camera.CamcorderEntry");
        cam_array.add("com.android.camera/com.android.camera.Camera");
        cam_array.add("com.android.camera/com.android.camera.CameraEntry");
        cam_array.add("com.android.camera/com.android.camera.CameraLauncher");
        cam_array.add("com.android.camera/com.android.camera.IfHdmi");
        cam_array.add("com.android.gallery3d/com.android.camera.CameraLauncher");
        cam_array.add("com.android.gallery3d/com.android.hwcamera");
        cam_array.add("com.android.hwcamera/com.android.hwcamera.Camera");
        cam_array.add("com.asus.camera/com.asus.camera.CameraApp");
        cam_array.add("com.bellabytes.xcamlg/com.bellabytes.xcamlg.CameraAppLauncher");
        cam_array.add("com.cyngn.cameranext/com.android.camera.CameraLauncher");
        cam_array.add("com.cyngn.cameranextmod2/com.android.camera.CameraLauncher");
        cam_array.add("com.dama.camera2/com.dama.camera2.MainActivity");
        cam_array.add("com.google.android.camera/com.android.camera.Camera");
        cam_array.add("com.google.android.gallery3d/com.android.camera.CameraLauncher");
        cam_array.add("com.htc.camera2/com.htc.camera2.CameraEntry");
        cam_array.add("com.htc.camera/com.htc.camera.CameraEntry");
        cam_array.add("com.huawei.camera/com.huawei.camera");
        cam_array.add("com.jrdcom.android.gallery3d/com.android.jrdcamera.CameraLauncher");
        cam_array.add("com.lenovo.scg/com.android.camera.CameraLauncher");
        cam_array.add("com.lenovo.scg/com.lenovo.minicamera.activity.MiniCameraActivity");
        cam_array.add("com.lenovo.scg/com.lenovo.scg.camera.CameraLauncher");
        cam_array.add("com.lge.camera8i8h/com.lge.camera8i8h.CameraAppLauncher");
        cam_array.add("com.lge.camera/com.lge.camera.CamLoading");
        cam_array.add("com.lge.camera/com.lge.camera.CamcorderLoading");
        cam_array.add("com.lge.camera/com.lge.camera.CameraApp");
        cam_array.add("com.lge.camera/com.lge.camera.CameraAppLauncher");
        cam_array.add("com.lge.camera/com.lge.camera.CameraLoading");
        cam_array.add("com.lge.camera/com.lge.camera.CameraMain");
        cam_array.add("com.mediatek.camera/com.mediatek.camera.Camera");
        cam_array.add("com.mediatek.camera/com.mediatek.camera.CameraIndex");
        cam_array.add("com.mediatek.camera/com.mediatek.camera.LaunchCamera");
        cam_array.add("com.mediatek.camera/com.mediatek.camera.VideoCamera");
        cam_array.add("com.miui.camera1/com.miui.camera1.Camera");
        cam_array.add("com.miui.camera/com.miui.camera.Camera");
        cam_array.add("com.moblynx.cameraicsplus/com.moblynx.cameraics.Camera");
        cam_array.add("com.modaco.cameralauncher/com.modaco.cameralauncherActivity");
        cam_array.add("com.motorola.camera/com.motorola.camera.Camera");
        cam_array.add("com.netco.camera/com.netco.camera.Main");
        cam_array.add("com.oneplus.camera/com.oneplus.camera.OPCameraActivity");
        cam_array.add("com.oppo.camera/com.oppo.camera.Camera");
        cam_array.add("com.oppo.camera/com.oppo.camera.CameraLauncher");
        cam_array.add("com.oppo.camera/com.oppo.camera.OppoCamera");
        cam_array.add("com.oppo.camera/com.oppo.camera.activity.CameraActivity");
        cam_array.add("com.pantech.app.skycamera/com.pantech.app.skycamera.Camera");
        cam_array.add("com.radcam.camera/com.android.camera.CameraLauncher");
        cam_array.add("com.samsung.camera/com.samsung.camera.Camera");
        cam_array.add("com.sec.android.app.camera/com.sec.android.app.camera.Camera");
        cam_array.add("com.sec.android.app.latin.launcher.camera/com.sec.android.app.latin.launcher.camera.Launcher");
        cam_array.add("com.sonyericsson.android.camera3d/com.sonyericsson.android.camera3d.CameraActivity");
        cam_array.add("com.sonyericsson.android.camera3d/com.sonyericsson.android.camera3d.viewer.Browser");
        cam_array.add("com.sonyericsson.android.camera/com.sonyericsson.android.camera.CameraActivity");
        cam_array.add("com.sonyericsson.camera/com.sonyericsson.camera.photo.Camera");
        cam_array.add("com.vertu.camera/com.vertu.camera.CameraLauncher");
        cam_array.add("net.sourceforge.opencamera/net.sourceforge.opencamera.MainActivity");
        cam_array.add("zte.com.cn.camera/zte.com.cn.camera.Camera");
        cam_array.add("com.oneplus.camera/com.oneplus.camera.OPCameraActivity");

        // Messaging candidates, in the same form; at most one of them ends up on the home list.
        ArrayList<String> msg_array = new ArrayList<>();
        msg_array.add("com.android.messaging/com.android.messaging.ui.conversationlist.ConversationListActivity");
        msg_array.add("com.android.mms/com.android.mms.mainUISelection");
        msg_array.add("com.android.mms/com.android.mms.ui.BootActivity");
        msg_array.add("com.android.mms/com.android.mms.ui.ConversationComposer");
        msg_array.add("com.android.mms/com.android.mms.ui.ConversationList");
        msg_array.add("com.android.mms/com.android.mms.ui.EntryActivity");
        msg_array.add("com.android.mms/com.android.mms.ui.MessageTabActivity");
        msg_array.add("com.android.mms/com.android.mms.ui.MmsTabActivity");
        msg_array.add("com.android.mms/com.android.mms.ui.UiController");
        msg_array.add("com.android.mms/com.android.mms.ui.traditional.MessageLaunchActivity");
        msg_array.add("com.android.mms/com.yulong.android.mms.ui.MmsMainListFormActivity");
        msg_array.add("com.asus.message/com.android.mms.ui.ConversationList");
        msg_array.add("com.htc.sense.mms/com.htc.sense.mms.ui.CmasListActivityShortCut");
        msg_array.add("com.htc.sense.mms/com.htc.sense.mms.ui.ConversationList");
        msg_array.add("com.htc.sense.mms/com.htc.sense.mms.ui.MessageTabActivity");
        msg_array.add("com.lenovo.ideafriend/com.lenovo.ideafriend.alias.MmsActivity");
        msg_array.add("com.lge.message/com.lge.message.ui.ConversationList");
        msg_array.add("com.mobile9.messaging/com.mobile9.messaging.MainActivity");
        msg_array.add("com.motorola.blur.conversations/com.motorola.blur.conversations.ui.ConversationList");
        msg_array.add("com.motorola.blur.messaging/com.motorola.blur.messaging.MessagingActivity");
        msg_array.add("com.motorola.messaging/com.android.mms.ui.ConversationList");
        msg_array.add("com.motorola.messaging/com.motorola.messaging.activity.ConversationListActivity");
        msg_array.add("com.rim.messaging/com.rim.messaging.NativeSmsMms");
        msg_array.add("com.samsung.android.messaging/com.android.mms.ui.ConversationComposer");
        msg_array.add("com.sonyericsson.conversations/com.sonyericsson.conversations.ui.ConversationListActivity");
        msg_array.add("com.android.contacts/com.android.mms.ui.ConversationList");

        ArrayHelper arrayHelper = new ArrayHelper(context);
        ArrayList<String> array_list = new ArrayList<>();
        // Each flag turns true at the first matching app in its list, so the home list gets at
        // most one phone, one camera and one messaging entry.
        boolean msg = false;
        boolean phone = false;
        boolean cam = false;
        // installedApps is in label order here, so within each list the first match by app label
        // wins.
        for (int t = 0; t < installedApps.size(); t++) {
            PInfo pInfo = installedApps.get(t);
            String activityName = pInfo.launchName;
            String packageName = pInfo.pname;
            for (int i = 0; i < phone_array.size(); i++) {
                String app_str = phone_array.get(i);
                // Splits "pkg/pkg.Main" into two parts. An entry without a slash gives one part
                // and is skipped.
                String[] split = app_str.split("/");
                if (split.length > 1) {
                    String app_name = split[0];
                    String lanch_name = split[1];
                    // Checked inside the loop, so once a phone app is found, later list entries
                    // and later apps are no longer compared.
                    if (!phone) {
                        if (packageName.equalsIgnoreCase(app_name) && activityName.equalsIgnoreCase(lanch_name)) {
                            phone = true;
                            array_list.add(pInfo.pname + "//" + pInfo.launchName);
                        }
                    }
                }
            }

            for (int i = 0; i < cam_array.size(); i++) {
                String app_str = cam_array.get(i);
                String[] split = app_str.split("/");
                if (split.length > 1) {
                    String app_name = split[0];
                    String lanch_name = split[1];
                    if (!cam) {
                        if (packageName.equalsIgnoreCase(app_name) && activityName.equalsIgnoreCase(lanch_name)) {
                            cam = true;
                            array_list.add(pInfo.pname + "//" + pInfo.launchName);
                        }
                    }
                }
            }

            for (int i = 0; i < msg_array.size(); i++) {
                String app_str = msg_array.get(i);
                String[] split = app_str.split("/");
                if (split.length > 1) {
                    String app_name = split[0];
                    String lanch_name = split[1];
                    if (!msg) {
                        if (packageName.equalsIgnoreCase(app_name) && activityName.equalsIgnoreCase(lanch_name)) {
                            msg = true;
                            array_list.add(pInfo.pname + "//" + pInfo.launchName);
                        }
                    }
                }
            }

            // CHROME
            if (packageName.contains("com.android.chrome")) {
                // These checks use substring matching and have no once-only flag: any package
                // whose name contains the text counts, and every launcher activity of a matching
                // package is added.
                array_list.add(pInfo.pname + "//" + pInfo.launchName);
            }

            // YOUTUBE
            if (packageName.contains("com.google.android.youtube")) {
                array_list.add(pInfo.pname + "//" + pInfo.launchName);
            }

            // FACEBOOK
            if (packageName.contains("com.facebook.katana")) {
                array_list.add(pInfo.pname + "//" + pInfo.launchName);
            }

            // GOOGLE APP
            if (packageName.contains("com.google.android.googlequicksearchbox")) {
                array_list.add(pInfo.pname + "//" + pInfo.launchName);
            }

            // WHATSAPP
            if (packageName.equalsIgnoreCase("com.whatsapp")) {
                array_list.add(pInfo.pname + "//" + pInfo.launchName);
            }

            // SNAPCHAT
            if (packageName.contains("com.snapchat.android")) {
                array_list.add(pInfo.pname + "//" + pInfo.launchName);
            }

            // GMAIL
            if (packageName.contains("com.google.android.gm")) {
                array_list.add(pInfo.pname + "//" + pInfo.launchName);
            }

            // GOOGLE PLAY MUSIC
            if (packageName.contains("com.google.android.music")) {
                array_list.add(pInfo.pname + "//" + pInfo.launchName);
            }
            // INSTAGRAM
            if (packageName.contains("com.instagram.android")) {
                array_list.add(pInfo.pname + "//" + pInfo.launchName);
            }

            // SKYPE
            if (packageName.contains("com.skype.raider")) {
                array_list.add(pInfo.pname + "//" + pInfo.launchName);
            }

            // GOOGLE PLAY STORE
            if (packageName.contains("com.android.vending")) {
                array_list.add(pInfo.pname + "//" + pInfo.launchName);
            }
        }

        // Removes entries added twice, for example a package that passes two of the checks. Items
        // come back in the HashSet's iteration order, so the saved home order does not follow the
        // order in which entries were added.
        Set<String> setItems = new HashSet<String>();
        setItems.addAll(array_list);
        array_list.clear();
        array_list.addAll(setItems);
        // Overwrites the stored home list with the seeded one.
        arrayHelper.saveArray("home_array", array_list);
    }

    /**
     * Sends a local, in-process broadcast with action LOAD_GLOBAL_SEARCH_PAGE so the search page
     * reloads from the new apps list.
     */
    private void sendMessageSearch(Context context) {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("LOAD_GLOBAL_SEARCH_PAGE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sends a local, in-process broadcast with action LOAD_HOME_FRAGMENT_2. onPostExecute calls it
     * one second after a scan, unless AppListener.isInstalled is set.
     */
    public void sendMessageHomeApp(Context context) {

        Intent intent2 = new Intent("LOAD_HOME_FRAGMENT_2");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);

    }
}
