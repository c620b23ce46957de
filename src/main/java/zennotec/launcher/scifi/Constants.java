/*
 * Holds the launcher's stored settings and shared helpers as static members. The settings
 * accessors read and write through p, which opens the private "Mypref" store and also records the
 * application context that getUserHandle needs later. List settings go through ArrayHelper and are
 * updated by addTo, which keeps them newest first, free of repeats and, when asked, capped in
 * length. Icon lookups put a per-component custom icon over an icon pack over the app's own icon,
 * and the dock slots reuse that lookup for app entries. The remaining methods gate ads and the
 * upsell, rating and guide dialogs on stored counters, flags and timestamps, and wrap small system
 * queries.
 */
package zennotec.launcher.scifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import zennotec.launcher.scifi.utils.ArrayHelper;
import zennotec.launcher.scifi.utils.MyIconManager;
import zennotec.launcher.scifi.utils.MyPopUpWindow;
import zennotec.launcher.search.GlobalSearch;

/**
 * Static settings and helpers shared by the whole launcher. Settings live in the "Mypref"
 * SharedPreferences; string lists go through ArrayHelper under the keys the other classes use.
 */
public class Constants {

    /**
     * Process-wide flags and views shared between classes through static fields; they are not
     * stored in preferences, so a new process starts again from false and null.
     */
    public static boolean ALL_APPS_CHANGE = false, PRE_SET_EDIT = false, SHOW_PRIME_OWN = false, WIDGET_LONG_CLICK = false;
    public static RelativeLayout WIDGET_LONG_CLICK_LAY;
    public static View REMOVEVIEW, REMOVEVIEW2;

    // Wallpaper server root, read from the system property "launcher.base.url"; must end with '/'.
    public static final String BASE_URL = System.getProperty("launcher.base.url", "http://localhost:8089/wallpapers/");
    /**
     * Preference key name exported for other classes; no method in this class reads it.
     */
    public static final String FIRST_TIME_LAUNCHER = "FIRST_TIME_LAUNCHER";
    /**
     * ArrayHelper key for custom icon entries; getCustomList and addToCustomList both use it, and
     * getAppIcon parses its entries.
     */
    public static final String CUSTOM_ICONS_LIST = "CUSTOM_ICONS_LIST";
    // First "//" segment of home_array / home_one entries that are not packages.
    public static final String FOLDER_TAG = "TAG_FOLDER";
    /**
     * Marker strings declared next to FOLDER_TAG; no method in this class reads TAG_CONTACT or
     * TAG_WIDGET.
     */
    public static final String TAG_CONTACT = "TAG_CONTACT";
    public static final String TAG_WIDGET = "TAG_WIDGET";

    /**
     * ArrayHelper keys for the stored lists below; they are private, so other classes reach those
     * lists only through the accessors that apply addTo's ordering and caps.
     */
    private static final String HIDDEN_APPS_LIST = "HIDDEN_APPS_LIST", LOCKED_APPS_LIST = "LOCKED_APPS_LIST",
            RECENT_APPS = "RECENT_APPS", RECENT_CONTACTS = "RECENT_CONTACTS", SEARCHED_STRINGS = "SEARCHED_STRINGS";
    // Built-in dock icon keys (as DockFragment stores them) and their drawables.
    private static final String[] DOCK_KEYS = {"dock_phone", "dock_message", "dock_camera", "dock_internet", "dock_facebook",
            "dock_instagram", "dock_mail", "dock_music", "dock_snapchat", "dock_whatsapp", "dock_youtube"};
    /**
     * Parallel to DOCK_KEYS: dockIcon finds a key's position in DOCK_KEYS and takes the drawable
     * at the same index here, so both arrays must keep the same length and order; "dock_internet"
     * thus maps to the browser drawable.
     */
    private static final int[] DOCK_ICONS = {R.drawable.dock_phone, R.drawable.dock_message, R.drawable.dock_camera,
            R.drawable.dock_browser, R.drawable.dock_facebook, R.drawable.dock_instagram, R.drawable.dock_mail,
            R.drawable.dock_music, R.drawable.dock_snapchat, R.drawable.dock_whatsapp, R.drawable.dock_youtube};
    /**
     * Default pack value for dock slots 1 to 4, read by dockPack at index n - 1; there are only
     * four entries, so slot numbers above 4 have no default.
     */
    private static final String[] DOCK_PACKS = {"dock_phone_pack", "dock_message_pack", "dock_camera_pack", "dock_internet_pack"};
    /**
     * Cache of asset typefaces keyed by file name, filled by getTypeface so each asset font is
     * loaded once per process.
     */
    private static final HashMap<String, Typeface> typefaces = new HashMap<>();
    /**
     * Application context recorded by p on every call; getUserHandle has no Context parameter and
     * relies on it, so it stays null until some accessor has run.
     */
    private static Context appContext;

    /**
     * Storing getApplicationContext rather than c keeps no Activity referenced from the static
     * field.
     */
    private static SharedPreferences p(Context c) {
        appContext = c.getApplicationContext();
        return c.getSharedPreferences("Mypref", Context.MODE_PRIVATE);
    }

