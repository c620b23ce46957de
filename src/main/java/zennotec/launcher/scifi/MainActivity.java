/*
 * Runs the launcher's single screen: a five-page ViewPager of fragments, plus an edit panel that
 * restyles accent colors, the background gradient, icon packs and fonts. onCreate binds layout
 * views into public static fields that the fragments, the edit panel and the receivers all read
 * and write. It also registers system and local broadcast receivers, some after a two-second
 * delay, starts the billing purchase query and the in-app update check, and fills the pager.
 * onResume replays work that other code queues in static flags such as checkViewPagerTransform,
 * checkBackGround and Constants.PRE_SET_EDIT. Each edit-panel change is first stored through
 * Constants, then every page is asked to redraw through DockFragment.applyTheme and the
 * ApplyChanges calls.
 */
package zennotec.launcher.scifi;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import zennotec.launcher.scifi.neowidgets.HomeInfoWidget;
import zennotec.launcher.scifi.neowidgets.MyWeatherData;
import zennotec.launcher.scifi.receivers.BTStateChangedBroadcastReceiver;
import zennotec.launcher.scifi.receivers.BatteryBroadcastReciever;
import zennotec.launcher.scifi.receivers.NetworkCheckReceiver;
import zennotec.launcher.scifi.receivers.WifiReceiver;
import zennotec.launcher.scifi.transformers.AntiClockSpinTransformation;
import zennotec.launcher.scifi.transformers.Clock_SpinTransformation;
import zennotec.launcher.scifi.transformers.CubeInDepthTransformation;
import zennotec.launcher.scifi.transformers.CubeInRotationTransformation;
import zennotec.launcher.scifi.transformers.CubeInScalingTransformation;
import zennotec.launcher.scifi.transformers.CubeOutDepthTransformation;
import zennotec.launcher.scifi.transformers.CubeOutRotationTransformation;
import zennotec.launcher.scifi.transformers.CubeOutScalingTransformation;
import zennotec.launcher.scifi.transformers.DepthTransformation;
import zennotec.launcher.scifi.transformers.FanTransformation;
import zennotec.launcher.scifi.transformers.FidgetSpinTransformation;
import zennotec.launcher.scifi.transformers.GateTransformation;
import zennotec.launcher.scifi.transformers.HorizontalFlipTransformation;
import zennotec.launcher.scifi.transformers.PopTransformation;
import zennotec.launcher.scifi.transformers.SimpleTransformation;
import zennotec.launcher.scifi.transformers.SpinnerTransformation;
import zennotec.launcher.scifi.transformers.TossTransformation;
import zennotec.launcher.scifi.transformers.VerticalFlipTransformation;
import zennotec.launcher.scifi.transformers.VerticalShutTransformation;
import zennotec.launcher.scifi.transformers.ZoomOutTransformation;
import zennotec.launcher.scifi.utils.ApplyChanges;
import zennotec.launcher.scifi.utils.CategoryFragment;
import zennotec.launcher.scifi.utils.FontList;
import zennotec.launcher.scifi.utils.HomeFragment2;
import zennotec.launcher.scifi.utils.IconPackList;
import zennotec.launcher.scifi.utils.MyIconManager;
import zennotec.launcher.scifi.utils.MyPopUpWindow;
import zennotec.launcher.scifi.utils.PInfo;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rarepebble.colorpicker.ColorPickerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainActivity extends AppCompatActivity {
    /**
     * Replaced by a new ProgressBar each time showSelection builds the icon pack tab, so it always
     * points at the spinner of the most recently built tab. It starts hidden and is shown once a
     * pack is picked.
     */
    public static ProgressBar progressBar;
    /**
     * Container for the edit panel's tab content. showSelection empties it and rebuilds it from
     * scratch on every tab change, so no view added here outlives a tab switch.
     */
    public static RelativeLayout editBox;
    public static RelativeLayout edit_mode;
    public static ConstraintLayout maha_main;
    public static boolean checkViewPagerTransform = false;
    /**
     * Tab rows and their icons are numbered to match showSelection's n argument (1 presets, 2
     * custom colors, 3 random style, 4 background, 5 icon packs, 6 fonts). Their click listeners
     * are attached in showEditMode.
     */
    public static LinearLayout edit_lay_1, edit_lay_2, edit_lay_3, edit_lay_4, edit_lay_5, edit_lay_6;
    public static ImageView edit_img_1, edit_img_2, edit_img_3, edit_img_4, edit_img_5, edit_img_6;
    public static RelativeLayout color1_lay, color2_lay;
    public static DotsIndicator dots_indicator;
    public static ViewPager viewPager;
    /**
     * Display width and height in pixels, read once in onCreate. Almost every size and offset in
     * this class is an integer percentage of them. For example, h * 7 / 100 on a 2340-pixel-tall
     * screen gives 163 pixels, because the division truncates 163.8.
     */
    public static int w, h;
    public static FirebaseAnalytics firebaseAnalytics;
    /**
     * Starts true, so the first onResume applies the bar colors and the wallpaper. Each onResume
     * that finds it true does that work once and clears it; being public static, it can be set
     * again to request another pass.
     */
    public static boolean checkBackGround = true;
    public static HorizontalScrollView scrollViewIconPack;
    /**
     * Set to true when an icon pack tile is tapped. Nothing in this class resets it.
     */
    public static boolean iconPackChanger = false;
    /**
     * Counts random-style taps across tab rebuilds because it is static. The shuffle listener
     * resets it and loads an ad once it passes 5.
     */
    public static int SHOW_AD_RANDOM = 0;
    /**
     * Remembers the last edit tab chosen, starting at 1, so showEditMode reopens the same tab the
     * next time edit mode is entered.
     */
    public static int SELECTED_EDIT = 1;
    /**
     * Lazily cached preferences named "Mypref". onCreate also fills it, and the static
     * getSharedPreferences helper returns it once set.
     */
    private static SharedPreferences sharedPreferences;
    LinearLayout edit_bottom;
    Context context;
    MyAdapter myAdapter;
    ArrayList<Fragment> fragmentsList;
    BTStateChangedBroadcastReceiver btStateChangedBroadcastReceiver;
    WifiReceiver wifiReceiver;
    BatteryBroadcastReciever batteryReceiver;
    AppListener appListener;
    NetworkCheckReceiver networkCheckReceiver;
    /**
     * Registered in onCreate on the LocalBroadcastManager for the action "LOAD_HOME_FRAGMENT". It
     * repeats the checkBackGround work in onResume: black bars when the background is set to
     * black, otherwise the dull wallpaper color on both bars, then it reapplies the wallpaper to
     * the root layout.
     */
    BroadcastReceiver reload_page = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.isBackGroundBlack(context)) {
                getWindow().setStatusBarColor(Color.BLACK);
                getWindow().setNavigationBarColor(Color.BLACK);
            } else {
                getWindow().setStatusBarColor(Constants.wallpaperDullColor(context));
                getWindow().setNavigationBarColor(Constants.wallpaperDullColor(context));
            }
            maha_main.setBackground(Constants.getWallpaper(context));
        }
    };
    /**
     * Used only by the second delayed registration of ringerReceiver. Inside onCreate a local
     * variable named filter, built for package events, hides this field, which is why that
     * runnable reads MainActivity.this.filter.
     */
    IntentFilter filter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
    // Updates the sound mode texts, icons and indicator when the ringer mode changes
    BroadcastReceiver ringerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the ringer-mode extra yields -1, which matches no case, so
            // nothing on screen changes.
            int ringerMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);
            switch (ringerMode) {
                case AudioManager.RINGER_MODE_SILENT:
                    if (HomeFragment2.sound_icon != null) {
                        HomeFragment2.sound_text.setText(getResources().getString(R.string.silent_text));
                        HomeFragment2.sound_icon.setImageResource(R.drawable.def_volume_silent);
                        if (!Constants.isClassic(context)) {
                            // The MULTIPLY filter tints the freshly set icon with the second
                            // accent color. In the classic layout the icon keeps its own colors.
                            HomeFragment2.sound_icon.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
                        }
                    }
                    if (HomeInfoWidget.text_sound != null) {
                        HomeInfoWidget.text_sound.setText(getResources().getString(R.string.silent_text));
                        HomeInfoWidget.icon_sound.setImageResource(R.drawable.def_volume_silent);
                        if (!Constants.isClassic(context)) {
                            HomeInfoWidget.icon_sound.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
                        }
                    }
                    if (HomeFragment.box_sound_indicator != null) {
                        // Silent mode moves the indicator down by h*22% minus w*14%. With w = 1080
                        // and h = 2340 that is 514 - 151 = 363 pixels, each term truncated by
                        // integer division.
                        int add_y = ((h * 22 / 100) - (w * 14 / 100));
                        HomeFragment.box_sound_indicator.animate().translationY(add_y).setDuration(300);
                    }
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    if (HomeFragment2.sound_text != null) {
                        HomeFragment2.sound_text.setText(getResources().getString(R.string.vibrate_text));
                        HomeFragment2.sound_icon.setImageResource(R.drawable.def_volume_vibrate);
                        if (!Constants.isClassic(context)) {
                            HomeFragment2.sound_icon.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
                        }
                    }
                    if (HomeFragment.box_sound_indicator != null) {
                        // Vibrate mode uses half the silent percentages: with w = 1080 and h =
                        // 2340 that is 257 - 75 = 182 pixels. Because each term is truncated
                        // separately, this can differ by a pixel from half the silent offset.
                        int add_y = ((h * 11 / 100) - (w * 7 / 100));
                        HomeFragment.box_sound_indicator.animate().translationY(add_y).setDuration(300);
                    }
                    if (HomeInfoWidget.text_sound != null) {
                        HomeInfoWidget.text_sound.setText(getResources().getString(R.string.vibrate_text));
                        HomeInfoWidget.icon_sound.setImageResource(R.drawable.def_volume_vibrate);
                        if (!Constants.isClassic(context)) {
                            HomeInfoWidget.icon_sound.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
                        }
                    }
                    break;

                case AudioManager.RINGER_MODE_NORMAL:
                    if (HomeFragment2.sound_text != null) {
                        HomeFragment2.sound_text.setText(getResources().getString(R.string.normal_text));
                        HomeFragment2.sound_icon.setImageResource(R.drawable.def_volume);
                        if (!Constants.isClassic(context)) {
                            HomeFragment2.sound_icon.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
                        }
                    }
                    if (HomeInfoWidget.text_sound != null) {
                        HomeInfoWidget.text_sound.setText(getResources().getString(R.string.normal_text));
                        HomeInfoWidget.icon_sound.setImageResource(R.drawable.def_volume);
                        if (!Constants.isClassic(context)) {
                            HomeInfoWidget.icon_sound.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
                        }
                    }
                    if (HomeFragment.box_sound_indicator != null) {
                        // Normal mode returns the indicator to its resting position. The three
                        // modes therefore map to offsets of 0, the vibrate offset and the silent
                        // offset, each animated over 300 ms.
                        HomeFragment.box_sound_indicator.animate().translationY(0).setDuration(300);
                    }
                    break;
            }

        }
    };
    /**
     * Returns the cached instance once any call or onCreate has created it. The first call with
     * any context opens "Mypref" in private mode and stores it, so later calls ignore their
     * context argument.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        if (sharedPreferences != null) {
            return sharedPreferences;
        } else {
            return (sharedPreferences = context.getSharedPreferences("Mypref", Context.MODE_PRIVATE));
        }
    }
    @Override
    public void onBackPressed() {
        // Runs on every back press, before any branch is chosen, so app icons are returned to
        // normal even when the press only closes a popup.
        PInfo.allAppSBackToNormal();
        // The checks run in a fixed priority: an open app popup is dismissed first, then an
        // expanded sliding panel collapses, then an active widget resize is cancelled. Only when
        // none applies does back leave edit mode and return to the home page.
        if (MyPopUpWindow.popupWindowApp != null && MyPopUpWindow.popupWindowApp.isShowing()) {
            MyPopUpWindow.popupWindowApp.dismiss();
        } else if (HomeFragment.sliding_layout != null && HomeFragment.sliding_layout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            HomeFragment.sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (Constants.WIDGET_LONG_CLICK) {
            WidgetPage.removeResizerVIew();
        } else {

            if (Constants.PRE_SET_EDIT) {
                hideEditMode();
            }

            // Page 2 is the HomeFragment slot in MyAdapter. An animated jump is made only when
            // another page is showing, so back on the home page outside edit mode does nothing
            // visible.
            if (viewPager.getCurrentItem() != 2) {
                viewPager.setCurrentItem(2, true);
            }
        }
    }
    /**
     * Returns the instance that onCreate stored. Before that, each call goes to
     * FirebaseAnalytics.getInstance with the given context.
     */
    public static FirebaseAnalytics getFirebaseAnalytics(Context context) {
        if (firebaseAnalytics != null) {
            return firebaseAnalytics;
        } else {
            return (FirebaseAnalytics.getInstance(context));
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        // These assignments through this write the static fields, so fragments and static helpers
        // such as showSelection can use the analytics instance, the screen size and the
        // preferences after the first onCreate.
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        this.w = getResources().getDisplayMetrics().widthPixels;
        this.h = getResources().getDisplayMetrics().heightPixels;
        this.sharedPreferences = getSharedPreferences("Mypref", Context.MODE_PRIVATE);
        // Paired with the unregister in onDestroy. Broadcasts sent before this line are not seen
        // by reload_page.
        LocalBroadcastManager.getInstance(context).registerReceiver(reload_page, new IntentFilter("LOAD_HOME_FRAGMENT"));
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        Constants.isBackGroundBlack(context);

        // The Mobile Ads SDK is started here, before any ad is requested through Constants.loadAd.
        // The completion callback is intentionally empty.
        MobileAds.initialize(MainActivity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        maha_main = findViewById(R.id.maha_main);
        viewPager = findViewById(R.id.view_pager);
        fragmentsList = new ArrayList<>();
        edit_mode = findViewById(R.id.edit_mode);
        edit_bottom = findViewById(R.id.edit_bottom);
        dots_indicator = findViewById(R.id.dots_indicator);
        // Constructing MyAdapter clears fragmentsList and fills it with five new fragments. That
        // is why fragmentsList is created just above and why its size is valid right after this
        // line.
        myAdapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(myAdapter);
        // The dots indicator reads the adapter's page count when it attaches, so it must follow
        // setAdapter.
        dots_indicator.attachTo(viewPager);

        // With true, checkPageTransform only chooses the page transformer from the stored setting,
        // because the pager and adapter were just built here.
        checkPageTransform(true);

        editBox = findViewById(R.id.edit_box);
        edit_img_1 = findViewById(R.id.edit_img_1);
        edit_img_2 = findViewById(R.id.edit_img_2);
        edit_img_3 = findViewById(R.id.edit_img_3);
        edit_img_4 = findViewById(R.id.edit_img_4);
        edit_img_5 = findViewById(R.id.edit_img_5);
        edit_img_6 = findViewById(R.id.edit_img_6);
        edit_lay_1 = findViewById(R.id.edit_lay_1);
        edit_lay_2 = findViewById(R.id.edit_lay_2);
        edit_lay_3 = findViewById(R.id.edit_lay_3);
        edit_lay_4 = findViewById(R.id.edit_lay_4);
        edit_lay_5 = findViewById(R.id.edit_lay_5);
        edit_lay_6 = findViewById(R.id.edit_lay_6);

        // Opens on page 2, the home page, without animation. The offscreen limit equals the page
        // count, 5, so ViewPager keeps every page's views alive while swiping instead of
        // destroying distant pages.
        viewPager.setCurrentItem(2, false);
        viewPager.setOffscreenPageLimit(fragmentsList.size());
        // The bottom edit bar is pinned to the parent's bottom with a height of 6% of the screen
        // height, for example 140 pixels when h is 2340.
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (h * 6 / 100));
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        edit_bottom.setLayoutParams(layoutParams1);
        maha_main.setBackground(Constants.getWallpaper(context));
        batteryReceiver = new BatteryBroadcastReciever();

        // Battery and ringer receivers are registered two seconds after onCreate rather than
        // immediately, so their first updates arrive after the pages have had time to create the
        // static views they write into.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                IntentFilter ringerFilter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
                registerReceiver(ringerReceiver, ringerFilter);
            }
        }, 2000);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Replays the page intro animation each time the category page (3) or widget page
                // (1) becomes current, unless the classic layout is active. The null check on
                // center_item stands for the whole group of static views that the page has not yet
                // created.
                if (position == 3 && !Constants.isClassic(context) && CategoryFragment.center_item != null) {
                    CategoryFragment.edit_cat_button.setAlpha(0f);
                    CategoryFragment.create_collection.setAlpha(0f);
                    CategoryFragment.center_item.setScaleX(0);
                    CategoryFragment.center_item.animate().withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            CategoryFragment.edit_cat_button.animate().setDuration(300).alpha(1);
                            CategoryFragment.create_collection.animate().setDuration(300).alpha(1);
                        }
                    }).setDuration(300).scaleX(1);
                }
                if (position == 1 && !Constants.isClassic(context) && WidgetPage.center_item != null) {
                    WidgetPage.edit_cat_button.setAlpha(0f);
                    WidgetPage.create_collection.setAlpha(0f);
                    WidgetPage.center_item.setScaleX(0);
                    WidgetPage.center_item.animate().withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            WidgetPage.edit_cat_button.animate().setDuration(300).alpha(1);
                            WidgetPage.create_collection.animate().setDuration(300).alpha(1);
                        }
                    }).setDuration(300).scaleX(1);
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });

        color1_lay = findViewById(R.id.color_1);
        color2_lay = findViewById(R.id.color_2);
        // Package added, install and removed broadcasts carry a package: data URI. An IntentFilter
        // without a data scheme does not match intents that have data, so addDataScheme("package")
        // is needed for AppListener to receive them.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        appListener = new AppListener();
        registerReceiver(appListener, filter);

        // Builds the installed-app list through PInfo before the pages need it. The same call
        // repeats after icon pack changes and when the pager is rebuilt.
        loadPackages(context);
        int color1 = Constants.getColor1(this);
        int color2 = Constants.getColor2(this);
        int backColor = Constants.getBackColor(this);
        // Logs the three stored colors as six hex digits each, with the alpha byte dropped by the
        // mask. For example, 0xFF112233 becomes #112233.
        Log.e("colors_now", String.format("#%06X", (0xFFFFFF & color1)) + "//" + String.format("#%06X", (0xFFFFFF & color2)) + "//" + String.format("#%06X", (0xFFFFFF & backColor)));
        wifiReceiver = new WifiReceiver();
        btStateChangedBroadcastReceiver = new BTStateChangedBroadcastReceiver();

        networkCheckReceiver = new NetworkCheckReceiver();

        // The second delayed block registers the Wi-Fi and Bluetooth receivers only when the
        // device reports that hardware, plus connectivity changes. onDestroy uses the same hasWifi
        // and hasBluetooth checks when unregistering.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                if (Constants.hasWifi(MainActivity.this)) {
                    registerReceiver(wifiReceiver, new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED"));
                }
                if (Constants.hasBluetooth(MainActivity.this)) {
                    registerReceiver(btStateChangedBroadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
                }
                registerReceiver(networkCheckReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
                registerReceiver(ringerReceiver, MainActivity.this.filter);
            }
        }, 2000);


        Constants.getStatusBarColor(context);
        // The futuristic theme uses opaque black bars and every other theme uses transparent bars.
        // The classic check after it always wins, forcing transparent bars whatever the theme.
        String theme = Constants.neoTheme(context);
        if (theme.equalsIgnoreCase("theme_futuristic")) {
            getWindow().setStatusBarColor(Color.BLACK);
            getWindow().setNavigationBarColor(Color.BLACK);
        } else {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
        if (Constants.isClassic(context)) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }

        // Starts a weather lookup for the city stored in settings, so the widgets have data soon
        // after launch.
        MyWeatherData.getWeatherData(context, Constants.getCityName(context));

        // Applies the stored page-indicator setting now that dots_indicator has been bound above.
        showHidePageIndicator(context);

        checkInapp();

        checkAppUpdate();


    }

    /**
     * Connects a BillingClient and queries owned one-time products to refresh the stored purchased
     * flag. The purchase listener passed to the builder ignores updates, so only this startup
     * query changes the flag here.
     */
    void checkInapp(){
        BillingClient finalBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener((billingResult, list) -> {

                })
                .build();
        // Kept in a field so the client stays reachable after this method returns. The local copy
        // exists because the anonymous listener and lambda below need an effectively final
        // reference.
        billingClient = finalBillingClient;
        finalBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The flag is only rewritten when both the connection and the query return OK. On
                // any error the previously stored value stays in effect.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    finalBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), (billingResult1, list) -> {
                        if (billingResult1.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                            Log.d("testOffer",list.size()+" size");
                            // An empty purchase list marks the prime item as not purchased, so a
                            // refunded or removed purchase is reflected on the next launch.
                            if(list.size()==0){
                                Constants.setItemPurchased(MainActivity.this.context, false);
                            }
                            for (int n = 0; n < list.size(); n++) {
                                List<String> produs = list.get(n).getProducts();
                                for(int m = 0; m<produs.size(); m++){
                                    String prod = produs.get(m);
                                    Log.e("products_",prod);
                                    // The product id is compared ignoring case against the prime
                                    // upgrade id to decide what purchased flag is written.
                                    if(prod.equalsIgnoreCase("neo.prime.upgrade")){
                                        Constants.setItemPurchased(MainActivity.this.context, true);
                                    } else {
                                        Constants.setItemPurchased(MainActivity.this.context, false);
                                    }
                                }

                            }
                        }
                    });
                }
            }
            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    BottomSheetDialog dialog;
    BillingClient billingClient;
    /**
     * Schedules, six seconds later, a bottom sheet offering the prime upgrade. onResume calls it
     * while the hide-app-icon setting is on for a user who has not purchased. Guards inside the
     * runnable skip the work if the activity is gone or a sheet is already showing, so repeated
     * resumes do not stack sheets.
     */
    void showHidePrimeDialog() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (context == null)
                    return;
                if (isDestroyed())
                    return;
                if (dialog != null && dialog.isShowing())
                    return;
                dialog = new BottomSheetDialog(context, R.style.SheetDialog);
                dialog.setContentView(R.layout.prime_bottomsheet);
                // The sheet is shown only if the hide-app-icon setting is still on when the delay
                // ends. It is still built and wired either way.
                if (Constants.isHideAppIcon(context)) {
                    dialog.show();
                }
                ConstraintLayout mainLay = dialog.findViewById(R.id.mainlay);

                // The root gets the app's background gradient. Buttons and the dismiss listener
                // are wired after show, which is fine because views are looked up from the
                // already-set content.
                mainLay.setBackground(Constants.getBackGradient(context,false));
                TextView primeButton = dialog.findViewById(R.id.prime_button);
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(Color.parseColor("#174bd4"));
                // Rounded corners use 7% of the screen width, for example 75 pixels when w is
                // 1080.
                gd.setCornerRadius(w * 7 / 100);
                primeButton.setBackground(gd);
                primeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens BillingActivity with do_purchase set to true, asking it to start
                        // the purchase flow.
                        Intent intent = new Intent(context, BillingActivity.class);
                        intent.putExtra("do_purchase",true);
                        context.startActivity(intent);
                    }
                });

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // If the sheet closes without a purchase, the hide-app-icon option is
                        // turned off again. The icon pack setting is written back with its current
                        // value, the icon caches are cleared and the app list is reloaded, so
                        // pages drop any state that depended on the option.
                        if (!Constants.isItemPurchased(context)) {
                            Constants.setHideAppIcon(context, false);
                            Constants.setIconPackStr(context, Constants.getIconPackStr(context));
                            MyIconManager.clearIconPackStuff();
                            loadPackages(context);
                            // The page refresh waits 400 ms, giving the package reload a head
                            // start before every page is asked to redraw.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DockFragment.applyTheme(context);
                                    ApplyChanges.LOAD_HOME_FRAGMENT(context);
                                    ApplyChanges.LOAD_NOTIFICATION_BOX(context);
                                    ApplyChanges.LOAD_HOME_FRAGMENT_2(context);
                                    ApplyChanges.LOAD_CATEGORY_PAGE(context);
                                    ApplyChanges.LOAD_WIDGET_PAGE(context);
                                    ApplyChanges.LOAD_ALL_APPS_PAGE(context);
                                    ApplyChanges.LOAD_GLOBAL_SEARCH_PAGE(context);
                                    ApplyChanges.LOAD_UTI_PAGE(context);
                                }
                            }, 400);

                        }
                    }
                });

            }
        }, 6000);
    }

    /**
     * Applies the stored page slide animation. With is_onCreate false it first rebuilds the whole
     * pager: the app list is reloaded, the old transformer, views and adapter are dropped, a new
     * MyAdapter refills fragmentsList with new fragment instances, and the pager lands on page 1.
     * onResume uses that path when checkViewPagerTransform is set.
     */
    void checkPageTransform(boolean is_onCreate) {

        int type = Constants.getPageSlideAnimation(context);
        if (!is_onCreate) {
            loadPackages(context);
            viewPager.setPageTransformer(false, null);
            // Removing the child views and setting a null adapter before attaching the new adapter
            // makes the pager discard the old pages. MyAdapter returns POSITION_NONE, so no
            // existing page is kept.
            viewPager.removeAllViews();
            viewPager.setAdapter(null);
            viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
            dots_indicator.attachTo(viewPager);
            viewPager.setCurrentItem(1, false);
            viewPager.setOffscreenPageLimit(fragmentsList.size());
        }

        // Maps the stored setting to a transformer. A value that has no case here, such as 15 or
        // anything above 20, leaves the pager without a transformer, since the rebuild path has
        // already cleared it to null.
        switch (type) {
            case 0:
                viewPager.setPageTransformer(false, new SimpleTransformation());
                break;
            case 1:
                viewPager.setPageTransformer(false, new AntiClockSpinTransformation());
                break;
            case 2:
                viewPager.setPageTransformer(false, new Clock_SpinTransformation());
                break;
            case 3:
                viewPager.setPageTransformer(false, new CubeInDepthTransformation());
                break;
            case 4:
                viewPager.setPageTransformer(false, new CubeInRotationTransformation());
                break;
            case 5:
                viewPager.setPageTransformer(false, new CubeInScalingTransformation());
                break;
            case 6:
                viewPager.setPageTransformer(false, new CubeOutDepthTransformation());
                break;
            case 7:
                viewPager.setPageTransformer(false, new CubeOutRotationTransformation());
                break;
            case 8:
                viewPager.setPageTransformer(false, new CubeOutScalingTransformation());
                break;
            case 9:
                viewPager.setPageTransformer(false, new DepthTransformation());
                break;
            case 10:
                viewPager.setPageTransformer(false, new FanTransformation());
                break;
            case 11:
                viewPager.setPageTransformer(false, new FidgetSpinTransformation());
                break;
            case 12:
                viewPager.setPageTransformer(false, new GateTransformation());
                break;
            case 13:
                viewPager.setPageTransformer(false, new HorizontalFlipTransformation());
                break;
            case 14:
                viewPager.setPageTransformer(false, new PopTransformation());
                break;
            case 16:
                viewPager.setPageTransformer(false, new SpinnerTransformation());
                break;
            case 17:
                viewPager.setPageTransformer(false, new TossTransformation());
                break;
            case 18:
                viewPager.setPageTransformer(false, new VerticalFlipTransformation());
                break;
            case 19:
                viewPager.setPageTransformer(false, new VerticalShutTransformation());
                break;
            case 20:
                viewPager.setPageTransformer(false, new ZoomOutTransformation());
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // One-shot notice: if the flag is set and a purchase is now recorded, the flag is cleared
        // and a plain dialog with the prime_own layout is shown once.
        if (Constants.SHOW_PRIME_OWN) {
            if (Constants.isItemPurchased(context)) {
                Constants.SHOW_PRIME_OWN = false;
                Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.prime_own);
                dialog.show();
            }
        }

        // While the user has not purchased but the hide-app-icon option is on, each resume
        // schedules the prime sheet. The guards in showHidePrimeDialog keep it from appearing
        // twice at once.
        if (!Constants.isItemPurchased(context)) {
            if (Constants.isHideAppIcon(context)) {
                showHidePrimeDialog();
            }
        }

        // The flag is cleared before the rebuild, so the pager is rebuilt only once per request
        // even if onResume runs again.
        if (checkViewPagerTransform) {
            checkViewPagerTransform = false;
            checkPageTransform(false);
        }
        // Same bar color and wallpaper logic as reload_page, run on resume only when
        // checkBackGround asks for it.
        if (checkBackGround) {
            checkBackGround = false;
            if (Constants.isBackGroundBlack(context)) {
                getWindow().setStatusBarColor(Color.BLACK);
                getWindow().setNavigationBarColor(Color.BLACK);
            } else {
                getWindow().setStatusBarColor(Constants.wallpaperDullColor(context));
                getWindow().setNavigationBarColor(Constants.wallpaperDullColor(context));
            }
            maha_main.setBackground(Constants.getWallpaper(context));
        }

        // The rate-me dialog check runs on every resume. Constants decides whether it actually
        // appears.
        Constants.showRateMeDialog(this);
        // With the status bar setting on, the layout is stable and the bars stay visible.
        // Otherwise LOW_PROFILE is used in both background branches, so the black-background check
        // does not change the outcome.
        if (Constants.isStatusBarOn(context)) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            if (Constants.isBackGroundBlack(context)) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        }

        // Edit mode survives a pause: if it was open when the activity left the foreground,
        // resuming shows the panel again at the last selected tab.
        if (Constants.PRE_SET_EDIT) {
            showEditMode(this);
        }
        // If the utilities view was open, every home element that was moved, faded or scaled for
        // it is animated back to its resting value, and the flag is cleared so this runs once.
        if (HomeFragment2.UTILITY_SHOWING) {
            HomeFragment2.UTILITY_SHOWING = false;
            HomeFragment.maha_main_home.animate().alpha(1).setDuration(600);
            HomeFragment2.apps_icon_container.animate().translationY(0).setDuration(200);
            HomeFragment2.box1.animate().translationX(0).setDuration(300);
            HomeFragment2.box2.animate().translationX(0).setDuration(300);
            HomeFragment2.box3.animate().translationX(0).setDuration(300);
            HomeFragment2.box4.animate().translationX(0).setDuration(300);
            HomeFragment2.second_box_1.animate().scaleX(0.7f).setDuration(300);
            HomeFragment2.search_lay.animate().translationY(0).setDuration(300);
            HomeFragment2.search_box.animate().translationY(0).setDuration(300);
            HomeFragment.progress_bar_test.animate().alpha(1).setDuration(300);
            // The battery text is faded back only when the top-lines image is hidden (alpha 0), so
            // the two are not visible together.
            if (HomeFragment.img_top_lines.getAlpha() == 0f) {
                HomeFragment.battery_text.animate().alpha(1).setDuration(300);
            }
            HomeFragment.top_lines_lay.animate().alpha(1).setDuration(300);
            HomeFragment.drag_layout.animate().translationY(0).setDuration(300);
            HomeFragment2.iron_man_lay.animate().scaleX(1).setDuration(300);
            HomeFragment2.iron_man_lay.animate().scaleY(1).setDuration(300);
            HomeFragment.goodMorningText.animate().alpha(1).setDuration(300);
            HomeFragment.bottom_lines_lay.animate().rotationX(0).setDuration(300);
            HomeFragment.bottom_lines_lay.animate().scaleX(1).setDuration(300);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The in-app update listener registered in checkAppUpdate is removed first, so no install
        // callback can reach this destroyed activity and show a snackbar.
        if (mAppUpdateManager != null) {
            mAppUpdateManager.unregisterListener(installStateUpdatedListener);
        }
        // Receivers registered only by the delayed runnable, or only when wifi or Bluetooth exist,
        // may not be registered. unregisterReceiver throws IllegalArgumentException for those, and
        // the catch ends the remaining unregistrations silently. Both runnables register
        // batteryReceiver; one unregister removes it, so it is cleared before the repeat below.
        try {
            if (batteryReceiver != null)
                unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
            LocalBroadcastManager.getInstance(this).unregisterReceiver(reload_page);
            unregisterReceiver(appListener);
            if (batteryReceiver != null)
                unregisterReceiver(batteryReceiver);
            if (networkCheckReceiver != null)
                unregisterReceiver(networkCheckReceiver);
            if (ringerReceiver != null)
                unregisterReceiver(ringerReceiver);
            if (Constants.hasWifi(this)) {
                if (wifiReceiver != null)
                    unregisterReceiver(wifiReceiver);
            }
            if (Constants.hasBluetooth(this)) {
                if (btStateChangedBroadcastReceiver != null)
                    unregisterReceiver(btStateChangedBroadcastReceiver);
            }
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Rebuilds the app list through a new PInfo. A null context is ignored, which lets callers
     * with a possibly missing context call it without a check.
     */
    public static void loadPackages(Context context) {
        if (context != null) {
            PInfo aPInfo = new PInfo();
            aPInfo.getPackages(context);
        }
    }
    /**
     * Scales each RGB channel by factor, rounds it and caps it at 255, keeping alpha. For example,
     * red 200 with factor 0.2 becomes round(40.0) = 40, the same red with 1.5 gives 300 and is
     * capped to 255, and factor 1 returns the color unchanged.
     */
    public static int manipulateColor(int color, float factor) {
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);
        return Color.argb(a,
                Math.min(r, 255),
                Math.min(g, 255),
                Math.min(b, 255));
    }
    /**
     * Leaves edit mode by reversing showEditMode. The pager returns to scale 1 and translation 0,
     * and the wallpaper copy is removed from the pager since the root layout already draws it.
     */
    void hideEditMode() {
        Constants.PRE_SET_EDIT = false;

        viewPager.animate().scaleX(1);
        viewPager.animate().scaleY(1);
        viewPager.animate().translationY(0);
        // The panel is set to GONE in the end action, after the 300 ms fade, so it stays visible
        // while fading and stops taking touches once hidden.
        edit_mode.animate().withEndAction(new Runnable() {
            @Override
            public void run() {
                edit_mode.setVisibility(View.GONE);
            }
        }).alpha(0).setDuration(300);

        viewPager.setBackground(null);
    }
    /**
     * Enters edit mode. It needs onCreate to have bound viewPager, edit_mode, editBox and the tab
     * views. The pager shrinks to 75% and moves up so the edit panel fits below it, and the
     * wallpaper is drawn on the shrunken pager itself so the pages keep their background.
     */
    public static void showEditMode(Activity context) {
        viewPager.animate().setDuration(500).scaleX(0.75f);
        viewPager.animate().setDuration(500).scaleY(0.75f);
        // The upward shift is 12% of the screen height, truncated toward zero. For example, h =
        // 2340 gives 2340 * -12 / 100 = -280 pixels.
        viewPager.animate().setDuration(500).translationY(h * -12 / 100);
        edit_mode.setVisibility(View.VISIBLE);
        edit_mode.animate().alpha(1).setDuration(300);


        viewPager.setBackground(Constants.getWallpaper(context));


        // Reopens the tab chosen last time, which is 1 until the user picks another.
        showSelection(SELECTED_EDIT, context);

        // The click listeners are set again on every call, replacing the earlier ones, so each one
        // captures the activity passed to the latest showEditMode.
        edit_lay_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showSelection(1, context);
            }
        });
        edit_lay_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showSelection(2, context);
            }
        });
        edit_lay_3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showSelection(3, context);
            }
        });
        edit_lay_4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showSelection(4, context);
            }
        });
        edit_lay_5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showSelection(5, context);
            }
        });
        edit_lay_6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showSelection(6, context);
            }
        });
    }
    /**
     * Marks tab n as selected and rebuilds editBox with that tab's controls. Values outside 1 to 6
     * still update SELECTED_EDIT but change neither the highlight nor the box content. Each tab's
     * controls save through Constants and then refresh every page.
     */
    public static void showSelection(int n, Activity context) {
        SELECTED_EDIT = n;
        // The selected icon gets the first accent color unchanged (factor 1), and its row gets the
        // same color at 20% per channel. For example, a channel value of 150 becomes 30, giving a
        // dark version as the highlight background.
        int selectedColor = manipulateColor(Constants.getColor1(context), 1f);
        int selectedColor_bg = manipulateColor(Constants.getColor1(context), 0.2f);
        // Every branch tints the chosen icon with the accent and its row with the dark accent,
        // then clears the other five rows and gives the other five icons one fixed neutral tint.
        // Only one tab is highlighted at a time.
        if (n == 1) {
            edit_img_1.getDrawable().setColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY);
            edit_lay_1.setBackgroundColor(selectedColor_bg);
            edit_lay_2.setBackgroundColor(Color.TRANSPARENT);
            edit_lay_3.setBackgroundColor(Color.TRANSPARENT);
            edit_lay_4.setBackgroundColor(Color.TRANSPARENT);
            edit_lay_5.setBackgroundColor(Color.TRANSPARENT);
            edit_lay_6.setBackgroundColor(Color.TRANSPARENT);

            edit_img_2.getDrawable().setColorFilter(Color.parseColor("#fcfcfc"), PorterDuff.Mode.MULTIPLY);
            edit_img_3.getDrawable().setColorFilter(Color.parseColor("#fcfcfc"), PorterDuff.Mode.MULTIPLY);
            edit_img_4.getDrawable().setColorFilter(Color.parseColor("#fcfcfc"), PorterDuff.Mode.MULTIPLY);
            edit_img_5.getDrawable().setColorFilter(Color.parseColor("#fcfcfc"), PorterDuff.Mode.MULTIPLY);
            edit_img_6.getDrawable().setColorFilter(Color.parseColor("#fcfcfc"), PorterDuff.Mode.MULTIPLY);
        } else if (n == 2) {
            edit_img_2.getDrawable().setColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY);
            edit_lay_2.setBackgroundColor(selectedColor_bg);
            edit_lay_1.setBackgroundColor(Color.TRANSPARENT);
            edit_lay_3.setBackgroundColor(Color.TRANSPARENT);
            edit_lay_4.setBackgroundColor(Color.TRANSPARENT);
            edit_lay_5.setBackgroundColor(Color.TRANSPARENT);
            edit_lay_6.setBackgroundColor(Color.TRANSPARENT);

            edit_img_1.getDrawable().setColorFilter(Color.parseColor("#fcfcfc"), PorterDuff.Mode.MULTIPLY);
            edit_img_3.getDrawable().setColorFilter(Color.parseColor("#fcfcfc"), PorterDuff.Mode.MULTIPLY);
            edit_img_4.getDrawable().setColorFilter(Color.parseColor("#fcfcfc"), PorterDuff.Mode.MULTIPLY);
            edit_img_5.getDrawable().setColorFilter(Color.parseColor("#fcfcfc"), PorterDuff.Mode.MULTIPLY);
            edit_img_6.getDrawable().setColorFilter(Color.parseColor("#fcfcfc"), PorterDuff.Mode.MULTIPLY);
        } else if (n == 3) {
            edit_img_3.getDrawable().setColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY);
            edit_lay_3.setBackgroundColor(selectedColor_bg);
            edit_lay_1.setBackgroundColor(Color.TRANSPARENT);
            edit_lay_2.setBackgroundColor(Color.TRANSPARENT);
            edit_lay_4.setBackgroundColor(Color.TRANSPARENT);
            edit_lay_5.setBackgroundColor(Color.TRANSPARENT);
            edit_lay_6.setBackgroundColor(Color.TRANSPARENT);

            edit_img_2.getDrawable().setColorFilter(Color.parseColor("#fcfcfc"), PorterDuff.Mode.MULTIPLY);
            edit_img_1.getDrawable().setColorFilter(Color.parseColor("#fcfcfc"), PorterDuff.Mode.MULTIPLY);
            edit_img_4.getDrawable().setColorFilter(Color.parseColor("#fcfcfc"), PorterDuff.Mode.MULTIPLY);
            edit_img_5.getDrawable().setColorFilter(Color.parseColor("#fcfcfc"), PorterDuff.Mode.MULTIPLY);
            edit_img_6.getDrawable().setColorFilter(Color.parseColor("#fcfcfc"), PorterDuff.Mode.MULTIPLY);
        } else if (n == 4) {
            edit_img_4.getDrawable().setColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY);
            edit_lay_4.setBackgroundColor(selectedColor_bg);
            edit_lay_1.setBackgroundColor(Color.TRANSPARENT);
            edit_lay_2.setBackgroundColor(Color.TRANSPARENT);
            edit_lay_3.setBackgroundColor(Color.TRANSPARENT);
            edit_lay_5.setBackgroundColor(Color.TRANSPARENT);
            edit_lay_6.setBackgroundColor(Color.TRANSPARENT);

            edit_img_2.getDrawable().setColorFilter(Color.parseColor("#fcfcfc"), PorterDuff.Mode.MULTIPLY);
            edit_img_3.getDrawable().setColorFilter(Color.parseColor("#fcfcfc"), PorterDuff.Mode.MULTIPLY);
            edit_img_1.getDrawable().setColorFilter(Color.parseColor("#fcfcfc"), PorterDuff.Mode.MULTIPLY);
            edit_img_5.getDrawable().setColorFilter(Color.parseColor("#fcfcfc"), PorterDuff.Mode.MULTIPLY);
            edit_img_6.getDrawable().setColorFilter(Color.parseColor("#fcfcfc"), PorterDuff.Mode.MULTIPLY);
        } else if (n == 5) {
            edit_img_5.getDrawable().setColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY);
            edit_lay_5.setBackgroundColor(selectedColor_bg);
            edit_lay_1.setBackgroundColor(Color.TRANSPARENT);
            edit_lay_2.setBackgroundColor(Color.TRANSPARENT);
            edit_lay_3.setBackgroundColor(Color.TRANSPARENT);
            edit_lay_4.setBackgroundColor(Color.TRANSPARENT);
            edit_lay_6.setBackgroundColor(Color.TRANSPARENT);

            edit_img_2.getDrawable().setColorFilter(Color.parseColor("#fcfcfc"), PorterDuff.Mode.MULTIPLY);
            edit_img_3.getDrawable().setColorFilter(Color.parseColor("#fcfcfc"), PorterDuff.Mode.MULTIPLY);
            edit_img_4.getDrawable().setColorFilter(Color.parseColor("#fcfcfc"), PorterDuff.Mode.MULTIPLY);
            edit_img_1.getDrawable().setColorFilter(Color.parseColor("#fcfcfc"), PorterDuff.Mode.MULTIPLY);
            edit_img_6.getDrawable().setColorFilter(Color.parseColor("#fcfcfc"), PorterDuff.Mode.MULTIPLY);
        } else if (n == 6) {
            edit_img_6.getDrawable().setColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY);
            edit_lay_6.setBackgroundColor(selectedColor_bg);
            edit_lay_1.setBackgroundColor(Color.TRANSPARENT);
            edit_lay_2.setBackgroundColor(Color.TRANSPARENT);
            edit_lay_3.setBackgroundColor(Color.TRANSPARENT);
            edit_lay_4.setBackgroundColor(Color.TRANSPARENT);
            edit_lay_5.setBackgroundColor(Color.TRANSPARENT);

            edit_img_2.getDrawable().setColorFilter(Color.parseColor("#fcfcfc"), PorterDuff.Mode.MULTIPLY);
            edit_img_3.getDrawable().setColorFilter(Color.parseColor("#fcfcfc"), PorterDuff.Mode.MULTIPLY);
            edit_img_4.getDrawable().setColorFilter(Color.parseColor("#fcfcfc"), PorterDuff.Mode.MULTIPLY);
            edit_img_5.getDrawable().setColorFilter(Color.parseColor("#fcfcfc"), PorterDuff.Mode.MULTIPLY);
            edit_img_1.getDrawable().setColorFilter(Color.parseColor("#fcfcfc"), PorterDuff.Mode.MULTIPLY);
        }
        if (n == 1) {
            editBox.removeAllViews();


            TextView selTextMinimal = new TextView(context);
            selTextMinimal.setText(context.getString(R.string.pre_set_styles));
            selTextMinimal.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
            selTextMinimal.setTextColor(Color.parseColor("#ffffff"));
            editBox.addView(selTextMinimal);


            HorizontalScrollView horiScrollPreset = new HorizontalScrollView(context);
            RelativeLayout.LayoutParams layoutParamsPreset = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParamsPreset.addRule(RelativeLayout.BELOW, selTextMinimal.getId());
            layoutParamsPreset.setMargins(0, h * 3 / 100, 0, 0);
            horiScrollPreset.setLayoutParams(layoutParamsPreset);
            editBox.addView(horiScrollPreset);


            LinearLayout lineIn = new LinearLayout(context);
            lineIn.setGravity(Gravity.CENTER_VERTICAL);
            lineIn.setOrientation(LinearLayout.HORIZONTAL);
            horiScrollPreset.addView(lineIn);
            // Each preset is "first//second" or "first//second//background". Two-part entries have
            // no explicit background color and fall back to one derived from the first color when
            // applied.
            ArrayList<String> colors = new ArrayList<>();
            colors.add("#A4FEDF" + "//" + "#6DFDDD" + "//" + "#1B2728");
            colors.add("#F70F40" + "//" + "#06F4FC" + "//" + "#01160C");
            colors.add("#86B7FE" + "//" + "#F70F40" + "//" + "#0E0A25");
            colors.add("#4a57e0" + "//" + "#dedede" + "//" + "#181b40");
            colors.add("#11c261" + "//" + "#dedede" + "//" + "#063b1e");
            colors.add("#cfdb21" + "//" + "#dedede" + "//" + "#292b04");
            colors.add("#52a89b" + "//" + "#a32f4a" + "//" + "#212121");
            colors.add("#fc7303" + "//" + "#28deeb");
            colors.add("#6428FF" + "//" + "#FF0B0E");
            colors.add("#6ADAFE" + "//" + "#FD1362" + "//" + "#251928");
            colors.add("#6C878F" + "//" + "#E82E13" + "//" + "#140609");
            colors.add("#D0D0D4" + "//" + "#EBF7FF" + "//" + "#4A4C4E");
            colors.add("#C8BBFF" + "//" + "#D4E1FF" + "//" + "#140833");
            colors.add("#28deeb" + "//" + "#fc7303");
            colors.add("#242423" + "//" + "#8f2e11");
            colors.add("#108f0b" + "//" + "#fc7303");
            colors.add("#444444" + "//" + "#666666");
            colors.add("#508DB2" + "//" + "#B4080A");
            colors.add("#078AD3" + "//" + "#B920CB");
            colors.add("#55E021" + "//" + "#89DCAD");
            colors.add("#BA7D31" + "//" + "#0EEDF2");
            colors.add("#214196" + "//" + "#38E547");
            colors.add("#527AC9" + "//" + "#1C0FD3");
            colors.add("#8D1A01" + "//" + "#676033");

            for (int i = 0; i < colors.size(); i++) {
                // Splitting on "//" gives two or three parts. color_extra stays empty when there
                // is no third part, and the click handler uses that to choose the derived
                // background.
                String dataGet[] = colors.get(i).split("//");
                String color1 = dataGet[0];
                String color2 = dataGet[1];
                String color_extra = "";
                if (dataGet.length > 2) {
                    color_extra = dataGet[2];
                }

                ImageView circleColor = new ImageView(context);
                LinearLayout.LayoutParams layoutParamsCircleColor = new LinearLayout.LayoutParams(h * 7 / 100, h * 7 / 100);
                layoutParamsCircleColor.setMargins(w * 3 / 100, 0, w * 3 / 100, 0);
                circleColor.setLayoutParams(layoutParamsCircleColor);
                // Each swatch is an oval with a left-to-right gradient from the first color
                // through black to the second, so both accent colors of the preset show in one
                // circle.
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor(color1), Color.BLACK, Color.parseColor(color2)});
                gradientDrawable.setShape(GradientDrawable.OVAL);
                circleColor.setBackground(gradientDrawable);
                lineIn.addView(circleColor);
                // An effectively final copy, because color_extra is reassigned above and the
                // anonymous listener can only capture final values.
                String finalColor_extra = color_extra;
                circleColor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Monochrome mode disables all color edits. Tapping a swatch then only
                        // shows a toast and stores nothing.
                        if (Constants.isMonoChrome(context)) {
                            Toast.makeText(context, "Turn off Monochrome effect for color customisation", Toast.LENGTH_LONG).show();
                        } else {
                            Constants.setColor1(context, Color.parseColor(color1));
                            Constants.setColor2(context, Color.parseColor(color2));

                            // An explicit third color is stored as the background with flag false.
                            // Otherwise the newly saved first color is used with flag true; both
                            // are handled inside Constants.setBackColor.
                            if (!finalColor_extra.equalsIgnoreCase("")) {
                                Constants.setBackColor(context, Color.parseColor(finalColor_extra), false);
                            } else {
                                Constants.setBackColor(context, Constants.getColor1(context), true);
                            }

                            // After the colors are stored, the dock and each page are asked to
                            // redraw so the new preset shows at once. The same refresh sequence
                            // follows every edit in this panel.
                            DockFragment.applyTheme(context);
                            ApplyChanges.LOAD_HOME_FRAGMENT(context);
                            ApplyChanges.LOAD_NOTIFICATION_BOX(context);
                            ApplyChanges.LOAD_HOME_FRAGMENT_2(context);
                            ApplyChanges.LOAD_CATEGORY_PAGE(context);
                            ApplyChanges.LOAD_WIDGET_PAGE(context);
                            ApplyChanges.LOAD_ALL_APPS_PAGE(context);
                            ApplyChanges.LOAD_GLOBAL_SEARCH_PAGE(context);
                            ApplyChanges.LOAD_UTI_PAGE(context);

                            // The analytics event records the two preset colors joined by "//".
                            Bundle bundle = new Bundle();
                            bundle.putString("style_change", color1 + "//" + color2);
                            firebaseAnalytics.logEvent("preSetStyle", bundle);
                        }
                    }
                });
            }

            // A clickable full-size banner added last lies on top of the tab's controls and takes
            // their touches, which blocks presets in the minimal theme or the classic layout.
            TextView primeSelect = new TextView(context);
            primeSelect.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            primeSelect.setText("This feature is not available in this theme");
            primeSelect.setGravity(Gravity.CENTER);
            primeSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            primeSelect.setTextColor(Color.parseColor("#ffffff"));
            primeSelect.setBackgroundColor(Color.parseColor("#99000000"));
            primeSelect.setClickable(true);
            String theme = Constants.neoTheme(context);
            if (theme.equalsIgnoreCase("theme_minimal")) {
                editBox.addView(primeSelect);
            } else {
                if (Constants.isClassic(context)) {
                    editBox.addView(primeSelect);
                }
            }

        } else if (n == 2) {
            editBox.removeAllViews();

            TextView txtColor = new TextView(context);
            txtColor.setText(context.getString(R.string.choose_color));
            txtColor.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
            txtColor.setTextColor(Color.parseColor("#ffffff"));
            editBox.addView(txtColor);

            LinearLayout line = new LinearLayout(context);
            RelativeLayout.LayoutParams layoutParams_line = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            line.setLayoutParams(layoutParams_line);
            line.setOrientation(LinearLayout.HORIZONTAL);
            line.setGravity(Gravity.CENTER);
            editBox.addView(line);


            // Tab 2 shows the two current accent colors as square swatches side by side. Each
            // swatch opens a color picker seeded with the stored value.
            ImageView imageView_color1 = new ImageView(context);
            LinearLayout.LayoutParams layoutParamsColor_1 = new LinearLayout.LayoutParams(h * 7 / 100, h * 7 / 100);
            layoutParamsColor_1.setMargins(w * 3 / 100, 0, w * 3 / 100, 0);
            imageView_color1.setLayoutParams(layoutParamsColor_1);
            line.addView(imageView_color1);
            imageView_color1.setBackgroundColor(Constants.getColor1(context));

            ImageView imageView_color2 = new ImageView(context);
            LinearLayout.LayoutParams layoutParamsColor_2 = new LinearLayout.LayoutParams(h * 7 / 100, h * 7 / 100);
            layoutParamsColor_2.setMargins(w * 3 / 100, 0, w * 3 / 100, 0);
            imageView_color2.setLayoutParams(layoutParamsColor_2);
            imageView_color2.setBackgroundColor(Constants.getColor2(context));
            line.addView(imageView_color2);

            imageView_color1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Constants.isMonoChrome(context)) {
                        Toast.makeText(context, context.getString(R.string.turn_off_mono), Toast.LENGTH_LONG).show();
                    } else {
                        // Custom accent colors need the prime purchase. Without it the tap opens
                        // the prime prompt from Constants and nothing is changed.
                        if (Constants.isItemPurchased(context)) {
                            Dialog dialog = new Dialog(context);
                            LinearLayout baseLayout = new LinearLayout(context);
                            dialog.setContentView(baseLayout);

                            baseLayout.setOrientation(LinearLayout.VERTICAL);
                            baseLayout.setBackgroundColor(Color.parseColor("#111111"));
                            // The picker is seeded with the stored first color and its hex field
                            // is hidden. The dialog uses a plain vertical layout of picker and
                            // save button.
                            ColorPickerView color_select1 = new ColorPickerView(context);
                            color_select1.setColor(Constants.getColor1(context));
                            color_select1.showHex(false);
                            baseLayout.addView(color_select1);

                            Button save_color1 = new Button(context);
                            baseLayout.addView(save_color1);
                            save_color1.setTextColor(Color.parseColor("#ffffff"));
                            save_color1.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
                            save_color1.setText(context.getString(R.string.save_changes));
                            LinearLayout.LayoutParams layoutParams_confirm_color_select = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            save_color1.setLayoutParams(layoutParams_confirm_color_select);
                            save_color1.setGravity(Gravity.CENTER);
                            save_color1.setTypeface(Typeface.DEFAULT_BOLD);

                            save_color1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Save updates the on-screen swatch, stores the first color
                                    // and refreshes every page before closing the dialog. Closing
                                    // the dialog any other way discards the picked color.
                                    int selectColor = color_select1.getColor();
                                    imageView_color1.setBackgroundColor(selectColor);
                                    Constants.setColor1(context, selectColor);
                                    DockFragment.applyTheme(context);
                                    ApplyChanges.LOAD_HOME_FRAGMENT(context);
                                    ApplyChanges.LOAD_NOTIFICATION_BOX(context);
                                    ApplyChanges.LOAD_HOME_FRAGMENT_2(context);
                                    ApplyChanges.LOAD_CATEGORY_PAGE(context);
                                    ApplyChanges.LOAD_WIDGET_PAGE(context);
                                    ApplyChanges.LOAD_ALL_APPS_PAGE(context);
                                    ApplyChanges.LOAD_GLOBAL_SEARCH_PAGE(context);
                                    ApplyChanges.LOAD_UTI_PAGE(context);

                                    dialog.dismiss();

                                    Bundle bundle = new Bundle();
                                    bundle.putString("style_change", "color1");
                                    firebaseAnalytics.logEvent("chooseStyle", bundle);
                                }
                            });

                            dialog.show();
                        } else {
                            Constants.showPrimeDialog(context);
                        }
                    }
                }
            });

            imageView_color2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Constants.isMonoChrome(context)) {
                        Toast.makeText(context, context.getString(R.string.turn_off_mono), Toast.LENGTH_LONG).show();
                    } else {
                        if (Constants.isItemPurchased(context)) {
                            Dialog dialog = new Dialog(context);
                            LinearLayout baseLayout = new LinearLayout(context);
                            dialog.setContentView(baseLayout);

                            baseLayout.setBackgroundColor(Color.parseColor("#111111"));
                            baseLayout.setOrientation(LinearLayout.VERTICAL);
                            ColorPickerView color_select2 = new ColorPickerView(context);
                            color_select2.setColor(Constants.getColor2(context));
                            color_select2.showHex(false);
                            baseLayout.addView(color_select2);

                            Button save_color2 = new Button(context);
                            LinearLayout.LayoutParams layoutParams_confirm_color_select = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            save_color2.setLayoutParams(layoutParams_confirm_color_select);
                            save_color2.setGravity(Gravity.CENTER);
                            save_color2.setTypeface(Typeface.DEFAULT_BOLD);
                            baseLayout.addView(save_color2);
                            save_color2.setTextColor(Color.parseColor("#ffffff"));
                            save_color2.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
                            save_color2.setText(context.getString(R.string.save_changes));
                            save_color2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Same flow as the first-color picker but writing the second
                                    // color. The order of the page refresh calls differs slightly
                                    // and has no dependency between them.
                                    int selectColor = color_select2.getColor();
                                    imageView_color2.setBackgroundColor(selectColor);
                                    Constants.setColor2(context, selectColor);
                                    DockFragment.applyTheme(context);
                                    ApplyChanges.LOAD_HOME_FRAGMENT(context);
                                    ApplyChanges.LOAD_NOTIFICATION_BOX(context);
                                    ApplyChanges.LOAD_HOME_FRAGMENT_2(context);
                                    ApplyChanges.LOAD_CATEGORY_PAGE(context);
                                    ApplyChanges.LOAD_WIDGET_PAGE(context);
                                    ApplyChanges.LOAD_ALL_APPS_PAGE(context);
                                    ApplyChanges.LOAD_UTI_PAGE(context);
                                    ApplyChanges.LOAD_GLOBAL_SEARCH_PAGE(context);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("style_change", "color2");
                                    firebaseAnalytics.logEvent("chooseStyle", bundle);
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else {
                            Constants.showPrimeDialog(context);
                        }
                    }
                }
            });

            TextView primeSelect = new TextView(context);
            primeSelect.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            primeSelect.setText("This feature is not available in this theme");
            primeSelect.setGravity(Gravity.CENTER);
            primeSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            primeSelect.setTextColor(Color.parseColor("#ffffff"));
            primeSelect.setBackgroundColor(Color.parseColor("#99000000"));
            primeSelect.setClickable(true);
            String theme = Constants.neoTheme(context);
            if (theme.equalsIgnoreCase("theme_minimal")) {
                editBox.addView(primeSelect);
            } else {
                if (Constants.isClassic(context)) {
                    editBox.addView(primeSelect);
                }
            }
        } else if (n == 3) {
            editBox.removeAllViews();

            TextView txtRandomStyle = new TextView(context);
            txtRandomStyle.setText(context.getString(R.string.random_style));
            txtRandomStyle.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
            txtRandomStyle.setTextColor(Color.parseColor("#ffffff"));
            editBox.addView(txtRandomStyle);


            ImageView shuffle_image = new ImageView(context);
            RelativeLayout.LayoutParams layoutParams_shuffle_image = new RelativeLayout.LayoutParams(h * 7 / 100, h * 7 / 100);
            layoutParams_shuffle_image.addRule(RelativeLayout.CENTER_IN_PARENT);
            shuffle_image.setLayoutParams(layoutParams_shuffle_image);
            shuffle_image.setImageResource(R.drawable.ic_baseline_shuffle_24);
            editBox.addView(shuffle_image);

            // Shows how many free random styles remain. Buyers never see the counter, and at zero
            // the text switches to the prime-feature label in a smaller size.
            TextView randomStyleLeft = new TextView(context);
            randomStyleLeft.setText(Constants.randomStyleLeft(context) + "");
            RelativeLayout.LayoutParams layoutParamsRandomStyleLeft = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsRandomStyleLeft.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParamsRandomStyleLeft.setMargins(w * 60 / 100, 0, 0, 0);
            randomStyleLeft.setLayoutParams(layoutParamsRandomStyleLeft);
            randomStyleLeft.setTextColor(Color.parseColor("#ffffff"));
            randomStyleLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            if (Constants.isItemPurchased(context)) {
                randomStyleLeft.setVisibility(View.GONE);
            } else {
                editBox.addView(randomStyleLeft);
                if (Constants.randomStyleLeft(context) == 0) {
                    randomStyleLeft.setText(context.getString(R.string.prime_fea));
                    randomStyleLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }
            }

            shuffle_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A shuffle is allowed for buyers, or while the free count is above zero.
                    // Otherwise the prime prompt is shown instead.
                    if (Constants.isItemPurchased(context) || Constants.randomStyleLeft(context) != 0) {
                        // The ad counter runs before the monochrome check, so blocked shuffles
                        // count too. Starting from 0, taps one to five only increment it, and the
                        // sixth makes it 6, which resets it to 0 and loads an ad.
                        SHOW_AD_RANDOM++;
                        if (SHOW_AD_RANDOM > 5) {
                            SHOW_AD_RANDOM = 0;
                            Constants.loadAd(context);
                        }
                        if (Constants.isMonoChrome(context)) {
                            Toast.makeText(context, context.getString(R.string.turn_off_mono), Toast.LENGTH_LONG).show();
                        } else {
                            Random rnd = new Random();
                            // Three independent opaque colors, each channel drawn from 0 to 255.
                            // They become the two accents and the background color, saved with
                            // flag true.
                            int color1 = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                            Random rnd2 = new Random();
                            int color2 = Color.argb(255, rnd2.nextInt(256), rnd2.nextInt(256), rnd2.nextInt(256));
                            Random rnd3 = new Random();
                            int color3 = Color.argb(255, rnd3.nextInt(256), rnd3.nextInt(256), rnd3.nextInt(256));

                            Constants.setColor1(context, Constants.manipulateColor(color1, 1f));
                            Constants.setColor2(context, Constants.manipulateColor(color2, 1f));
                            Constants.setBackColor(context, color3, true);
                            // The new wallpaper is set on both the root layout and the pager,
                            // because in edit mode the shrunken pager draws its own copy of the
                            // wallpaper.
                            Drawable backgroundDraw = Constants.getWallpaper(context);
                            maha_main.setBackground(backgroundDraw);
                            viewPager.setBackground(backgroundDraw);
                            DockFragment.applyTheme(context);
                            ApplyChanges.LOAD_HOME_FRAGMENT(context);
                            ApplyChanges.LOAD_NOTIFICATION_BOX(context);
                            ApplyChanges.LOAD_HOME_FRAGMENT_2(context);
                            ApplyChanges.LOAD_CATEGORY_PAGE(context);
                            ApplyChanges.LOAD_WIDGET_PAGE(context);
                            ApplyChanges.LOAD_ALL_APPS_PAGE(context);
                            ApplyChanges.LOAD_GLOBAL_SEARCH_PAGE(context);
                            ApplyChanges.LOAD_UTI_PAGE(context);

                            Bundle bundle = new Bundle();
                            bundle.putString("random_style_change", "randomStyle");
                            firebaseAnalytics.logEvent("randomStyle", bundle);

                            // For non-buyers each successful shuffle uses one free style. The
                            // label is then re-read from Constants and turns into the prime label
                            // when the count reaches zero.
                            if (!Constants.isItemPurchased(context)) {
                                Constants.randomStyleClick(context);
                                randomStyleLeft.setText(Constants.randomStyleLeft(context) + "");
                                if (Constants.randomStyleLeft(context) == 0) {
                                    randomStyleLeft.setText(context.getString(R.string.prime_fea));
                                    randomStyleLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                                }
                            }
                        }
                    } else {
                        Constants.showPrimeDialog(context);
                    }
                }
            });

            TextView primeSelect = new TextView(context);
            primeSelect.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            primeSelect.setText("This feature is not available in this theme");
            primeSelect.setGravity(Gravity.CENTER);
            primeSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            primeSelect.setTextColor(Color.parseColor("#ffffff"));
            primeSelect.setBackgroundColor(Color.parseColor("#99000000"));
            primeSelect.setClickable(true);
            String theme = Constants.neoTheme(context);
            if (theme.equalsIgnoreCase("theme_minimal")) {
                editBox.addView(primeSelect);
            } else {
                if (Constants.isClassic(context)) {
                    editBox.addView(primeSelect);
                }
            }

        } else if (n == 4) {
            editBox.removeAllViews();

            TextView txtBackImage = new TextView(context);
            txtBackImage.setText(context.getString(R.string.background_str));
            txtBackImage.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
            txtBackImage.setTextColor(Color.parseColor("#ffffff"));
            editBox.addView(txtBackImage);

            // Tab 4 places a round preview of the stored background color on the left and a
            // direction spinner on the right inside one full-size row.
            RelativeLayout relativeBack = new RelativeLayout(context);
            relativeBack.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            editBox.addView(relativeBack);


            ImageView imageView_img_back = new ImageView(context);
            RelativeLayout.LayoutParams layoutParamsCircleColor = new RelativeLayout.LayoutParams(h * 7 / 100, h * 7 / 100);
            layoutParamsCircleColor.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParamsCircleColor.setMargins(w * 10 / 100, 0, 0, 0);
            imageView_img_back.setLayoutParams(layoutParamsCircleColor);
            // The preview circle gets a white outline w/200 pixels wide, for example 5 pixels when
            // w is 1080.
            GradientDrawable circleBack = new GradientDrawable();
            int imgColor = Constants.getBackColor(context);
            circleBack.setColor(imgColor);
            circleBack.setStroke(w / 200, Color.WHITE);
            imageView_img_back.setBackground(circleBack);
            relativeBack.addView(imageView_img_back);

            // The label order fixes the spinner positions: 0 bottom to top, 1 top to bottom, 2
            // left to right, 3 right to left. It must stay in step with both the listener and the
            // restore block below.
            String[] information = new String[]{context.getString(R.string.bottom_to_top), context.getString(R.string.top_to_bottom), context.getString(R.string.left_to_right), context.getString(R.string.right_to_left)};
            Spinner spinner = new Spinner(context);
            spinner.setBackgroundColor(Color.parseColor("#ffffff"));
            // The listener is attached before the adapter and the restored selection, so it can
            // also run for the initial selection without any user choice. Each run saves the
            // direction, switches to the black-background mode and redraws the wallpaper.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    if (position == 0) {
                        Constants.setGradient(context, "BOTTOM_TOP");
                    } else if (position == 1) {
                        Constants.setGradient(context, "TOP_BOTTOM");
                    } else if (position == 2) {
                        Constants.setGradient(context, "LEFT_RIGHT");
                    } else if (position == 3) {
                        Constants.setGradient(context, "RIGHT_LEFT");
                    }
                    // Choosing a gradient direction forces black bars and turns on the
                    // black-background setting, so the gradient wallpaper is what the pages show.
                    context.getWindow().setStatusBarColor(Color.BLACK);
                    context.getWindow().setNavigationBarColor(Color.BLACK);
                    Constants.setBackGroundBlack(context, true);
                    maha_main.setBackground(Constants.getWallpaper(context));
                    viewPager.setBackground(Constants.getWallpaper(context));
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            ArrayAdapter arrayAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, information);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(arrayAdapter);

            // Restores the saved direction into the spinner, and any unrecognised stored name
            // selects position 0, bottom to top.
            String gradientName = Constants.getGradient(context);
            if (gradientName.equalsIgnoreCase("BOTTOM_TOP")) {
                spinner.setSelection(0);
            } else if (gradientName.equalsIgnoreCase("TOP_BOTTOM")) {
                spinner.setSelection(1);
            } else if (gradientName.equalsIgnoreCase("LEFT_RIGHT")) {
                spinner.setSelection(2);
            } else if (gradientName.equalsIgnoreCase("RIGHT_LEFT")) {
                spinner.setSelection(3);
            } else {
                spinner.setSelection(0);
            }


            RelativeLayout.LayoutParams layoutParams_spinner = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams_spinner.addRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams_spinner.setMargins(0, 0, w * 5 / 100, 0);
            layoutParams_spinner.addRule(RelativeLayout.CENTER_VERTICAL);
            spinner.setLayoutParams(layoutParams_spinner);
            relativeBack.addView(spinner);

            // The spinner background is reset here to the first accent color at 20% brightness,
            // replacing the earlier plain background.
            spinner.setBackgroundColor(manipulateColor(Constants.getColor1(context), 0.2f));
            spinner.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);

            imageView_img_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Constants.isMonoChrome(context)) {
                        Toast.makeText(context, context.getString(R.string.turn_off_mono), Toast.LENGTH_LONG).show();
                    } else {
                        Dialog dialog = new Dialog(context);
                        LinearLayout baseLayout = new LinearLayout(context);
                        dialog.setContentView(baseLayout);
                        baseLayout.setBackgroundColor(Color.parseColor("#111111"));
                        baseLayout.setOrientation(LinearLayout.VERTICAL);
                        ColorPickerView color_select_back = new ColorPickerView(context);
                        color_select_back.setColor(Constants.getBackColor(context));
                        // Alpha and hex controls are hidden, so the picked background color comes
                        // from hue and brightness only.
                        color_select_back.showAlpha(false);
                        color_select_back.showHex(false);
                        baseLayout.addView(color_select_back);

                        Button save_color_back = new Button(context);
                        LinearLayout.LayoutParams layoutParams_confirm_color_select = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        save_color_back.setLayoutParams(layoutParams_confirm_color_select);
                        save_color_back.setGravity(Gravity.CENTER);
                        save_color_back.setTypeface(Typeface.DEFAULT_BOLD);
                        baseLayout.addView(save_color_back);
                        save_color_back.setTextColor(Color.parseColor("#ffffff"));
                        save_color_back.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
                        save_color_back.setText(context.getString(R.string.save_changes));
                        save_color_back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int selectColor = color_select_back.getColor();
                                // A color picked here is saved with flag false. Like the spinner,
                                // saving forces black bars and the black-background mode, then
                                // redraws both wallpaper copies and repaints the preview circle
                                // from the stored value.
                                Constants.setBackColor(context, selectColor, false);
                                context.getWindow().setStatusBarColor(Color.BLACK);
                                context.getWindow().setNavigationBarColor(Color.BLACK);
                                Constants.setBackGroundBlack(context, true);
                                maha_main.setBackground(Constants.getWallpaper(context));
                                viewPager.setBackground(Constants.getWallpaper(context));
                                GradientDrawable gradientDraw = new GradientDrawable();
                                int color = Constants.getBackColor(context);
                                gradientDraw.setColor(color);
                                gradientDraw.setStroke(w / 200, Color.WHITE);
                                imageView_img_back.setBackground(gradientDraw);

                                Bundle bundle = new Bundle();
                                bundle.putString("back_color_change", "backColorChange");
                                firebaseAnalytics.logEvent("backgroundGradientColor", bundle);

                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            });

            TextView primeSelect = new TextView(context);
            primeSelect.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            primeSelect.setText("This feature is not available in this theme");
            primeSelect.setGravity(Gravity.CENTER);
            primeSelect.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            primeSelect.setTextColor(Color.parseColor("#ffffff"));
            primeSelect.setBackgroundColor(Color.parseColor("#99000000"));
            primeSelect.setClickable(true);
            // Unlike the other tabs, this overlay is added only for the minimal theme and not for
            // the classic layout, so the background can still be edited in classic.
            String theme = Constants.neoTheme(context);
            if (theme.equalsIgnoreCase("theme_minimal")) {
                editBox.addView(primeSelect);
            }
        } else if (n == 5) {
            editBox.removeAllViews();

            TextView icon_pack_select = new TextView(context);
            icon_pack_select.setText(context.getString(R.string.icon_packs));
            icon_pack_select.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
            icon_pack_select.setTextColor(Color.parseColor("#ffffff"));
            editBox.addView(icon_pack_select);


            // The spinner starts hidden in the middle of the box. A pack tap hides the scroll row
            // and shows it while the app list is rebuilt with the new icons.
            progressBar = new ProgressBar(context);
            RelativeLayout.LayoutParams layoutParamsProgress_Bar = new RelativeLayout.LayoutParams(w * 5 / 100, w * 5 / 100);
            layoutParamsProgress_Bar.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar.setLayoutParams(layoutParamsProgress_Bar);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            progressBar.setVisibility(View.GONE);
            editBox.addView(progressBar);

            scrollViewIconPack = new HorizontalScrollView(context);
            editBox.addView(scrollViewIconPack);
            RelativeLayout.LayoutParams layoutParamsScroll = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsScroll.addRule(RelativeLayout.CENTER_IN_PARENT);
            scrollViewIconPack.setLayoutParams(layoutParamsScroll);

            LinearLayout line_icon_pack = new LinearLayout(context);
            line_icon_pack.setOrientation(LinearLayout.HORIZONTAL);
            scrollViewIconPack.addView(line_icon_pack);

            // The list starts with the Default_APP sentinel for system icons, followed by every
            // package that has an activity for the org.adw.launcher.THEMES action.
            ArrayList<IconPackList> iconPackLists = new ArrayList<>();
            ArrayList<String> packageNames = new ArrayList<>();
            packageNames.add("Default_APP");
            packageNames.addAll(getInstalledIconPacks(context, "org.adw.launcher.THEMES"));
            for (int x = 0; x < packageNames.size(); x++) {
                String packageName = packageNames.get(x);

                IconPackList iconPackList = new IconPackList();
                if (packageName.equalsIgnoreCase("Default_APP")) {
                    iconPackList.setAppImage(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_launcher, null));
                    iconPackList.setPackName("System Default");
                    iconPackList.setPackPakage(packageName);
                } else {
                    Drawable drawable = null;
                    // If a package vanished after the query, its icon stays null and its name is
                    // left unset, but its tile is still added.
                    try {
                        drawable = context.getPackageManager().getApplicationIcon(packageName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    iconPackList.setAppImage(drawable);
                    PackageManager pm = context.getApplicationContext().getPackageManager();
                    String label;
                    try {
                        label = pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
                        iconPackList.setPackName(label);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    iconPackList.setPackPakage(packageName);
                }
                iconPackLists.add(iconPackList);
            }

            // One tile per pack: icon on top, one-line name truncated with an ellipsis below.
            // Clicks are set per tile.
            for (int k = 0; k < iconPackLists.size(); k++) {
                Drawable drawable = iconPackLists.get(k).getAppImage();

                String pkg = iconPackLists.get(k).getPackPakage();
                String appName = iconPackLists.get(k).getPackName();
                LinearLayout justLayout = new LinearLayout(context);
                justLayout.setOrientation(LinearLayout.VERTICAL);
                justLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                justLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                justLayout.setPadding(w / 200, h / 100, w / 200, 0);

                ImageView icon_img = new ImageView(context);
                icon_img.setImageDrawable(drawable);
                // Icon area is 20% by 12% of the screen width, for example 216 by 129 pixels when
                // w is 1080.
                LinearLayout.LayoutParams layoutParamsPackIcon = new LinearLayout.LayoutParams(w * 20 / 100, w * 12 / 100);
                icon_img.setLayoutParams(layoutParamsPackIcon);
                justLayout.addView(icon_img);

                TextView app_name_text = new TextView(context);
                app_name_text.setLayoutParams(new LinearLayout.LayoutParams(w * 20 / 100, ViewGroup.LayoutParams.WRAP_CONTENT));
                app_name_text.setText(appName);
                app_name_text.setGravity(Gravity.CENTER);
                app_name_text.setTextColor(Color.parseColor("#fbfbfb"));
                justLayout.addView(app_name_text);
                app_name_text.setPadding(0, w * 2 / 100, 0, w * 1 / 100);
                app_name_text.setEllipsize(TextUtils.TruncateAt.END);
                app_name_text.setMaxLines(1);
                line_icon_pack.addView(justLayout);

                // The loop index is copied so the listener can look up its own pack after the loop
                // has moved on.
                int finalK = k;
                justLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tile shrinks to 90% and the end action scales it back before
                        // applying the pack. The pack therefore changes only after the press
                        // animation ends.
                        justLayout.animate().scaleX(0.9f);
                        justLayout.animate().withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                justLayout.animate().scaleX(1f);
                                justLayout.animate().scaleY(1f);
                                Bundle bundle = new Bundle();
                                bundle.putString("iconPack", "iconPackClick");
                                firebaseAnalytics.logEvent("iconPackClick", bundle);
                                // Both branches store the tapped pack's package string (the
                                // sentinel for system icons), clear the icon caches and reload the
                                // app list with the spinner showing.
                                if (finalK == 0) {
                                    iconPackChanger = true;
                                    scrollViewIconPack.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.VISIBLE);
                                    String packageName = iconPackLists.get(finalK).getPackPakage();
                                    Constants.setIconPackStr(context, packageName);
                                    MyIconManager.clearIconPackStuff();
                                    loadPackages(context);
                                } else {
                                    iconPackChanger = true;
                                    scrollViewIconPack.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.VISIBLE);
                                    String packageName = iconPackLists.get(finalK).getPackPakage();
                                    Constants.setIconPackStr(context, packageName);
                                    MyIconManager.clearIconPackStuff();
                                    loadPackages(context);

                                }
                            }

                        }).scaleY(0.9f);

                    }
                });

                if (pkg.equalsIgnoreCase("")) {
                    GradientDrawable gradientDraw = new GradientDrawable();
                    int color = Color.parseColor("#333333");
                    gradientDraw.setColor(color);
                    justLayout.setBackground(gradientDraw);
                }

            }
            // A trailing tile labelled for more icon packs. It has no listener of its own, so taps
            // on it pass to the row's listener below.
            LinearLayout justLayout = new LinearLayout(context);
            justLayout.setOrientation(LinearLayout.VERTICAL);
            justLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            justLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView icon_img = new ImageView(context);
            icon_img.setImageResource(R.drawable.ic_baseline_downloading_24);
            LinearLayout.LayoutParams layoutParamsPackIcon = new LinearLayout.LayoutParams(w * 12 / 100, w * 12 / 100);
            icon_img.setLayoutParams(layoutParamsPackIcon);
            justLayout.addView(icon_img);

            TextView app_name_text = new TextView(context);
            app_name_text.setLayoutParams(new LinearLayout.LayoutParams(w * 20 / 100, ViewGroup.LayoutParams.WRAP_CONTENT));
            app_name_text.setText(context.getString(R.string.more_icon_packs));
            app_name_text.setTextColor(Color.parseColor("#fbfbfb"));
            justLayout.addView(app_name_text);
            app_name_text.setGravity(Gravity.CENTER_VERTICAL);
            app_name_text.setPadding(w * 4 / 100, w * 2 / 100, 0, w * 1 / 100);
            app_name_text.setEllipsize(TextUtils.TruncateAt.END);
            app_name_text.setMaxLines(1);
            line_icon_pack.addView(justLayout);
            // The listener sits on the whole row. Tiles with their own listeners consume their
            // taps, so only the trailing tile and empty row space open the store search.
            line_icon_pack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String toFind = "Icon packs free";
                        // Opens a store search for free icon packs through the market scheme. If
                        // no app handles that, it retries with the store's web search page, and
                        // any failure there is ignored.
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://search?q=" + toFind + "&c=apps")));
                    } catch (ActivityNotFoundException anfe) {
                        try {
                            String toFind = "Icon packs free";
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/search?q="
                                            + toFind + "&c=apps")));
                        } catch (Exception e) {

                        }
                    }
                }
            });

        } else if (n == 6) {
            editBox.removeAllViews();

            // Tab 6 shows a horizontal row of sample text tiles, one per font. Tapping one stores
            // the font name and refreshes every page.
            TextView fonts_str = new TextView(context);
            fonts_str.setText(context.getString(R.string.fonts_str));
            fonts_str.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
            fonts_str.setTextColor(Color.parseColor("#ffffff"));
            editBox.addView(fonts_str);


            HorizontalScrollView scrollViewFont = new HorizontalScrollView(context);
            editBox.addView(scrollViewFont);
            RelativeLayout.LayoutParams layoutParamsScroll2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsScroll2.addRule(RelativeLayout.CENTER_IN_PARENT);
            scrollViewFont.setLayoutParams(layoutParamsScroll2);

            LinearLayout line_font_pack = new LinearLayout(context);
            line_font_pack.setOrientation(LinearLayout.HORIZONTAL);
            scrollViewFont.addView(line_font_pack);

            // Nineteen fonts are offered: the three built-in typefaces and sixteen files loaded
            // from the app's assets. Every entry is marked for prime access, yet the click handler
            // stores the choice without a purchase check.
            ArrayList<FontList> fontLists = new ArrayList<>();
            FontList fontList1 = new FontList();
            fontList1.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
            fontList1.setTypeface(Typeface.DEFAULT);
            fontList1.setFont_name("DEFAULT");
            fontList1.setCheckPrime(true);
            fontLists.add(fontList1);

            FontList fontList2 = new FontList();
            fontList2.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
            fontList2.setFont_name("DEFAULT_BOLD");
            fontList2.setTypeface(Typeface.DEFAULT_BOLD);
            fontList2.setCheckPrime(true);
            fontLists.add(fontList2);

            FontList fontList3 = new FontList();
            fontList3.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
            fontList3.setFont_name("MONOSPACE");
            fontList3.setTypeface(Typeface.MONOSPACE);
            fontList3.setCheckPrime(true);
            fontLists.add(fontList3);

            FontList fontList4 = new FontList();
            fontList4.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
            fontList4.setCheckPrime(true);
            fontList4.setFont_name("fut_1.otf");
            // Asset typefaces are loaded again each time this tab is built, because editBox is
            // emptied and rebuilt on every tab switch.
            fontList4.setTypeface(Typeface.createFromAsset(context.getAssets(), "fut_1.otf"));
            fontLists.add(fontList4);

            FontList fontList5 = new FontList();
            fontList5.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
            fontList5.setCheckPrime(true);
            fontList5.setFont_name("space_age.ttf");
            fontList5.setTypeface(Typeface.createFromAsset(context.getAssets(), "space_age.ttf"));
            fontLists.add(fontList5);

            FontList fontList6 = new FontList();
            fontList6.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
            fontList6.setCheckPrime(true);
            fontList6.setFont_name("earth_or.ttf");
            fontList6.setTypeface(Typeface.createFromAsset(context.getAssets(), "earth_or.ttf"));
            fontLists.add(fontList6);

            FontList fontList7 = new FontList();
            fontList7.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
            fontList7.setCheckPrime(true);
            fontList7.setFont_name("font_8.ttf");
            fontList7.setTypeface(Typeface.createFromAsset(context.getAssets(), "font_8.ttf"));
            fontLists.add(fontList7);

            FontList fontList8 = new FontList();
            fontList8.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
            fontList8.setCheckPrime(true);
            fontList8.setFont_name("font_9.ttf");
            fontList8.setTypeface(Typeface.createFromAsset(context.getAssets(), "font_9.ttf"));
            fontLists.add(fontList8);

            FontList fontList9 = new FontList();
            fontList9.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
            fontList9.setCheckPrime(true);
            fontList9.setFont_name("font_10.ttf");
            fontList9.setTypeface(Typeface.createFromAsset(context.getAssets(), "font_10.ttf"));
            fontLists.add(fontList9);

            FontList fontList10 = new FontList();
            fontList10.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
            fontList10.setCheckPrime(true);
            fontList10.setFont_name("font_11.ttf");
            fontList10.setTypeface(Typeface.createFromAsset(context.getAssets(), "font_11.ttf"));
            fontLists.add(fontList10);

            FontList fontList11 = new FontList();
            fontList11.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
            fontList11.setCheckPrime(true);
            fontList11.setFont_name("font_12.ttf");
            fontList11.setTypeface(Typeface.createFromAsset(context.getAssets(), "font_12.ttf"));
            fontLists.add(fontList11);

            FontList fontList12 = new FontList();
            fontList12.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
            fontList12.setCheckPrime(true);
            fontList12.setFont_name("font_13.ttf");
            fontList12.setTypeface(Typeface.createFromAsset(context.getAssets(), "font_13.ttf"));
            fontLists.add(fontList12);

            FontList fontList13 = new FontList();
            fontList13.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
            fontList13.setCheckPrime(true);
            fontList13.setFont_name("font_14.ttf");
            fontList13.setTypeface(Typeface.createFromAsset(context.getAssets(), "font_14.ttf"));
            fontLists.add(fontList13);

            FontList fontList14 = new FontList();
            fontList14.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
            fontList14.setCheckPrime(true);
            fontList14.setFont_name("font_15.ttf");
            fontList14.setTypeface(Typeface.createFromAsset(context.getAssets(), "font_15.ttf"));
            fontLists.add(fontList14);

            FontList fontList15 = new FontList();
            fontList15.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
            fontList15.setCheckPrime(true);
            fontList15.setFont_name("font_16.otf");
            fontList15.setTypeface(Typeface.createFromAsset(context.getAssets(), "font_16.otf"));
            fontLists.add(fontList15);

            FontList fontList16 = new FontList();
            fontList16.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
            fontList16.setCheckPrime(true);
            fontList16.setFont_name("obi.ttf");
            fontList16.setTypeface(Typeface.createFromAsset(context.getAssets(), "obi.ttf"));
            fontLists.add(fontList16);


            FontList fontList17 = new FontList();
            fontList17.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
            fontList17.setCheckPrime(true);
            fontList17.setFont_name("raj_med.ttf");
            fontList17.setTypeface(Typeface.createFromAsset(context.getAssets(), "raj_med.ttf"));
            fontLists.add(fontList17);

            FontList fontList18 = new FontList();
            fontList18.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
            fontList18.setCheckPrime(true);
            fontList18.setFont_name("exo_thin.ttf");
            fontList18.setTypeface(Typeface.createFromAsset(context.getAssets(), "exo_thin.ttf"));
            fontLists.add(fontList18);

            FontList fontList19 = new FontList();
            fontList19.setString("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do.....");
            fontList19.setCheckPrime(true);
            fontList19.setFont_name("merri_regular.ttf");
            fontList19.setTypeface(Typeface.createFromAsset(context.getAssets(), "merri_regular.ttf"));
            fontLists.add(fontList19);

            for (int k = 0; k < fontLists.size(); k++) {
                FontList fontList = fontLists.get(k);
                TextView app_name_text = new TextView(context);
                app_name_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                // Each sample tile is 20% of the width by 10% of the height, with margins of 2% of
                // the width, and the sample text is cut with an ellipsis.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w * 20 / 100, h * 10 / 100);
                layoutParams.setMargins(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
                app_name_text.setLayoutParams(layoutParams);
                app_name_text.setText(fontList.getString());
                app_name_text.setTypeface(fontList.getTypeface());
                app_name_text.setEllipsize(TextUtils.TruncateAt.END);
                app_name_text.setTextColor(Color.parseColor("#ffffff"));
                line_font_pack.addView(app_name_text);
                app_name_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // Only the font name is stored, either a built-in name such as "DEFAULT"
                        // or an asset file name. Constants and the pages turn that name back into
                        // a typeface when they redraw.
                        Constants.setTypeface(context, fontList.getFont_name());
                        Bundle bundle = new Bundle();
                        bundle.putString("fontChange", "fontClick");
                        firebaseAnalytics.logEvent("fontChange", bundle);
                        DockFragment.applyTheme(context);
                        ApplyChanges.LOAD_HOME_FRAGMENT(context);
                        ApplyChanges.LOAD_NOTIFICATION_BOX(context);
                        ApplyChanges.LOAD_HOME_FRAGMENT_2(context);
                        ApplyChanges.LOAD_CATEGORY_PAGE(context);
                        ApplyChanges.LOAD_WIDGET_PAGE(context);
                        ApplyChanges.LOAD_ALL_APPS_PAGE(context);
                        ApplyChanges.LOAD_GLOBAL_SEARCH_PAGE(context);
                        // A font change also reloads the news fragment, which the color and
                        // background edits do not refresh.
                        ApplyChanges.LOAD_NEWS_FRAGMENT(context);
                        ApplyChanges.LOAD_UTI_PAGE(context);
                    }
                });
            }


        }

    }
    /**
     * Returns the package of every activity that answers the given intent action. Entries come one
     * per matching activity, so a package with two matching activities appears twice. A null
     * result yields an empty list.
     */
    private static ArrayList<String> getInstalledIconPacks(Context context, String action) {
        ArrayList<String> iconPacks = new ArrayList<>();
        Intent intent = new Intent(action);
        List<ResolveInfo> res = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_META_DATA);
        if (res != null) {
            for (int p = 0; p < res.size(); ++p) {
                String packageName = res.get(p).activityInfo.packageName;
                if (packageName != null) {
                    iconPacks.add(packageName);
                }
            }
        }
        return iconPacks;
    }
    /**
     * The indicator becomes visible only when the setting is on and the classic layout is off.
     * With the setting on in classic, its visibility is left as it was, and with the setting off
     * it is hidden.
     */
    public static void showHidePageIndicator(Context context) {
        if (Constants.isShowPageIndicator(context)) {
            if (!Constants.isClassic(context)) {
                dots_indicator.setVisibility(View.VISIBLE);
            }
        } else {
            dots_indicator.setVisibility(View.GONE);
        }
    }
    /**
     * Pager adapter holding the five launcher pages in a fixed order: feed wrapper (0), widget
     * page (1), home (2), category page (3) and utilities wrapper (4). Other code depends on these
     * indices: back navigation and onCreate treat 2 as home, and onPageSelected animates pages 1
     * and 3.
     */
    public class MyAdapter extends FragmentPagerAdapter {
        /**
         * The constructor clears the activity's shared fragmentsList and refills it with five new
         * fragments. Creating a second adapter therefore replaces the fragment instances the first
         * one used.
         */
        public MyAdapter(@NonNull FragmentManager fm) {
            super(fm);
            fragmentsList.clear();
            fragmentsList.add(new FeederBigMinimalWrapper());
            fragmentsList.add(new WidgetPage());
            fragmentsList.add(new HomeFragment());
            fragmentsList.add(new CategoryFragment());
            fragmentsList.add(new NeoUtilitiesWrapper());

        }

        @Override
        public int getCount() {
            // Always 5 after construction, since the list is filled in the constructor.
            return fragmentsList.size();
        }


        @Override
        public Fragment getItem(int position) {
            return fragmentsList.get(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE marks every page as changed, so the pager drops and recreates pages
            // instead of reusing old fragments when the data changes.
            return POSITION_NONE;
        }
    }
    /**
     * Created in checkAppUpdate and read by onDestroy and the snackbar action. It stays null until
     * onCreate calls checkAppUpdate.
     */
    AppUpdateManager mAppUpdateManager;
    /**
     * Request code that onActivityResult uses to recognise the result of the update flow.
     */
    private static final int RC_APP_UPDATE = 1010;
    /**
     * Asks Play for update info. When an update is available and the flexible type is allowed, it
     * starts the flexible update flow, whose result comes back with RC_APP_UPDATE. The install
     * listener is registered right away so a completed download is noticed.
     */
    private void checkAppUpdate() {
        mAppUpdateManager = AppUpdateManagerFactory.create(this);
        mAppUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                    @Override
                    public void onSuccess(final AppUpdateInfo result) {
                        if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                            if (result.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                                try {
                                    // A failure to launch the flow is only printed. The app keeps
                                    // running on the current version and no retry is scheduled.
                                    mAppUpdateManager.startUpdateFlowForResult(result, AppUpdateType.FLEXIBLE, MainActivity.this, RC_APP_UPDATE);
                                } catch (IntentSender.SendIntentException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });

        mAppUpdateManager.registerListener(installStateUpdatedListener);
    }

    /**
     * Reacts only to the DOWNLOADED status. Other install states are ignored, and the update is
     * applied only when the user confirms in the snackbar.
     */
    private InstallStateUpdatedListener installStateUpdatedListener = new
            InstallStateUpdatedListener() {
                @Override
                public void onStateUpdate(InstallState state) {
                    if (state.installStatus() == InstallStatus.DOWNLOADED) {
                        showCompleteStatus();
                    }
                }
            };

    /**
     * Shows an indefinite snackbar on the content view until the user acts. Its action calls
     * completeUpdate, which installs the downloaded update and restarts the app.
     */
    private void showCompleteStatus() {
        if (context != null) {
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), context.getString(R.string.app_update_complete), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(context.getString(R.string.restart_launcher), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAppUpdateManager.completeUpdate();
                }
            });
            snackbar.show();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A non-OK result from the update flow, such as the user declining, only shows a toast.
        // Other request codes fall through to the superclass.
        if (requestCode == RC_APP_UPDATE) {
            if (resultCode != RESULT_OK) {
                Toast.makeText(context, "update cancelled", Toast.LENGTH_LONG).show();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
