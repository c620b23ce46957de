/*
 * Builds the launcher settings screen in code: onCreate appends headers, buttons, switches and
 * choice rows to one vertical list, and each switch or choice calls a setter that stores the new
 * value, mostly through Constants. Any change made through a switch or choice sets
 * somethingChanged, and onPause uses that flag to reload the dock, every page and the package scan
 * once, so edits take effect when the user leaves. Choice rows map a dialog index to a stored
 * value through parallel arrays, and indexOf finds the starting index. Contact search waits for
 * the contacts permission, and onRequestPermissionsResult completes or undoes that switch.
 */
package zennotec.launcher.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zennotec.launcher.scifi.BillingActivity;
import zennotec.launcher.scifi.Constants;
import zennotec.launcher.scifi.DockFragment;
import zennotec.launcher.scifi.HomeFragment;
import zennotec.launcher.scifi.LiveWallpaperActivity;
import zennotec.launcher.scifi.MainActivity;
import zennotec.launcher.scifi.NeoThemesActivity;
import zennotec.launcher.scifi.R;
import zennotec.launcher.scifi.WallpaperActivity;
import zennotec.launcher.scifi.utils.ApplyChanges;
import zennotec.launcher.scifi.utils.LauncherUtils;

/**
 * Launcher settings: one row per preference the launcher reads, and entries to the screens that
 * nothing else opens. Rows are built in code into the list of settings_page.
 */
public class SettingsPage extends AppCompatActivity {

    /**
     * One-shot request read and cleared by HomeFragment.onResume. It is set when the classic
     * style is switched while the home apps are showing, so the top lines move to their place.
     */
    public static boolean homeGoAwayClassic = false;

    Context context;
    LinearLayout settings_list;
    Typeface typeface;
    /**
     * w sets every row's padding as a percentage of the screen width.
     */
    int w, h;
    /**
     * Label of the default-launcher row, kept so onResume can rewrite it after the user returns
     * from the system chooser or settings.
     */
    TextView defaultLauncherText;
    /**
     * Kept so a refused contacts permission can turn the switch back off.
     */
    Switch contactSwitch;
    /**
     * Set by any change, so leaving the screen reloads the launcher pages only when needed.
     */
    boolean somethingChanged = false;
    /**
     * onRequestPermissionsResult only acts on this request code.
     */
    private static final int READ_CONTACTS = 124;

    /**
     * Callback of a switch row, given the new checked state.
     */
    interface BoolSetter {
        void set(boolean value);
    }

    /**
     * Callback of a choice row, given the index picked in the dialog, which indexes the same
     * arrays the names came from.
     */
    interface ChoiceSetter {
        void set(int which);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Hide Action Bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        //Black Status Bar
        getWindow().setStatusBarColor(Color.BLACK);
        //Black Nav Bar
        getWindow().setNavigationBarColor(Color.BLACK);

        context = this;
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
        typeface = Constants.getTypeface(context);

        // The layout must be set before the list is looked up, and the list must exist before any
        // row is added, since every add method appends to settings_list.
        setContentView(R.layout.settings_page);
        settings_list = findViewById(R.id.settings_page_list);