    // Moves value to the front of a stored list; max > 0 caps its length.
    private static void addTo(Context c, String key, String value, int max) {
        ArrayList<String> list = new ArrayHelper(c).getArray(key);
        // Example with max 2: stored [A, B, C] and value C; removing gives [A, B], inserting gives
        // [C, A, B], and trimming drops B to leave [C, A]. Removing first keeps each value once as
        // long as the list changes only through addTo.
        list.remove(value);
        list.add(0, value);
        while (max > 0 && list.size() > max) list.remove(list.size() - 1);
        // The whole list is written back under the same key; with max 0 nothing is trimmed.
        new ArrayHelper(c).saveArray(key, list);
    }

    // ---- Theme ----
    public static int getColor1(Context c) { return p(c).getInt("COLOR_1", Color.parseColor("#A4FEDF")); }
    /**
     * Setters use apply(), which updates the in-memory preferences at once and writes to disk in
     * the background, so a getter called right after sees the new value.
     */
    public static void setColor1(Context c, int v) { p(c).edit().putInt("COLOR_1", v).apply(); }
    public static int getColor2(Context c) { return p(c).getInt("COLOR_2", Color.parseColor("#6DFDDD")); }
    public static void setColor2(Context c, int v) { p(c).edit().putInt("COLOR_2", v).apply(); }
    public static int getBackColor(Context c) { return p(c).getInt("BACK_COLOR", Color.parseColor("#1B2728")); }

    /** derived = the colour is a theme colour, not a background one, so it is darkened first. */
    public static void setBackColor(Context c, int v, boolean derived) {
        // With derived set, v goes through manipulateColor with factor 0.2 before it is stored;
        // without it v is stored as given.
        p(c).edit().putInt("BACK_COLOR", derived ? manipulateColor(v, 0.2f) : v).apply();
    }

    /** One of "BOTTOM_TOP", "TOP_BOTTOM", "LEFT_RIGHT", "RIGHT_LEFT". */
    public static String getGradient(Context c) { return p(c).getString("GRADIENT", "BOTTOM_TOP"); }
    public static void setGradient(Context c, String v) { p(c).edit().putString("GRADIENT", v).apply(); }
    public static boolean isBackGroundBlack(Context c) { return p(c).getBoolean("BACKGROUND_BLACK", true); }
    public static void setBackGroundBlack(Context c, boolean v) { p(c).edit().putBoolean("BACKGROUND_BLACK", v).apply(); }