        addHeader("Style");
        addButton("Edit style (colours, background, icon pack, font)", () -> {
            // MainActivity.onResume opens its edit mode when this flag is set.
            Constants.PRE_SET_EDIT = true;
            finish();
        });
        addSwitch("Classic theme", Constants.isClassic(context), value -> {
            Constants.setClassic(context, value);
            // In the classic theme the home page is the home apps grid.
            if (value && !Constants.isHomeAppsShowing(context)) {
                HomeFragment.homeGoAway(context, true);
            }
            // Runs whether classic was switched on or off, and after the possible homeGoAway call,
            // so that call's outcome is taken into account.
            if (Constants.isHomeAppsShowing(context)) {
                homeGoAwayClassic = true;
            }
        });
        // Stored values in the same order as the names shown; a stored value not in this list
        // leaves the row showing "-" until something is picked.
        String[] themeValues = {"theme_futuristic", "theme_minimal"};
        addChoice("Theme", new String[]{"Futuristic", "Minimal"},
                indexOf(themeValues, Constants.neoTheme(context)),
                which -> Constants.setNeoTheme(context, themeValues[which]));
        addSwitch("Minimal theme: dark", Constants.neoThemeMinimalBlack(context),
                value -> Constants.setNeoThemeMinimalBlack(context, value));
        addSwitch("Monochrome", Constants.isMonoChrome(context),
                value -> Constants.setMonoChrome(context, value));
        addSwitch("Shimmer effect", Constants.isShimmerOn(context),
                value -> Constants.setShimmerOn(context, value));
        addSwitch("Status bar", Constants.isStatusBarOn(context),
                value -> Constants.setStatusBarOn(context, value));
        addSwitch("Page indicator", Constants.isShowPageIndicator(context),
                value -> Constants.setShowPageIndicator(context, value));
        // Index = value stored; 15 has no transformer in MainActivity.checkPageTransform.
        String[] slideNames = {"Simple", "Anticlockwise spin", "Clockwise spin", "Cube in depth",
                "Cube in rotation", "Cube in scaling", "Cube out depth", "Cube out rotation",
                "Cube out scaling", "Depth", "Fan", "Fidget spin", "Gate", "Horizontal flip", "Pop",
                "None", "Spinner", "Toss", "Vertical flip", "Vertical shut", "Zoom out"};
        // The dialog index itself is stored, so inserting or reordering names would change which
        // animation every saved value means.
        addChoice("Page slide animation", slideNames, Constants.getPageSlideAnimation(context), which -> {
            Constants.setPageSlideAnimation(context, which);
            MainActivity.checkViewPagerTransform = true;
        });
        // Values compared by AllAppsFragment.checkAnimation.
        String[] drawerAnims = {"Default Animation", "Up Down Animation", "Come In Left Animation",
                "Zoom In Animation", "Zoom Out Animation", "Alpha Zoom Animation"};
        // The display name itself is stored, so drawerAnims serves as both names and values; a
        // missing preference reads as the first entry.
        addChoice("App drawer animation", drawerAnims,
                indexOf(drawerAnims, MainActivity.getSharedPreferences(context).getString("APP_DRAWER_ANIM", "Default Animation")),
                which -> MainActivity.getSharedPreferences(context).edit().putString("APP_DRAWER_ANIM", drawerAnims[which]).apply());
        // The index is stored directly, and the apply_theme_widget broadcast goes out at once as
        // well as again from onPause.
        addChoice("Home widget", new String[]{"Time and weather", "Phone info", "Jokes", "Analog clock", "Circle"},
                Constants.getHomeWidget(context), which -> {
                    Constants.setHomeWidget(context, which);
                    sendLocal("apply_theme_widget");
                });
        addSwitch("Home apps in a circle", Constants.isHomeCircle(context),
                value -> Constants.setHomeCircle(context, value));

        addHeader("Icons");
        // Percent of the screen width.
        int[] iconSizes = {10, 12, 14, 15, 16, 18, 20};
        // For example, a stored size of 15 matches index 3 and the row shows "15 %"; a stored 13
        // matches nothing and shows "-".
        addChoice("Icon size", sizeNames(iconSizes), indexOf(iconSizes, Constants.getHomeAppSize(context)),
                which -> Constants.setHomeAppSize(context, iconSizes[which]));
        String[] backValues = {"no_back", "app_back_1", "app_back_2", "app_back_3", "app_back_4", "app_back_5", "app_back_6"};
        // backValues and these names are parallel, so index 0 stores no_back.
        addChoice("Icon background", new String[]{"None", "Shape 1", "Shape 2", "Shape 3", "Shape 4", "Shape 5", "Shape 6"},
                indexOf(backValues, Constants.whichAppBack(context)),
                which -> Constants.setAppBack(context, backValues[which]));
        addSwitch("Hide app icons (letters only)", Constants.isHideAppIcon(context),
                value -> Constants.setHideAppIcon(context, value));
        // Stored as the text on or off and compared ignoring case, so any other stored text reads
        // as off.
        addSwitch("Notification badges", Constants.isNotification(context).equalsIgnoreCase("on"), value -> {
            Constants.setNotification(context, value ? "on" : "off");
            // Badges need the notification listener, which only the user can allow.
            if (value && !NotificationManagerCompat.getEnabledListenerPackages(context).contains(getPackageName())) {
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            }
        });
        int[] badgeSizes = {2, 3, 4, 5, 6};
        addChoice("Badge size", sizeNames(badgeSizes), indexOf(badgeSizes, Constants.getNotificationSize(context)),
                which -> Constants.setNotificationSize(context, badgeSizes[which]));
        // Parallel to the colour names; a pick is passed on only as a new oval drawable with no
        // index kept, so the row is built with -1 and shows "-".
        int[] badgeColors = {Color.RED, Color.GREEN, Color.parseColor("#2196F3"), Color.YELLOW, Color.WHITE};
        addChoice("Badge colour", new String[]{"Red", "Green", "Blue", "Yellow", "White"}, -1, which -> {
            GradientDrawable badge = new GradientDrawable();
            badge.setShape(GradientDrawable.OVAL);
            badge.setColor(badgeColors[which]);
            Constants.setNotificationIcon(context, badge);
        });

        addHeader("Search");
        addSwitch("Search apps", Constants.isAppSearchEnabled(context),
                value -> Constants.setAppSearchEnabled(context, value));
        addSwitch("Recent apps in search", Constants.isRecentAppSearchEnabled(context),
                value -> Constants.setRecentAppSearchEnabled(context, value));
        // The switch shows its new state before the permission is known; if the request is
        // refused, the switch is turned back off.
        contactSwitch = addSwitch("Search contacts", Constants.isContactSearchEnabled(context), value -> {
            if (value && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                // Switched on in onRequestPermissionsResult once the permission is granted.
                ActivityCompat.requestPermissions(SettingsPage.this,
                        new String[]{Manifest.permission.READ_CONTACTS}, READ_CONTACTS);
                return;
            }
            // Reached when turning off, or when turning on with the permission already granted, so
            // the value is stored at once.
            setContactSearch(value);
        });
        addSwitch("Search suggestions", Constants.isSearchSugEnabled(context),
                value -> Constants.setSearchSugEnabled(context, value));
        addSwitch("Recent apps on quick apps page", Constants.isRecentAppShowing(context),
                value -> Constants.setRecentAppShowing(context, value));

        addHeader("Clock");
        addSwitch("12-hour clock", Constants.isTime12(context),
                value -> Constants.setTime12(context, value));

        addHeader("Apps");
        // Buttons only open screens and never set somethingChanged, so coming back from them does
        // not trigger the reload in onPause.
        addButton("Hidden apps", () -> startActivity(new Intent(context, HiddenAppsActivity.class)));
        addButton("Locked apps", () -> startActivity(new Intent(context, LockedAppsActivity.class)));

        addHeader("Wallpapers and themes");
        addButton("Wallpapers", () -> startActivity(new Intent(context, WallpaperActivity.class)));
        addButton("Live wallpapers", () -> startActivity(new Intent(context, LiveWallpaperActivity.class)));
        addButton("Online themes", () -> startActivity(new Intent(context, NeoThemesActivity.class)));