    /** Panel background: back colour fading to black; withBorder adds a colour1 outline. */
    public static Drawable getBackGradient(Context c, boolean withBorder) {
        // The stored back colour is always the start and black the end, top to bottom, whatever
        // the GRADIENT setting says.
        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{getBackColor(c), Color.BLACK});
        // Corner radius is 3 percent of the screen width; a 1080 px wide screen gives 32.4 px
        // corners.
        g.setCornerRadius(c.getResources().getDisplayMetrics().widthPixels * 3 / 100f);
        // Two-pixel outline in colour1 only when requested.
        if (withBorder) g.setStroke(2, getColor1(c));
        return g;
    }

    /** The gradient background in black-background mode, else the system wallpaper. */
    public static Drawable getWallpaper(Context c) {
        if (isBackGroundBlack(c)) {
            String name = getGradient(c);
            // Only the three listed names go to Orientation.valueOf; "BOTTOM_TOP" and any other
            // stored value fall back to BOTTOM_TOP, so an unexpected string never reaches valueOf,
            // which would throw IllegalArgumentException.
            GradientDrawable.Orientation o = Arrays.asList("TOP_BOTTOM", "LEFT_RIGHT", "RIGHT_LEFT").contains(name)
                    ? GradientDrawable.Orientation.valueOf(name) : GradientDrawable.Orientation.BOTTOM_TOP;
            return new GradientDrawable(o, new int[]{getBackColor(c), Color.BLACK});
        }
        // Only reached when the black background is off.
        try {
            // A null drawable and the caught exception both end in a transparent drawable, so
            // callers always get a non-null Drawable.
            Drawable d = WallpaperManager.getInstance(c).getDrawable();
            if (d != null) return d;
        } catch (SecurityException e) {
            // Reading the wallpaper image needs a storage permission on newer systems.
        }
        return new ColorDrawable(Color.TRANSPARENT);
    }

    /** Darkened main colour of the system wallpaper, for the system bars. */
    public static int wallpaperDullColor(Context c) {
        // WallpaperColors exists only from API 27 (O_MR1); older systems go straight to the stored
        // back colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            WallpaperColors colors = WallpaperManager.getInstance(c).getWallpaperColors(WallpaperManager.FLAG_SYSTEM);
            // getWallpaperColors may return null, in which case the stored back colour is used
            // with factor 0.5 instead of the wallpaper's primary colour with 0.4.
            if (colors != null) return manipulateColor(colors.getPrimaryColor().toArgb(), 0.4f);
        }
        return manipulateColor(getBackColor(c), 0.5f);
    }

    /**
     * Black background mode gives a plain black status bar; otherwise it follows
     * wallpaperDullColor.
     */
    public static int getStatusBarColor(Context c) { return isBackGroundBlack(c) ? Color.BLACK : wallpaperDullColor(c); }
    /**
     * Fixed colours; the Context parameter is not used.
     */
    public static int textColorLight(Context c) { return Color.parseColor("#EEEEEE"); }
    public static int textColorDark(Context c) { return Color.parseColor("#222222"); }

    /**
     * Delegates to HomeFragment, so colour changes made here and there use the same formula.
     */
    public static int manipulateColor(int color, float factor) { return HomeFragment.manipulateColor(color, factor); }

    /** Font name: "DEFAULT", "DEFAULT_BOLD", "MONOSPACE" or a file name in assets. */
    public static void setTypeface(Context c, String name) { p(c).edit().putString("TYPEFACE", name).apply(); }

    public static Typeface getTypeface(Context c) {
        String name = p(c).getString("TYPEFACE", "DEFAULT");
        // The three built-in names map to system typefaces without touching assets or the cache.
        if (name.equals("DEFAULT_BOLD")) return Typeface.DEFAULT_BOLD;
        if (name.equals("MONOSPACE")) return Typeface.MONOSPACE;
        if (name.equals("DEFAULT")) return Typeface.DEFAULT;
        // Any other name is treated as an asset path and loaded on first use; the map then returns
        // the same Typeface instance on later calls.
        if (!typefaces.containsKey(name)) typefaces.put(name, Typeface.createFromAsset(c.getAssets(), name));
        return typefaces.get(name);
    }

    public static boolean isClassic(Context c) { return p(c).getBoolean("CLASSIC", false); }
    public static void setClassic(Context c, boolean v) { p(c).edit().putBoolean("CLASSIC", v).apply(); }
    public static boolean isMonoChrome(Context c) { return p(c).getBoolean("MONOCHROME", false); }
    public static void setMonoChrome(Context c, boolean v) { p(c).edit().putBoolean("MONOCHROME", v).apply(); }
    /** "theme_futuristic" or "theme_minimal". */
    public static String neoTheme(Context c) { return p(c).getString("NEO_THEME", "theme_futuristic"); }
    public static void setNeoTheme(Context c, String v) { p(c).edit().putString("NEO_THEME", v).apply(); }
    public static boolean neoThemeMinimalBlack(Context c) { return p(c).getBoolean("NEO_THEME_MINIMAL_BLACK", true); }
    public static void setNeoThemeMinimalBlack(Context c, boolean v) { p(c).edit().putBoolean("NEO_THEME_MINIMAL_BLACK", v).apply(); }
    public static boolean isWallpaperColorSync(Context c) { return p(c).getBoolean("WALLPAPER_COLOR_SYNC", false); }
    public static void setWallpaperColorSynch(Context c, boolean v) { p(c).edit().putBoolean("WALLPAPER_COLOR_SYNC", v).apply(); }
    public static boolean isShimmerOn(Context c) { return p(c).getBoolean("SHIMMER", true); }
    public static void setShimmerOn(Context c, boolean v) { p(c).edit().putBoolean("SHIMMER", v).apply(); }
    public static boolean isShowPageIndicator(Context c) { return p(c).getBoolean("PAGE_INDICATOR", true); }
    public static void setShowPageIndicator(Context c, boolean v) { p(c).edit().putBoolean("PAGE_INDICATOR", v).apply(); }
    public static boolean isStatusBarOn(Context c) { return p(c).getBoolean("STATUS_BAR", true); }
    public static void setStatusBarOn(Context c, boolean v) { p(c).edit().putBoolean("STATUS_BAR", v).apply(); }
    /** Index of MainActivity.checkPageTransform's transformer (0..20). */
    public static int getPageSlideAnimation(Context c) { return p(c).getInt("PAGE_SLIDE_ANIMATION", 0); }
    public static void setPageSlideAnimation(Context c, int v) { p(c).edit().putInt("PAGE_SLIDE_ANIMATION", v).apply(); }
    public static int randomStyleLeft(Context c) { return p(c).getInt("RANDOM_STYLE_LEFT", 10); }
    /**
     * Decrements the remaining count, never below 0: from the default 10 the first call stores 9,
     * and once it reaches 0 further calls keep 0.
     */
    public static void randomStyleClick(Context c) { p(c).edit().putInt("RANDOM_STYLE_LEFT", Math.max(0, randomStyleLeft(c) - 1)).apply(); }

    // ---- Icons, drawer, home grid ----
    /** Icon pack package, or "Default_APP" (also when unset) for the apps' own icons, with custom icons applied. */
    public static String getIconPackStr(Context c) { return p(c).getString("ICON_PACK", "Default_APP"); }
    public static void setIconPackStr(Context c, String v) { p(c).edit().putString("ICON_PACK", v).apply(); }

    /** Custom icon ("component//iconPack//drawableId" in CUSTOM_ICONS_LIST), else the pack's icon, else the app's. */
    public static Drawable getAppIcon(Context c, String pkg, String launchName, String iconPack) {
        PackageManager pm = c.getPackageManager();
        Drawable icon;
        try {
            // An empty launchName means the application icon; otherwise the activity icon of
            // pkg/launchName is used. A missing package or activity falls back to the system
            // default icon.
            icon = launchName.isEmpty() ? pm.getApplicationIcon(pkg) : pm.getActivityIcon(new ComponentName(pkg, launchName));
        } catch (PackageManager.NameNotFoundException e) {
            icon = pm.getDefaultActivityIcon();
        }
        // Matching key for custom entries: pkg "a.b" with launchName "a.b.Main" gives
        // "a.b/a.b.Main". Entries may also hold the ComponentName.toString form
        // "ComponentInfo{a.b/a.b.Main}", so both forms are compared.
        String component = pkg + "/" + launchName;
        for (String entry : getCustomList(c)) {
            String[] s = entry.split("//");
            // Entries that do not split into exactly three parts are skipped.
            if (s.length == 3 && (s[0].equals(component) || s[0].equals("ComponentInfo{" + component + "}"))) {
                try {
                    // The third part is a resource id inside the pack app's resources. The first
                    // matching entry wins, and since addToCustomList puts new entries first, that
                    // is the newest custom icon for the component.
                    return pm.getResourcesForApplication(s[1]).getDrawable(Integer.parseInt(s[2]), null);
                } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                    // If the pack app or the drawable is gone, the search stops and the icon pack
                    // or the app's own icon is used instead of any older matching entry.
                    break;
                }
            }
        }
        // An empty value or "Default_APP" means no pack.
        if (iconPack.isEmpty() || iconPack.equals("Default_APP")) return icon;
        // MyIconManager also receives the base icon; a null result keeps the base icon.
        Drawable d = MyIconManager.getDrawableIconForPackage2(c, iconPack, pkg, launchName, icon);
        return d != null ? d : icon;
    }

    public static ArrayList<String> getCustomList(Context c) { return new ArrayHelper(c).getArray(CUSTOM_ICONS_LIST); }
    public static void addToCustomList(String entry, Context c) { addTo(c, CUSTOM_ICONS_LIST, entry, 0); }

    /** Icon back style: "no_back" or "app_back_1".."app_back_6". */
    public static String whichAppBack(Context c) { return p(c).getString("APP_BACK", "no_back"); }
    public static void setAppBack(Context c, String v) { p(c).edit().putString("APP_BACK", v).apply(); }

    /**
     * White shape of the whichAppBack style (callers tint it), transparent for "no_back": app_back_1 circle,
     * 2 rounded square, 3 square, 4 slightly rounded square, 5 circle outline, 6 rounded outline.
     */
    public static Drawable getAppBack(Context c) {
        String back = whichAppBack(c);
        // Anything not starting with "app_back_", including the default "no_back", gives a
        // transparent drawable.
        if (!back.startsWith("app_back_")) return new ColorDrawable(Color.TRANSPARENT);
        // The style number is the last character read as a digit: "app_back_4" gives 4.
        int n = back.charAt(back.length() - 1) - '0';
        // One percent of the screen width; on a 1080 px screen unit is 10.8.
        float unit = c.getResources().getDisplayMetrics().widthPixels / 100f;
        GradientDrawable g = new GradientDrawable();
        // Styles 1 and 5 are ovals; the rest get a corner radius of 0, 2 or 5 units, so on 1080 px
        // style 4 has 21.6 px corners and styles 2 and 6 have 54 px.
        if (n == 1 || n == 5) g.setShape(GradientDrawable.OVAL);
        else g.setCornerRadius(unit * (n == 3 ? 0 : n == 4 ? 2 : 5));
        // Styles 5 and 6 are outlines with a stroke one unit wide (10 px after the int cast at
        // 1080 px); styles 1 to 4 are filled white.
        if (n >= 5) g.setStroke((int) unit, Color.WHITE);
        else g.setColor(Color.WHITE);
        return g;
    }

    /** Icon size in percent of the screen width (QuickAppsFragment may pass a null context). */
    public static int getHomeAppSize(Context c) { return c == null ? 15 : p(c).getInt("HOME_APP_SIZE", 15); }
    public static void setHomeAppSize(Context c, int v) { p(c).edit().putInt("HOME_APP_SIZE", v).apply(); }
    public static int getNotificationSize(Context c) { return p(c).getInt("NOTIFICATION_SIZE", 4); }
    public static void setNotificationSize(Context c, int v) { p(c).edit().putInt("NOTIFICATION_SIZE", v).apply(); }

    /** The stored badge image, else a colour2 dot. */
    public static Drawable getNotificationIcon(Context c) {
        // The empty default means no custom image has been stored.
        String s = p(c).getString("NOTIFICATION_ICON", "");
        if (!s.isEmpty()) {
            // Reverses setNotificationIcon: Base64 text back to PNG bytes, then to a bitmap.
            byte[] b = Base64.decode(s, Base64.DEFAULT);
            return new BitmapDrawable(c.getResources(), BitmapFactory.decodeByteArray(b, 0, b.length));
        }
        // The fallback dot is filled with colour2 each time it is built, so it follows theme
        // changes without being stored.
        GradientDrawable g = new GradientDrawable();
        g.setShape(GradientDrawable.OVAL);
        g.setColor(getColor2(c));
        return g;
    }

    /** Stores the drawable as a PNG image. */
    public static void setNotificationIcon(Context c, Drawable d) {
        // Drawables without an intrinsic size, such as ColorDrawable, report -1, so width falls
        // back to 96 and height to the width, giving a 96 x 96 bitmap.
        int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 96;
        int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : w;
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // setBounds before draw makes the drawable fill the bitmap; without it the drawable would
        // draw into whatever bounds it had before.
        d.setBounds(0, 0, w, h);
        d.draw(new Canvas(b));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; transparency is kept.
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Stored as Base64 text because SharedPreferences cannot hold byte arrays.
        p(c).edit().putString("NOTIFICATION_ICON", Base64.encodeToString(out.toByteArray(), Base64.DEFAULT)).apply();
    }

    /** "on" or "off". */
    public static String isNotification(Context c) { return p(c).getString("NOTIFICATION", "on"); }
    public static void setNotification(Context c, String v) { p(c).edit().putString("NOTIFICATION", v).apply(); }
    public static boolean isHideAppIcon(Context c) { return p(c).getBoolean("HIDE_APP_ICON", false); }
    public static void setHideAppIcon(Context c, boolean v) { p(c).edit().putBoolean("HIDE_APP_ICON", v).apply(); }
    public static boolean isGridMode(Context c) { return p(c).getBoolean("ALL_APPS_GRID", true); }
    public static void setAllAppsMode(Context c, boolean grid) { p(c).edit().putBoolean("ALL_APPS_GRID", grid).apply(); }
    /** true = alphabetical; kept in "ALL_APPS_ORDER", which PInfo reads too ("notalphabetic" = newest first). */
    public static boolean isAlphaOrDate(Context c) { return !p(c).getString("ALL_APPS_ORDER", "").equalsIgnoreCase("notalphabetic"); }
    public static void setAlphaOrDate(Context c, boolean alpha) { p(c).edit().putString("ALL_APPS_ORDER", alpha ? "alphabetic" : "notalphabetic").apply(); }
    /** Home widget choice of SettingsPage (index); nothing else reads it yet. */
    public static int getHomeWidget(Context c) { return p(c).getInt("HOME_WIDGET", 0); }
    public static void setHomeWidget(Context c, int v) { p(c).edit().putInt("HOME_WIDGET", v).apply(); }
    public static boolean isHomeCircle(Context c) { return p(c).getBoolean("HOME_CIRCLE", false); }
    public static void setHomeCircle(Context c, boolean v) { p(c).edit().putBoolean("HOME_CIRCLE", v).apply(); }
    public static boolean isHomeAppsShowing(Context c) { return p(c).getBoolean("HOME_APPS_SHOWING", false); }
    public static void setHomeAppsShowing(Context c, boolean v) { p(c).edit().putBoolean("HOME_APPS_SHOWING", v).apply(); }
    public static boolean isRecentAppShowing(Context c) { return p(c).getBoolean("RECENT_APP_SHOWING", true); }
    public static void setRecentAppShowing(Context c, boolean v) { p(c).edit().putBoolean("RECENT_APP_SHOWING", v).apply(); }

    // ---- Dock: a built-in icon key or "pkg//launchName"; packs a "dock_*_pack" default or "pkg//launchName" ----
    private static Drawable dockIcon(Context c, int n) {
        // Slot n (1 to 4) defaults to the nth built-in key, so slot 1 shows dock_phone until it is
        // changed.
        String v = p(c).getString("DOCK_ICON_" + n, DOCK_KEYS[n - 1]);
        // Values containing "//" are apps: the first part is the package and the second the launch
        // activity, resolved through getAppIcon with the current icon pack so custom icons apply
        // too.
        if (v.contains("//")) return getAppIcon(c, v.split("//")[0], v.split("//")[1], getIconPackStr(c));
        // Otherwise the value must be one of DOCK_KEYS; its index picks the drawable from
        // DOCK_ICONS.
        return ResourcesCompat.getDrawable(c.getResources(), DOCK_ICONS[Arrays.asList(DOCK_KEYS).indexOf(v)], null);
    }

    /**
     * Same n - 1 indexing into DOCK_PACKS for the default value.
     */
    private static String dockPack(Context c, int n) { return p(c).getString("DOCK_PACK_" + n, DOCK_PACKS[n - 1]); }

    public static Drawable dock1Icon(Context c) { return dockIcon(c, 1); }
    public static Drawable dock2Icon(Context c) { return dockIcon(c, 2); }
    public static Drawable dock3Icon(Context c) { return dockIcon(c, 3); }
    public static Drawable dock4Icon(Context c) { return dockIcon(c, 4); }
    public static void setDock1Icon(Context c, String v) { p(c).edit().putString("DOCK_ICON_1", v).apply(); }
    public static void setDock2Icon(Context c, String v) { p(c).edit().putString("DOCK_ICON_2", v).apply(); }
    public static void setDock3Icon(Context c, String v) { p(c).edit().putString("DOCK_ICON_3", v).apply(); }
    public static void setDock4Icon(Context c, String v) { p(c).edit().putString("DOCK_ICON_4", v).apply(); }
    public static String dock1PackName(Context c) { return dockPack(c, 1); }
    public static String dock2PackName(Context c) { return dockPack(c, 2); }
    public static String dock3PackName(Context c) { return dockPack(c, 3); }
    public static String dock4PackName(Context c) { return dockPack(c, 4); }
    public static void setDockPack1(Context c, String v) { p(c).edit().putString("DOCK_PACK_1", v).apply(); }
    public static void setDockPack2(Context c, String v) { p(c).edit().putString("DOCK_PACK_2", v).apply(); }
    public static void setDockPack3(Context c, String v) { p(c).edit().putString("DOCK_PACK_3", v).apply(); }
    public static void setDockPack4(Context c, String v) { p(c).edit().putString("DOCK_PACK_4", v).apply(); }

    // ---- Stored lists ----
    /** "pkg//launchName" entries. */
    public static ArrayList<String> getHiddenList(Context c) { return new ArrayHelper(c).getArray(HIDDEN_APPS_LIST); }
    /**
     * Hidden entries are added at the front with no size cap.
     */
    public static void addAppTohiddenList(Context c, String v) { addTo(c, HIDDEN_APPS_LIST, v, 0); }
    /** Package names. */
    public static ArrayList<String> getLockedList(Context c) { return new ArrayHelper(c).getArray(LOCKED_APPS_LIST); }
    public static void addToLockList(Context c, String pkg) { addTo(c, LOCKED_APPS_LIST, pkg, 0); }

    /**
     * Unlike the add methods, this rewrites the list without reordering it; only the first
     * occurrence is removed, which is enough while entries are added only through addTo.
     */
    public static void removeFromLockedList(Context c, String pkg) {
        ArrayList<String> list = getLockedList(c);
        list.remove(pkg);
        new ArrayHelper(c).saveArray(LOCKED_APPS_LIST, list);
    }

    /** Newest first, "pkg//activity[//userCode]". */
    public static ArrayList<String> getRecentAppsList(Context c) { return new ArrayHelper(c).getArray(RECENT_APPS); }
    /**
     * Keeps the 20 newest; relaunching an app moves it to the front instead of adding a duplicate.
     */
    public static void addToRecentAppsList(Context c, String v) { addTo(c, RECENT_APPS, v, 20); }
    /** Contact ids, newest first. */
    public static ArrayList<String> getRecentContactList(Context c) { return new ArrayHelper(c).getArray(RECENT_CONTACTS); }
    /**
     * Recent contacts keep the 10 newest.
     */
    public static void addToRecentContactList(Context c, String id) { addTo(c, RECENT_CONTACTS, id, 10); }
    /** Search history, "query//TAG_MAP|TAG_PLAY|TAG_GOOGLE", newest first. */
    public static void addToStringSearchedList(Context c, String v) { addTo(c, SEARCHED_STRINGS, v, 20); }

    // ---- Search settings ----
    public static boolean isAppSearchEnabled(Context c) { return p(c).getBoolean("APP_SEARCH", true); }
    public static void setAppSearchEnabled(Context c, boolean v) { p(c).edit().putBoolean("APP_SEARCH", v).apply(); }
    public static boolean isContactSearchEnabled(Context c) { return p(c).getBoolean("CONTACT_SEARCH", true); }
    public static void setContactSearchEnabled(Context c, boolean v) { p(c).edit().putBoolean("CONTACT_SEARCH", v).apply(); }
    public static boolean isContactRecentSearchEnabled(Context c) { return p(c).getBoolean("CONTACT_RECENT_SEARCH", true); }
    public static void setContactRecentSearchEnabled(Context c, boolean v) { p(c).edit().putBoolean("CONTACT_RECENT_SEARCH", v).apply(); }
    public static boolean isRecentAppSearchEnabled(Context c) { return p(c).getBoolean("RECENT_APP_SEARCH", true); }
    public static void setRecentAppSearchEnabled(Context c, boolean v) { p(c).edit().putBoolean("RECENT_APP_SEARCH", v).apply(); }
    public static boolean isSearchSugEnabled(Context c) { return p(c).getBoolean("SEARCH_SUG", true); }
    public static void setSearchSugEnabled(Context c, boolean v) { p(c).edit().putBoolean("SEARCH_SUG", v).apply(); }

    // ---- Weather (strings as MyWeatherData stores them) ----
    public static String getCityName(Context c) { return p(c).getString("CITY_NAME", "London"); }
    public static void setCityName(Context c, String v) { p(c).edit().putString("CITY_NAME", v).apply(); }
    public static String getTemperature(Context c) { return p(c).getString("TEMPERATURE", "--"); }
    public static void setTemperature(Context c, String v) { p(c).edit().putString("TEMPERATURE", v).apply(); }
    public static String getHumidity(Context c) { return p(c).getString("HUMIDITY", "--"); }
    public static void setHumidity(Context c, String v) { p(c).edit().putString("HUMIDITY", v).apply(); }
    public static String getWindSpeed(Context c) { return p(c).getString("WIND_SPEED", "--"); }
    public static void setWindSpeed(Context c, String v) { p(c).edit().putString("WIND_SPEED", v).apply(); }
    public static String getPressure(Context c) { return p(c).getString("PRESSURE", "--"); }
    public static void setPressure(Context c, String v) { p(c).edit().putString("PRESSURE", v).apply(); }
    /** Weather visibility, not View visibility. */
    public static String getVisibility(Context c) { return p(c).getString("VISIBILITY", "--"); }
    public static void setVisibility(Context c, String v) { p(c).edit().putString("VISIBILITY", v).apply(); }
    public static String getWeatherDesc(Context c) { return p(c).getString("WEATHER_DESC", "--"); }
    public static void setWeatherDesc(Context c, String v) { p(c).edit().putString("WEATHER_DESC", v).apply(); }
    /**
     * Written here but not read by any method in this class.
     */
    public static void setLastUpdateTime(Context c, String v) { p(c).edit().putString("LAST_UPDATE_TIME", v).apply(); }
    public static boolean isCelcius(Context c) { return p(c).getBoolean("CELCIUS", true); }
    public static void setCelcius(Context c, boolean v) { p(c).edit().putBoolean("CELCIUS", v).apply(); }
    public static boolean isTime12(Context c) { return p(c).getBoolean("TIME_12", false); }
    public static void setTime12(Context c, boolean v) { p(c).edit().putBoolean("TIME_12", v).apply(); }

    // ---- News: "name---url" ----
    public static String getNewsSource(Context c) { return p(c).getString("NEWS_SOURCE", "Yahoo News---https://www.yahoo.com/news/rss"); }
    /**
     * Joins name and URL with "---", the same single-string form that getNewsSource returns,
     * default included.
     */
    public static void setNewsSource(Context c, String name, String url) { p(c).edit().putString("NEWS_SOURCE", name + "---" + url).apply(); }

    // ---- Utilities page ----
    /** 1 notes, 2 dialer, 3 quick apps, 4 calendar. */
    public static int getSelectedUtility(Context c) { return p(c).getInt("SELECTED_UTILITY", 1); }
    public static void setSelectedUtility(Context c, int v) { p(c).edit().putInt("SELECTED_UTILITY", v).apply(); }
    public static int getSelectedSim(Context c) { return p(c).getInt("SELECTED_SIM", 1); }
    public static void setSelectedSim(Context c, int v) { p(c).edit().putInt("SELECTED_SIM", v).apply(); }

    /** Shows the utilities guide once. */
    public static void guideShow(Context c, boolean show) {
        // With show false this returns without touching the flag, so a later call with true can
        // still show the guide.
        if (!show || p(c).getBoolean("UTILITY_GUIDE_SHOWN", false)) return;
        // The flag is saved before the dialog is built, so the guide counts as shown even if the
        // user dismisses it at once.
        p(c).edit().putBoolean("UTILITY_GUIDE_SHOWN", true).apply();
        // c must be an Activity context for the AlertDialog to have a window to show in.
        new AlertDialog.Builder(c).setTitle(R.string.constants_guide_title).setMessage(R.string.constants_guide_message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    // ---- Purchase, ads, dialogs ----
    public static boolean isItemPurchased(Context c) { return p(c).getBoolean("ITEM_PURCHASED", false); }
    public static void setItemPurchased(Context c, boolean v) { p(c).edit().putBoolean("ITEM_PURCHASED", v).apply(); }

    /** At most one interstitial a minute. */
    public static boolean canShowAd(Activity a) { return System.currentTimeMillis() - p(a).getLong("LAST_AD_TIME", 0) > 60000; }

    /** Interstitial ad for non-buyers; when none can be shown the prime dialog comes instead. */
    public static void loadAd(Activity a) {
        // Buyers see neither ads nor the prime dialog.
        if (isItemPurchased(a)) return;
        if (!canShowAd(a)) {
            // Within the one-minute window the upsell dialog is shown instead of an ad.
            showPrimeDialog(a);
            return;
        }
        // The time is recorded before loading, so a failed load also starts the one-minute window.
        p(a).edit().putLong("LAST_AD_TIME", System.currentTimeMillis()).apply();
        Bundle bundle = new Bundle();
        bundle.putString("adShown", "adShown");
        // The analytics event is logged when loading starts, not when the ad actually appears.
        MainActivity.getFirebaseAnalytics(a).logEvent("adShown", bundle);
        // Loading is asynchronous; the callbacks below run later, when the activity may already be
        // finishing, which showPrimeDialog checks.
        InterstitialAd.load(a, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // After the user closes the ad, the prime dialog follows.
                        showPrimeDialog(a);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // A failed show only logs; no prime dialog follows in this case.
                        Log.d("TAG", "The ad failed to show.");
                    }
                });
                interstitialAd.show(a);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.e("no_ad", loadAdError.getMessage());
                // A failed load also ends in the prime dialog, so the user gets either the ad or
                // the dialog.
                showPrimeDialog(a);
            }
        });
    }

    /** Upsell dialog leading to BillingActivity. */
    public static void showPrimeDialog(Activity a) {
        // Ad callbacks can arrive after the activity is gone; a null or finishing activity gets no
        // dialog, since it could not be shown on it.
        if (a == null || a.isFinishing()) return;
        new AlertDialog.Builder(a).setTitle(R.string.constants_prime_title).setMessage(R.string.constants_prime_message)
                .setPositiveButton(R.string.constants_prime_get, (d, w) -> a.startActivity(new Intent(a, BillingActivity.class)))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** Asks for a store rating every 20th time MainActivity resumes, until the user rates. */
    public static void showRateMeDialog(Activity a) {
        SharedPreferences prefs = p(a);
        // Once RATED is set the counter stops changing.
        if (prefs.getBoolean("RATED", false)) return;
        // The count runs from 1 to 20 and is stored modulo 20: a stored 5 becomes 6 and returns; a
        // stored 19 becomes 20, is saved as 0 and the dialog shows, so the next prompt comes 20
        // calls later.
        int count = prefs.getInt("RATE_COUNT", 0) + 1;
        prefs.edit().putInt("RATE_COUNT", count % 20).apply();
        if (count < 20) return;
        new AlertDialog.Builder(a).setTitle(R.string.constants_rate_title).setMessage(R.string.constants_rate_message)
                .setPositiveButton(R.string.constants_rate_now, (d, w) -> {
                    // RATED is set as soon as the user taps the rate button, whether or not a
                    // store page then opens.
                    prefs.edit().putBoolean("RATED", true).apply();
                    try {
                        a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + a.getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + a.getPackageName())));
                    }
                })
                .setNegativeButton(R.string.constants_rate_later, null).show();
    }

    /** Sends the user to the accessibility settings to enable MyAccService. */
    public static void showAccessibilityDialog(Activity a) {
        // Opens the system list of accessibility services; the user still has to find and enable
        // the service there.
        new AlertDialog.Builder(a).setTitle(R.string.constants_acc_title).setMessage(R.string.constants_acc_message)
                .setPositiveButton(R.string.constants_acc_open, (d, w) -> a.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    // ---- System helpers ----
    public static boolean haveNetworkConnection(Context c) {
        // No active network gives null and thus false; a network that exists but is still
        // connecting also counts as false.
        NetworkInfo info = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Hardware feature checks: they tell whether the device has the radio, not whether it is
     * switched on.
     */
    public static boolean hasWifi(Context c) { return c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI); }
    public static boolean hasBluetooth(Context c) { return c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH); }
    public static boolean hasTelephony(Context c) { return c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY); }

    public static boolean isPackageExisted(Context c, String pkg) {
        try {
            // Flags 0 asks only for basic info; the exception is how a missing package is
            // reported.
            c.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAccessibilityServiceEnabled(Context c, Class<?> service) {
        // The setting is a colon-separated list of flattened component names, or null when none is
        // enabled.
        String enabled = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        ComponentName wanted = new ComponentName(c, service);
        if (enabled != null) {
            for (String s : enabled.split(":")) {
                // Comparing ComponentName objects instead of strings accepts both the short
                // ".Service" and the full class form; malformed entries unflatten to null and
                // never match.
                if (wanted.equals(ComponentName.unflattenFromString(s))) return true;
            }
        }
        return false;
    }

    /** The profile whose hashCode PInfo stored; the own user otherwise (e.g. for 0). */
    public static UserHandle getUserHandle(int userHashCode) {
        // appContext is set by any earlier p call; if none has run yet the loop is skipped.
        if (appContext != null) {
            for (UserHandle h : ((UserManager) appContext.getSystemService(Context.USER_SERVICE)).getUserProfiles()) {
                if (h.hashCode() == userHashCode) return h;
            }
        }
        // No matching profile returns the calling process's own user.
        return Process.myUserHandle();
    }

    /**
     * Delegates to GlobalSearch's implementation.
     */
    public static void hideKeyboard(Activity a) { GlobalSearch.hideKeyboard(a); }

    public static void makeText(Context c, String text) { Toast.makeText(c, text, Toast.LENGTH_SHORT).show(); }

    public static void playSound(Context c, int rawRes, float volume) {
        // create returns null if the resource cannot be opened, in which case nothing plays.
        MediaPlayer player = MediaPlayer.create(c, rawRes);
        if (player == null) return;
        // The same volume goes to both channels, on MediaPlayer's 0.0 to 1.0 scale.
        player.setVolume(volume, volume);
        // Each call owns its own player and releases it when playback ends, so overlapping sounds
        // share no state.
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    public static void uninstallApp(Activity a, String pkg) {
        // Passes the package under the extra "package_name", which UninstallActivity has to read
        // under that same key.
        a.startActivity(new Intent(a, UninstallActivity.class).putExtra("package_name", pkg));
    }

    /**
     * Forwards to MyPopUpWindow so callers can build settings rows through Constants.
     */
    public static LinearLayout addItemSettings2(Activity a, Drawable icon, String text) { return MyPopUpWindow.addItemSettings2(a, icon, text); }
}