        addHeader("Launcher");
        // Starts with an empty label; onResume fills it in.
        defaultLauncherText = addButton("", () -> LauncherUtils.resetPreferredLauncherAndOpenChooser(context));
        addButton("Premium", () -> startActivity(new Intent(context, BillingActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rewritten on each resume, so the row is up to date after the user comes back from the
        // chooser or system settings.
        defaultLauncherText.setText(LauncherUtils.isLauncherDefault(context)
                ? "Default launcher: yes" : "Default launcher: no (tap to set)");
    }

    /**
     * Reloads every launcher page the way a style change in MainActivity does, once per batch of
     * changes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (somethingChanged) {
            // Cleared before reloading, so a later pause with no new changes does nothing.
            somethingChanged = false;
            DockFragment.applyTheme(context);
            ApplyChanges.LOAD_HOME_FRAGMENT(context);
            ApplyChanges.LOAD_NOTIFICATION_BOX(context);
            ApplyChanges.LOAD_HOME_FRAGMENT_2(context);
            ApplyChanges.LOAD_CATEGORY_PAGE(context);
            ApplyChanges.LOAD_WIDGET_PAGE(context);
            ApplyChanges.LOAD_ALL_APPS_PAGE(context);
            ApplyChanges.LOAD_GLOBAL_SEARCH_PAGE(context);
            ApplyChanges.LOAD_UTI_PAGE(context);
            // Sent with every reload, so widget listeners see each batch of changes, not only a
            // change of the home widget choice.
            sendLocal("apply_theme_widget");
            // Icons (monochrome, size, background) are made during the package scan.
            MainActivity.loadPackages(context);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == READ_CONTACTS) {
            // An empty result array, as when the request is cancelled, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setContactSearch(true);
            } else {
                // setChecked fires the row's listener, so this also stores false through
                // setContactSearch and marks a change.
                contactSwitch.setChecked(false);
            }
        }
    }

    /**
     * GlobalSearch loads or drops its contacts on the "contact_search" broadcast.
     */
    void setContactSearch(boolean value) {
        // Plain and recent contact search share one switch, so both always get the same value.
        Constants.setContactSearchEnabled(context, value);
        Constants.setContactRecentSearchEnabled(context, value);
        sendLocal("contact_search");
        // Set here as well because onRequestPermissionsResult calls this method directly, outside
        // the switch listener.
        somethingChanged = true;
    }

    void sendLocal(String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    /**
     * Every row is a full-width TextView appended to settings_list in call order, padded 5% of the
     * width at the sides and 3% above and below; on a 1080-pixel-wide screen that is 54 and 32
     * pixels.
     */
    TextView makeText(String label, float size, int color) {
        TextView textView = new TextView(context);
        textView.setText(label);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        textView.setTypeface(typeface);
        textView.setPadding(w * 5 / 100, w * 3 / 100, w * 5 / 100, w * 3 / 100);
        settings_list.addView(textView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    void addHeader(String label) {
        // Headers are upper-cased and drawn smaller, in the launcher's second colour.
        TextView header = makeText(label.toUpperCase(), 13, Constants.getColor2(context));
        // Replaces makeText's padding with 6% above and 1% below, so each header sits close to the
        // rows under it.
        header.setPadding(w * 5 / 100, w * 6 / 100, w * 5 / 100, w * 1 / 100);
    }

    /**
     * Returns the row so a caller can change its label later, as is done for the default-launcher
     * row.
     */
    TextView addButton(String label, Runnable onClick) {
        TextView row = makeText(label, 16, Color.WHITE);
        row.setOnClickListener(view -> onClick.run());
        return row;
    }

    /**
     * Given the same text style and padding as makeText, but built as a Switch so it can hold a
     * checked state.
     */
    Switch addSwitch(String label, boolean checked, BoolSetter setter) {
        Switch row = new Switch(context);
        row.setText(label);
        row.setTextColor(Color.WHITE);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTypeface(typeface);
        row.setPadding(w * 5 / 100, w * 3 / 100, w * 5 / 100, w * 3 / 100);
        row.setChecked(checked);
        // Listener set after the initial state, so building the row writes nothing.
        row.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setter.set(isChecked);
            // Set after the setter, so a change is marked even when the setter returns early, as
            // the contact switch does while it waits for the permission.
            somethingChanged = true;
        });
        settings_list.addView(row, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }

    /**
     * A row showing the current choice; a tap opens a single-choice list. current is -1 when the
     * stored value is not one of the names.
     */
    void addChoice(String label, String[] names, int current, ChoiceSetter setter) {
        // The bounds check keeps an index of -1 or one past the end from throwing; such rows show
        // "-".
        TextView row = makeText(label + ": " + (current >= 0 && current < names.length ? names[current] : "-"), 16, Color.WHITE);
        row.setOnClickListener(new View.OnClickListener() {
            // The selected index lives in the listener object, so reopening the dialog marks the
            // last pick rather than the value read when the row was built.
            int selected = current;

            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(context)
                        .setTitle(label)
                        .setSingleChoiceItems(names, selected, (dialog, which) -> {
                            selected = which;
                            // Only the index is passed on; turning it into a stored value is left
                            // to each caller's arrays.
                            setter.set(which);
                            somethingChanged = true;
                            row.setText(label + ": " + names[which]);
                            // Dismissed on the first tap, so picking takes one step and needs no
                            // confirm button.
                            dialog.dismiss();
                        })
                        .show();
            }
        });
    }

    /**
     * For example, {2, 3} becomes "2 %" and "3 %", in the same order, so a dialog index picks the
     * matching value.
     */
    static String[] sizeNames(int[] values) {
        String[] names = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            names[i] = values[i] + " %";
        }
        return names;
    }

    /**
     * Returns the first match ignoring case, or -1; a null value matches nothing because
     * equalsIgnoreCase returns false for null.
     */
    static int indexOf(String[] values, String value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equalsIgnoreCase(value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Exact match only; returns -1 when the stored number is not among the offered sizes.
     */
    static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
