/*
 * Builds and drives the launcher's home screen. onCreateView inflates the layout and sizes nearly
 * every view as a percentage of the screen width w and height h captured in onAttach. It then
 * wires the click handlers and embeds child fragments for the app drawer, dock, second home page,
 * news feed and global search. setTheme tints drawables and fonts with the two configured colors
 * and switches between the classic and full layouts; it runs at creation and again whenever a
 * LOAD_HOME_FRAGMENT local broadcast arrives. Many views live in static fields so that static
 * helpers such as homeGoAway, loadAndShowWeather and the swipe-up hint can reach them from other
 * classes. Quick-setting tiles open system settings, set the ringer mode or toggle the torch;
 * lock, power and notification tiles send local broadcasts when the accessibility service is
 * enabled.
 */
package zennotec.launcher.scifi;

import android.animation.Animator;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zennotec.launcher.scifi.neowidgets.MyWeatherData;
import zennotec.launcher.scifi.utils.HomeFragment2;
import zennotec.launcher.scifi.utils.LaunchApp;
import zennotec.launcher.scifi.utils.MyAccService;
import zennotec.launcher.scifi.utils.MyPopUpWindow;
import zennotec.launcher.scifi.utils.PInfo;
import zennotec.launcher.scifi.utils.ProgressBarDrawable;
import zennotec.launcher.search.GlobalSearch;
import zennotec.launcher.search.RecentSearchFragment;
import zennotec.launcher.settings.SettingsPage;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.medialablk.easygifview.EasyGifView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import github.chenupt.dragtoplayout.DragTopLayout;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

/**
 * Each onCreateView overwrites the static view fields, so static callers always reach the views of
 * the latest instance. Nothing in this class clears those fields when the view is destroyed.
 */
public class HomeFragment extends Fragment {

    /**
     * Battery bar. setTheme gives it a maximum of 100 and sets its progress to the BatteryManager
     * capacity percentage. Tapping it opens the battery saver settings.
     */
    public static ProgressBar progress_bar_test;
    Calendar calendar;
    public static TextView all_apps_text;

    /**
     * settings_icon_top is the gear at the bottom of the top line strip. It opens SettingsPage and
     * is the view the first-run guide in appIntro points at.
     */
    public static ImageView settings_icon_top, goodMorningText;
    public static RelativeLayout top_lay;
    public static ImageView pressureIcon, windIcon, humidIcon;


    ImageView finger_print_img;
    public static ImageView battery_icon_new, img_bottom_lines, img_top_lines, img_bottom_circles, img_top_circles;

    RelativeLayout app_drawer_options;
    View shine;
    public static RelativeLayout drag_layout;
    public static TextView battery_text, battery_text_new;
    /**
     * Pull-down panel that holds the GlobalSearch fragment. Its state listener in onCreateView
     * moves keyboard focus, clears the search text and shows or hides the recent-search list.
     */
    public static DragTopLayout dragtoplay;
    public static RelativeLayout right_dock;
    public static RelativeLayout center_item_2;
    RelativeLayout dock_main;
    RelativeLayout dock_left_main;
    public static RelativeLayout left_dock;
    RelativeLayout click_all_apps;
    /**
     * Set once a package whose name contains "clock" has been launched. The SHOW_ALARMS fallback
     * in the clock handlers runs only while this is false.
     */
    boolean clockFound = false;
    public static RelativeLayout dock_container_home;
    public static RelativeLayout top_lines_lay, bottom_lines_lay;
    RelativeLayout flashlight_box, box_flash_indicator;
    ImageView all_apps_icon_dock;
    /**
     * Holds HomeFragment2. It is hidden at creation, shown by homeGoAway and hidden again by
     * homeComeBack.
     */
    static FrameLayout home2Container;
    ImageView dockPhone;
    /**
     * On API 23 and above, each torch toggle fetches this again from the system service.
     */
    private android.hardware.camera2.CameraManager camManager;
    public static RelativeLayout box_sound_indicator;
    RelativeLayout box_sound_rel;
    RelativeLayout bottom_lay;
    public static RelativeLayout maha_main_home;
    ImageView box_bluetooth_btn, box_wifi_btn, box_flash_off, box_flash_on, box_lock_btn, box_notification_btn;
    ImageView box_neo_settings;
    RelativeLayout main_box, center_box;

    ImageView alarm_img;
    ImageView calendar_img;
    ImageView alarm_back_img;
    ImageView calendar_back_img;

    public static TextView tempText, c_and_f, city_text, weather_desc;
    public static ImageView temp_back_image;

    FrameLayout all_apps_container;

    public static EasyGifView easyGifView;

    /**
     * removeSwipeUpGif removes the overlay only while this is true. loadSwipeUpGif does not set
     * it, so a caller has to set it after showing the hint for the removal to happen.
     */
    public static boolean isEasyGifShowing;
    ImageView top_box_1, top_box_3;
    public static TextView humidText, windText, pressureText, visibilityText;

    boolean swapTypeface = false;

    RelativeLayout finger_print_lay, search_view_lay;

    static RelativeLayout weather_lay;
    static LinearLayout secondBox, second_box_1, month_date_lay;
    TextView month_text, date_text;
    static TextView big_day_text;
    TextView search_text;
    ImageView search_icon;

    ImageView app_drawer_search_box;
    public static ImageView app_drawer_left, app_drawer_right, app_drawer_left_icon, app_drawer_right_icon;
    RelativeLayout app_drawer_search_box_lay;

    public static ShimmerFrameLayout mShimmerViewContainer, mShimmerViewContainer2;

    public static ImageView visibilityIcon;

    /**
     * True while the second home page replaces the clock, weather and tile widgets. The
     * fingerprint button reads it to choose between homeComeBack and homeGoAway, and homeGoAway
     * also saves the state through Constants.setHomeAppsShowing.
     */
    public static boolean homeGaya;

    FragmentTransaction homeFrag2Transaction, dockTransaction, allAppsTransaction, feedReadTransaction, globalSearchTransaction;

    public static SlidingUpPanelLayout sliding_layout;
    RelativeLayout app_drawer_features;
    public static Dialog weatheDialog;
    Context context;

    /**
     * Screen width and height in pixels, stored by onAttach. Almost every size, margin and
     * animation offset in this class is a percentage of these, using integer arithmetic. Because
     * they are static, the static helpers share them, and they hold the values from the most
     * recent attach.
     */
    static int w, h;

    static RelativeLayout home_box;
    ImageView settings_icon;
    /**
     * Suppresses the zap sound on the first homeGoAway call of the process, including the silent
     * restore scheduled at startup. Every later call plays it.
     */
    public static boolean firstime = true;
    private Camera mCamera;
    private Camera.Parameters parameters;
    LinearLayout news_container;
    boolean swapIconPack = false;
    /**
     * Counts resumes. onResume redraws the stored weather when the count reaches 10, resets it to
     * 0 and then increments it in the same call.
     */
    int loadWeather = 0;
    AudioManager audio_mngr;
    boolean is12Hour = true;

    /**
     * Saves the context before onCreate runs; onCreate needs it to register its receivers. The
     * display metrics give w and h, for example w = 1080 and h = 2340 on a 1080 x 2340 portrait
     * screen. The percentage examples below use these numbers.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;

    }

    /**
     * The last torch state the TorchCallback reported. The flashlight tile reads it to choose on
     * or off instead of counting its own clicks, so it still toggles the right way after the torch
     * is switched from somewhere else.
     */
    boolean currentTorchState = false;
    android.hardware.camera2.CameraManager.TorchCallback torchCallback;

    /**
     * On API 23 and above this puts the first listed camera ID into torch mode. The system then
     * calls the TorchCallback, which updates currentTorchState and moves the indicator. A
     * CameraAccessException is swallowed, so no callback follows and the tile keeps its old state.
     * Older devices open the legacy Camera, set FLASH_MODE_TORCH and start a preview to light the
     * flash.
     */
    private void turnFlashlightOn() {
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                String cameraId;
                camManager = (android.hardware.camera2.CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                if (camManager != null) {
                    cameraId = camManager.getCameraIdList()[0];
                    camManager.setTorchMode(cameraId, true);
                }
            } catch (CameraAccessException e) {
            }
        } else {
            mCamera = Camera.open();
            parameters = mCamera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(parameters);
            mCamera.startPreview();
        }
    }

    /**
     * Counterpart of turnFlashlightOn. On API 23 and above it turns torch mode off on the same
     * first camera ID and prints any access exception. Older devices open the legacy Camera again,
     * set FLASH_MODE_OFF and stop the preview.
     */
    private void turnFlashlightOff() {
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                String cameraId;
                camManager = (android.hardware.camera2.CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                if (camManager != null) {
                    cameraId = camManager.getCameraIdList()[0];
                    camManager.setTorchMode(cameraId, false);
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        } else {
            mCamera = Camera.open();
            parameters = mCamera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
            mCamera.stopPreview();
        }
    }

    /**
     * Registers two local receivers with the context saved in onAttach. LOAD_HOME_FRAGMENT reruns
     * setTheme and LOAD_NEWS_FRAGMENT rebuilds the news fragment. Both are unregistered in
     * onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(context).registerReceiver(reload_page,
                new IntentFilter("LOAD_HOME_FRAGMENT"));
        LocalBroadcastManager.getInstance(context).registerReceiver(reloadNews,
                new IntentFilter("LOAD_NEWS_FRAGMENT"));
    }

    /**
     * Inflates home_fragment, binds every view into a field, then gives the views explicit
     * LayoutParams so the layout scales with w and h rather than with fixed XML sizes. After that
     * it registers the torch callback, wires the tile and widget listeners and runs setTheme. It
     * also loads the child fragments and the date, fills the weather from stored values, and
     * schedules the second-page restore after 500 ms and the first-run guide after 2000 ms.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.home_fragment, container, false);
        audio_mngr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        top_lay = root.findViewById(R.id.top_lay);
        maha_main_home = root.findViewById(R.id.maha_main);
        dockPhone = root.findViewById(R.id.dock_1);
        main_box = root.findViewById(R.id.main_box);
        home_box = root.findViewById(R.id.home_box);
        finger_print_img = root.findViewById(R.id.finger_print_img);
        app_drawer_search_box = root.findViewById(R.id.search_box);
        app_drawer_search_box_lay = root.findViewById(R.id.search_lay);
        center_box = root.findViewById(R.id.center_box);
        // Moves the center box left by a fifth of the screen width: -20 * 1080 / 100 = -216 px.
        center_box.setTranslationX(-20 * w / 100);
        search_icon = root.findViewById(R.id.search_icon);
        search_text = root.findViewById(R.id.search_text);
        all_apps_container = root.findViewById(R.id.all_apps_container);
        drag_layout = root.findViewById(R.id.drag_layout);
        app_drawer_features = root.findViewById(R.id.app_drawer_features);
        sliding_layout = root.findViewById(R.id.sliding_layout);
        top_lines_lay = root.findViewById(R.id.top_lines_lay);
        img_top_lines = root.findViewById(R.id.img_top_lines);
        img_top_circles = root.findViewById(R.id.img_top_circle);
        battery_text = root.findViewById(R.id.battery_text);
        all_apps_text = root.findViewById(R.id.all_apps_text);
        right_dock = root.findViewById(R.id.right_dock);
        center_item_2 = root.findViewById(R.id.center_item_2);
        dock_main = root.findViewById(R.id.dock_main);
        dock_left_main = root.findViewById(R.id.dock_left_main);
        left_dock = root.findViewById(R.id.left_dock);
        dock_container_home = root.findViewById(R.id.dock_container_home);
        search_view_lay = root.findViewById(R.id.search_view_lay);
        dragtoplay = root.findViewById(R.id.dragtoplay);
        // Starts with the search panel closed so the home screen shows first.
        dragtoplay.closeTopView(true);
        box_sound_rel = root.findViewById(R.id.box_sound_rel);
        flashlight_box = root.findViewById(R.id.flashlight_box);
        box_flash_off = root.findViewById(R.id.box_flash_off);
        box_flash_on = root.findViewById(R.id.box_flash_on);
        box_power_btn = root.findViewById(R.id.box_power_btn);
        box_wifi_btn = root.findViewById(R.id.box_wifi_icon);
        box_bluetooth_btn = root.findViewById(R.id.box_bluetooth_icon);
        box_phone_settings_icon = root.findViewById(R.id.box_phone_settings_icon);
        box_neo_settings = root.findViewById(R.id.box_neo_settings);
        top_box_3 = root.findViewById(R.id.top_box_3);
        top_box_1 = root.findViewById(R.id.top_box_1);
        box_lock_btn = root.findViewById(R.id.box_lock_btn);
        box_recent_btn = root.findViewById(R.id.box_recent_btn);
        box_notification_btn = root.findViewById(R.id.box_notification_btn);
        box_sound_indicator = root.findViewById(R.id.box_sound_indicator);
        box_flash_indicator = root.findViewById(R.id.box_flash_indicator);
        box_volume = root.findViewById(R.id.box_volume);
        box_vibrate = root.findViewById(R.id.box_vibrate);
        box_silent = root.findViewById(R.id.box_silent);
        // The search panel spans the full width less 5% of w on each side, 54 px at w = 1080.
        RelativeLayout.LayoutParams search_view_lay_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        search_view_lay_params.setMargins(5 * w / 100, 0, 5 * w / 100, 0);
        search_view_lay.setLayoutParams(search_view_lay_params);
        news_container = root.findViewById(R.id.news_container);
        humidText = root.findViewById(R.id.humid_text);
        humidIcon = root.findViewById(R.id.humid_icon);
        windIcon = root.findViewById(R.id.wind_icon);
        windText = root.findViewById(R.id.wind_text);
        pressureIcon = root.findViewById(R.id.pressure_icon);
        pressureText = root.findViewById(R.id.pressure_text);
        visibilityIcon = root.findViewById(R.id.visibile_icon);
        visibilityText = root.findViewById(R.id.visibile_text);
        progress_bar_test = root.findViewById(R.id.progress_bar_test);
        battery_icon_new = root.findViewById(R.id.battery_icon_new);
        battery_text_new = root.findViewById(R.id.battery_text_new);
        settings_icon_top = root.findViewById(R.id.settings_icon_top);

        // Box of 12% by 6% of w, 129 x 64 px at w = 1080, pinned to the bottom center of its
        // parent.
        RelativeLayout.LayoutParams settings_icon_top_params = new RelativeLayout.LayoutParams(12 * w / 100, 6 * w / 100);
        settings_icon_top_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        settings_icon_top_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        settings_icon_top.setLayoutParams(settings_icon_top_params);

        battery_icon_new.setScaleX(0.9f);
        battery_icon_new.setScaleY(0.9f);

        // The bar uses a ProgressBarDrawable in the second theme color on a dark track. setTheme
        // rebuilds it the same way, so a color change also recolors the bar.
        ProgressBarDrawable progressBarDrawable_test = new ProgressBarDrawable(10,
                Constants.getColor2(context), Color.parseColor("#222222"));
        progress_bar_test.setProgressDrawable(progressBarDrawable_test);
        progress_bar_test.setMax(100);

        // Battery icon of 5% by 3% of w, offset 24% of w from the start and 2% of w from the top.
        // The percentage label below mirrors it with a 23% end margin.
        RelativeLayout.LayoutParams battery_icon_new_params = new RelativeLayout.LayoutParams(5 * w / 100, 3 * w / 100);
        battery_icon_new_params.setMargins(24 * w / 100, 2 * w / 100, 0, 0);
        battery_icon_new.setLayoutParams(battery_icon_new_params);

        RelativeLayout.LayoutParams battery_text_new_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        battery_text_new_params.setMargins(0, 2 * w / 100, 23 * w / 100, 0);
        battery_text_new_params.addRule(RelativeLayout.ALIGN_PARENT_END);
        battery_text_new.setLayoutParams(battery_text_new_params);
        battery_text_new.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

        // Bar of 36% of w by 2% of w, 388 x 21 px at w = 1080, centered horizontally and 1% of h
        // from the top.
        RelativeLayout.LayoutParams progress_bar_params = new RelativeLayout.LayoutParams(36 * w / 100, 2 * w / 100);
        progress_bar_params.setMargins(0, h / 100, 0, 0);
        progress_bar_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        progress_bar_test.setLayoutParams(progress_bar_params);

        settings_icon = root.findViewById(R.id.settings_icon);
        all_apps_icon_dock = root.findViewById(R.id.all_apps_icon_dock);
        app_drawer_left = root.findViewById(R.id.app_drawer_left);
        app_drawer_right = root.findViewById(R.id.app_drawer_right);
        app_drawer_left_icon = root.findViewById(R.id.app_drawer_left_icon);
        app_drawer_right_icon = root.findViewById(R.id.app_drawer_right_icon);
        shine = root.findViewById(R.id.shine);
        weather_lay = root.findViewById(R.id.weather_lay);
        bottom_lines_lay = root.findViewById(R.id.bottom_lines_lay);
        img_bottom_lines = root.findViewById(R.id.img_bottom_lines);
        img_bottom_circles = root.findViewById(R.id.img_bottom_circle);
        secondBox = root.findViewById(R.id.second_box);
        second_box_1 = root.findViewById(R.id.second_box_1);
        month_date_lay = root.findViewById(R.id.month_date_lay);
        month_text = root.findViewById(R.id.month_text);
        date_text = root.findViewById(R.id.date_text);
        big_day_text = root.findViewById(R.id.big_day_text);
        mShimmerViewContainer = root.findViewById(R.id.shimmer_view_container);
        mShimmerViewContainer2 = root.findViewById(R.id.shimmer_view_container2);
        home2Container = root.findViewById(R.id.home_frag_2_container);
        app_drawer_options = root.findViewById(R.id.app_drawer_options);
        bottom_lay = root.findViewById(R.id.bottom_lay);
        finger_print_lay = root.findViewById(R.id.finger_print_lay);
        goodMorningText = root.findViewById(R.id.goodMorningText);
        click_all_apps = root.findViewById(R.id.click_all_apps);
        alarm_img = root.findViewById(R.id.alarm_img);
        calendar_img = root.findViewById(R.id.calendar_img);
        alarm_back_img = root.findViewById(R.id.alarm_back_img);
        calendar_back_img = root.findViewById(R.id.calendar_back_img);
        temp_back_image = root.findViewById(R.id.temp_back_image);
        tempText = root.findViewById(R.id.temp_text);
        c_and_f = root.findViewById(R.id.c_and_f);
        city_text = root.findViewById(R.id.city_text);
        weather_desc = root.findViewById(R.id.weather_desc);

        // Classic mode hides the whole widget box. setTheme repeats this check, so a later mode
        // change can flip it.
        if (Constants.isClassic(context)) {
            main_box.setVisibility(View.GONE);
        } else {
            main_box.setVisibility(View.VISIBLE);
        }
        city_text.setPadding(5 * w / 100, 5 * w / 100, 5 * w / 100, 5 * w / 100);
        weather_desc.setPadding(5 * w / 100, 5 * w / 100, 5 * w / 100, 5 * w / 100);
        // The widget box fills the width and 90% of the height, 2106 px at h = 2340.
        RelativeLayout.LayoutParams main_box_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                90 * h / 100);
        main_box.setLayoutParams(main_box_params);

        RelativeLayout.LayoutParams top_lines_lay_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                5 * h / 100);
        top_lines_lay_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        top_lines_lay.setLayoutParams(top_lines_lay_params);
        img_top_lines.setAlpha(0.7f);
        img_bottom_lines.setAlpha(0.7f);

        RelativeLayout.LayoutParams bottom_lines_lay_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                5 * h / 100);
        bottom_lines_lay_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottom_lines_lay.setLayoutParams(bottom_lines_lay_params);

        // Central box of 90% of w by 25% of h, 972 x 585 px on a 1080 x 2340 screen, centered in
        // its parent.
        RelativeLayout.LayoutParams box_home_params = new RelativeLayout.LayoutParams(90 * w / 100, 25 * h / 100);
        box_home_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        home_box.setLayoutParams(box_home_params);

        // The fingerprint button is a square sized from the height, 8% of h, which is 187 px at h
        // = 2340.
        RelativeLayout.LayoutParams finger_print_params = new RelativeLayout.LayoutParams(8 * h / 100, 8 * h / 100);
        finger_print_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        finger_print_lay.setLayoutParams(finger_print_params);

        LinearLayout.LayoutParams month_date_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                6 * h / 100);
        month_date_params.setMargins(5 * w / 100, 0, 0, 0);
        month_date_lay.setLayoutParams(month_date_params);

        // One params object is shared by the alarm and calendar backgrounds, so changing it later
        // would resize both. The icons inside get a second shared object at half the size, 7% of
        // w.
        RelativeLayout.LayoutParams calendar_img_params = new RelativeLayout.LayoutParams(14 * w / 100, 14 * w / 100);
        calendar_img_params.addRule(RelativeLayout.CENTER_IN_PARENT);

        alarm_back_img.setLayoutParams(calendar_img_params);
        calendar_back_img.setLayoutParams(calendar_img_params);

        RelativeLayout.LayoutParams calendar_img_params_img = new RelativeLayout.LayoutParams(7 * w / 100, 7 * w / 100);
        calendar_img_params_img.addRule(RelativeLayout.CENTER_IN_PARENT);

        alarm_img.setLayoutParams(calendar_img_params_img);
        calendar_img.setLayoutParams(calendar_img_params_img);

        RelativeLayout.LayoutParams temp_text_params = new RelativeLayout.LayoutParams(20 * w / 100, 20 * w / 100);
        temp_text_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        tempText.setLayoutParams(temp_text_params);


        // The unit label sits on tempText's bottom edge, 52% of w from the start (561 px at w =
        // 1080), beside the temperature.
        RelativeLayout.LayoutParams c_and_f_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        c_and_f_params.setMargins(52 * w / 100, 0, 0, 0);
        c_and_f_params.addRule(RelativeLayout.ALIGN_BOTTOM, tempText.getId());
        c_and_f.setLayoutParams(c_and_f_params);


        RelativeLayout.LayoutParams temp_back_image_params = new RelativeLayout.LayoutParams(20 * w / 100, 25 * w / 100);
        temp_back_image_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        temp_back_image.setLayoutParams(temp_back_image_params);
        temp_back_image.setScaleType(ImageView.ScaleType.FIT_XY);

        // Sound tile of 15% of w by 22% of h, 162 x 514 px on 1080 x 2340. The 22% height and the
        // 14%-of-w icon size define how far the ringer and torch indicators slide.
        RelativeLayout.LayoutParams box_sound_params = new RelativeLayout.LayoutParams(w * 15 / 100,
                h * 22 / 100);
        box_sound_params.addRule(RelativeLayout.ALIGN_PARENT_END);
        box_sound_params.addRule(RelativeLayout.CENTER_VERTICAL);
        box_sound_params.setMargins(0, 0, 22 * w / 100, 0);
        box_sound_rel.setLayoutParams(box_sound_params);
        box_sound_rel.setScaleX(0.9f);
        box_sound_rel.setScaleY(0.9f);

        flashlight_box.setScaleX(0.9f);
        flashlight_box.setScaleY(0.9f);

        RelativeLayout.LayoutParams flashlight_box_params = new RelativeLayout.LayoutParams(w * 15 / 100,
                h * 22 / 100);
        flashlight_box_params.setMargins(0, 0, w * 4 / 100, 0);
        flashlight_box_params.addRule(RelativeLayout.ALIGN_PARENT_END);
        flashlight_box_params.addRule(RelativeLayout.CENTER_VERTICAL);
        flashlight_box.setLayoutParams(flashlight_box_params);

        // On and off icons are 14%-of-w squares (151 px) at the top and bottom of the flashlight
        // tile. The indicator slides between these two slots.
        RelativeLayout.LayoutParams box_flash_on_params = new RelativeLayout.LayoutParams(w * 14 / 100,
                w * 14 / 100);
        box_flash_on_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        box_flash_on.setLayoutParams(box_flash_on_params);

        RelativeLayout.LayoutParams box_flash_off_params = new RelativeLayout.LayoutParams(w * 14 / 100,
                w * 14 / 100);
        box_flash_off_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        box_flash_off_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        box_flash_off.setLayoutParams(box_flash_off_params);

        // The indicators are the same 14%-of-w squares as the icons they cover. Translating one by
        // 22% of h minus 14% of w moves it from the top slot to the bottom slot.
        RelativeLayout.LayoutParams box_sound_indicator_params = new RelativeLayout.LayoutParams(w * 14 / 100,
                w * 14 / 100);
        box_sound_indicator_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        box_sound_indicator.setLayoutParams(box_sound_indicator_params);

        RelativeLayout.LayoutParams box_flash_indicator_params = new RelativeLayout.LayoutParams(w * 14 / 100,
                w * 14 / 100);
        box_flash_indicator_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        box_flash_indicator.setLayoutParams(box_flash_indicator_params);

        box_sound_indicator.setScaleX(0.8f);
        box_sound_indicator.setScaleY(0.8f);

        box_flash_indicator.setScaleX(0.8f);
        box_flash_indicator.setScaleY(0.8f);

        // The three ringer icons stack at the top, center and bottom of the sound tile. The ringer
        // click handlers send the indicator to these same three offsets.
        RelativeLayout.LayoutParams box_volume_params = new RelativeLayout.LayoutParams(w * 14 / 100,
                w * 14 / 100);
        box_volume_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        box_volume.setLayoutParams(box_volume_params);

        RelativeLayout.LayoutParams box_vibrate_params = new RelativeLayout.LayoutParams(w * 14 / 100,
                w * 14 / 100);
        box_vibrate_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        box_vibrate.setLayoutParams(box_vibrate_params);

        RelativeLayout.LayoutParams box_silent_params = new RelativeLayout.LayoutParams(w * 14 / 100,
                w * 14 / 100);
        box_silent_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        box_silent_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        box_silent.setLayoutParams(box_silent_params);

        // The small tiles form a 3 x 3 grid of 12%-of-w squares. Columns use start margins of 22%
        // and 55% of w or horizontal centering; rows use top alignment, vertical centering or
        // bottom alignment with 2% of h margins.
        RelativeLayout.LayoutParams box_wifi_lay_params = new RelativeLayout.LayoutParams(w * 12 / 100,
                w * 12 / 100);
        box_wifi_lay_params.setMargins(22 * w / 100, 2 * h / 100, 0, 0);
        box_wifi_lay_params.addRule(RelativeLayout.CENTER_VERTICAL);
        box_wifi_btn.setLayoutParams(box_wifi_lay_params);

        RelativeLayout.LayoutParams box_bluetooth_lay_params = new RelativeLayout.LayoutParams(w * 12 / 100,
                w * 12 / 100);
        box_bluetooth_lay_params.setMargins(0, 2 * h / 100, 0, 0);
        box_bluetooth_lay_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        box_bluetooth_lay_params.addRule(RelativeLayout.CENTER_VERTICAL);
        box_bluetooth_btn.setLayoutParams(box_bluetooth_lay_params);

        RelativeLayout.LayoutParams box_neo_settings_params = new RelativeLayout.LayoutParams(w * 12 / 100,
                w * 12 / 100);
        box_neo_settings_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        box_neo_settings_params.setMargins(0, 2 * h / 100, 0, 0);
        box_neo_settings.setLayoutParams(box_neo_settings_params);


        RelativeLayout.LayoutParams top_box_1_params = new RelativeLayout.LayoutParams(w * 12 / 100,
                w * 12 / 100);
        top_box_1_params.setMargins(22 * w / 100, 2 * h / 100, 0, 0);
        top_box_1_params.addRule(RelativeLayout.ALIGN_PARENT_START);
        top_box_1.setLayoutParams(top_box_1_params);


        RelativeLayout.LayoutParams top_box_3_params = new RelativeLayout.LayoutParams(w * 12 / 100,
                w * 12 / 100);
        top_box_3_params.setMargins(55 * w / 100, 2 * h / 100, 0, 0);
        top_box_3.setLayoutParams(top_box_3_params);

        RelativeLayout.LayoutParams box_phone_settings_icon_params = new RelativeLayout.LayoutParams(w * 12 / 100,
                w * 12 / 100);
        box_phone_settings_icon_params.setMargins(55 * w / 100, 2 * h / 100, 0, 0);
        box_phone_settings_icon_params.addRule(RelativeLayout.CENTER_VERTICAL);
        box_phone_settings_icon.setLayoutParams(box_phone_settings_icon_params);

        RelativeLayout.LayoutParams box_power_btn_params = new RelativeLayout.LayoutParams(w * 12 / 100,
                w * 12 / 100);
        box_power_btn_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        box_power_btn_params.setMargins(0, 0, 0, 2 * h / 100);
        box_power_btn_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        box_power_btn.setLayoutParams(box_power_btn_params);


        RelativeLayout.LayoutParams box_lock_btn_params = new RelativeLayout.LayoutParams(w * 12 / 100,
                w * 12 / 100);
        box_lock_btn_params.setMargins(55 * w / 100, 0, 0, 2 * h / 100);
        box_lock_btn_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        box_lock_btn.setLayoutParams(box_lock_btn_params);


        RelativeLayout.LayoutParams box_notification_params = new RelativeLayout.LayoutParams(w * 12 / 100,
                w * 12 / 100);
        box_notification_params.setMargins(22 * w / 100, 0, 0, 2 * h / 100);
        box_notification_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        box_notification_btn.setLayoutParams(box_notification_params);

        // The larger ringer and torch icons get 4% of w padding and the grid tiles 3%: 43 and 32
        // px at w = 1080.
        box_volume.setPadding(4 * w / 100, 4 * w / 100, 4 * w / 100, 4 * w / 100);
        box_vibrate.setPadding(4 * w / 100, 4 * w / 100, 4 * w / 100, 4 * w / 100);
        box_silent.setPadding(4 * w / 100, 4 * w / 100, 4 * w / 100, 4 * w / 100);
        box_flash_off.setPadding(4 * w / 100, 4 * w / 100, 4 * w / 100, 4 * w / 100);
        box_flash_on.setPadding(4 * w / 100, 4 * w / 100, 4 * w / 100, 4 * w / 100);

        box_power_btn.setPadding(3 * w / 100, 3 * w / 100, 3 * w / 100, 3 * w / 100);
        box_wifi_btn.setPadding(3 * w / 100, 3 * w / 100, 3 * w / 100, 3 * w / 100);
        box_bluetooth_btn.setPadding(3 * w / 100, 3 * w / 100, 3 * w / 100, 3 * w / 100);
        box_phone_settings_icon.setPadding(3 * w / 100, 3 * w / 100, 3 * w / 100, 3 * w / 100);
        box_neo_settings.setPadding(3 * w / 100, 3 * w / 100, 3 * w / 100, 3 * w / 100);
        top_box_3.setPadding(3 * w / 100, 3 * w / 100, 3 * w / 100, 3 * w / 100);
        top_box_1.setPadding(3 * w / 100, 3 * w / 100, 3 * w / 100, 3 * w / 100);
        box_lock_btn.setPadding(3 * w / 100, 3 * w / 100, 3 * w / 100, 3 * w / 100);
        box_recent_btn.setPadding(3 * w / 100, 3 * w / 100, 3 * w / 100, 3 * w / 100);
        box_notification_btn.setPadding(3 * w / 100, 3 * w / 100, 3 * w / 100, 3 * w / 100);

        // The torch callback is posted on the main looper, so its indicator animation runs on the
        // UI thread.
        Handler handler = new Handler(context.getMainLooper());

        android.hardware.camera2.CameraManager cameraManager = (android.hardware.camera2.CameraManager)
                context.getSystemService(Context.CAMERA_SERVICE);
        // The callback is stored in torchCallback so that onDestroyView unregisters the same
        // instance it registered.
        cameraManager.registerTorchCallback(torchCallback = new android.hardware.camera2.CameraManager.TorchCallback() {

            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                super.onTorchModeChanged(cameraId, enabled);
                // The state is stored before the guards below. The flashlight toggle therefore
                // always reads the last state the system reported, even when the indicator is
                // not updated.
                currentTorchState = enabled;
                if (context == null) {
                    return;
                }
                if (!isAdded()) {
                    return;
                }

                if (flashlight_box == null) {
                    return;
                }
                // When the torch is on, the indicator slides to the top slot over the on icon.
                // When it is off, it slides down to the bottom slot.
                if (currentTorchState) {
                    box_flash_indicator.animate().translationY(0).setDuration(300);
                } else {
                    // With 1080 x 2340: 22 * 2340 / 100 = 514 and 14 * 1080 / 100 = 151, so the
                    // indicator moves 363 px, the gap between the top and bottom icon slots.
                    int animationSize = ((h * 22 / 100) - (w * 14 / 100));
                    box_flash_indicator.animate().translationY(animationSize).setDuration(300);
                }
            }
        }, handler);

        // Checks FEATURE_CAMERA_FLASH first and shows a toast without a flash. The toggle
        // direction comes from currentTorchState, and the indicator moves only once the system
        // reports the change through the callback.
        flashlight_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean isFlashAvailable = context.getPackageManager().
                        hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

                if (!isFlashAvailable) {
                    Toast.makeText(context, R.string.unable_to_detect, Toast.LENGTH_LONG).show();
                    return;
                }
                if (currentTorchState) {
                    turnFlashlightOff();
                } else {
                    turnFlashlightOn();
                }
            }
        });
        // Lock, power, notification and the settings tiles share one press effect. Both animate()
        // calls return the view's single ViewPropertyAnimator, so the scales shrink together to
        // 90% over 100 ms. The action runs in the end action, after the scale is set back to 1.
        box_lock_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box_lock_btn.animate().scaleY(0.9f);
                box_lock_btn.animate().scaleX(0.9f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        box_lock_btn.animate().scaleX(1f);
                        box_lock_btn.animate().scaleY(1f);
                        lock();
                    }
                });
            }
        });
        box_power_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box_power_btn.animate().scaleY(0.9f);
                box_power_btn.animate().scaleX(0.9f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        box_power_btn.animate().scaleX(1f);
                        box_power_btn.animate().scaleY(1f);
                        powerBtn();
                    }
                });
            }
        });
        // Opens the SIM profiles settings by action string. Any exception, such as no activity
        // handling that action, is swallowed and nothing happens.
        top_box_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                top_box_1.animate().scaleY(0.9f);
                top_box_1.animate().scaleX(0.9f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        top_box_1.animate().scaleX(1f);
                        top_box_1.animate().scaleY(1f);
                        try {
                            startActivity(new Intent("android.settings.MANAGE_ALL_SIM_PROFILES_SETTINGS"));
                        } catch (Exception e) {

                        }
                    }
                });
            }
        });
        // Opens airplane mode settings in a new task. A missing settings activity is caught and
        // ignored.
        top_box_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                top_box_3.animate().scaleY(0.9f);
                top_box_3.animate().scaleX(0.9f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        top_box_3.animate().scaleX(1f);
                        top_box_3.animate().scaleY(1f);
                        try {
                            Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {

                        }
                    }
                });
            }
        });
        // Sends the notification request through notificationBtn, which needs the accessibility
        // service.
        box_notification_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box_notification_btn.animate().scaleY(0.9f);
                box_notification_btn.animate().scaleX(0.9f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        box_notification_btn.animate().scaleX(1f);
                        box_notification_btn.animate().scaleY(1f);
                        notificationBtn();
                    }
                });
            }
        });
        // Opens the launcher's own SettingsPage, not the system settings.
        box_neo_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box_neo_settings.animate().scaleY(0.9f);
                box_neo_settings.animate().scaleX(0.9f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        box_neo_settings.animate().scaleX(1f);
                        box_neo_settings.animate().scaleY(1f);
                        startActivity(new Intent(context, SettingsPage.class));
                    }
                });
            }
        });
        // Opens the main system settings screen.
        box_phone_settings_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box_phone_settings_icon.animate().scaleY(0.9f);
                box_phone_settings_icon.animate().scaleX(0.9f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        box_phone_settings_icon.animate().scaleX(1f);
                        box_phone_settings_icon.animate().scaleY(1f);
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                });
            }
        });
        // Opens Wi-Fi settings. The Bluetooth tile below does the same for Bluetooth settings.
        box_wifi_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box_wifi_btn.animate().scaleY(0.9f);
                box_wifi_btn.animate().scaleX(0.9f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        box_wifi_btn.animate().scaleX(1f);
                        box_wifi_btn.animate().scaleY(1f);
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                });
            }
        });
        box_bluetooth_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                box_bluetooth_btn.animate().scaleY(0.9f);
                box_bluetooth_btn.animate().scaleX(0.9f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        box_bluetooth_btn.animate().scaleX(1f);
                        box_bluetooth_btn.animate().scaleY(1f);
                        startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                    }
                });
            }
        });

        // Each ringer tile first checks notification policy access with checkSoundSettingsAllow.
        // Without access, that method opens the access settings and the tap changes nothing. With
        // access, the indicator slides to this tile's slot and the ringer mode is set.
        box_volume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkSoundSettingsAllow()) {
                    return;
                }
                box_sound_indicator.animate().translationY(0).setDuration(300);
                audio_mngr.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            }
        });
        box_vibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkSoundSettingsAllow()) {
                    return;
                }
                // The vibrate slot is halfway down: 11% of h minus 7% of w is 257 - 75 = 182 px at
                // 1080 x 2340, close to half of the 363 px full travel.
                int animationSize = ((h * 11 / 100) - (w * 7 / 100));
                box_sound_indicator.animate().translationY(animationSize).setDuration(300);
                audio_mngr.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            }
        });
        box_silent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkSoundSettingsAllow()) {
                    return;
                }
                // The silent slot is the full travel, 514 - 151 = 363 px at 1080 x 2340, the same
                // as the torch off position.
                int animationSize = ((h * 22 / 100) - (w * 14 / 100));
                box_sound_indicator.animate().translationY(animationSize).setDuration(300);
                audio_mngr.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
        });

        // The weather area is 95% of w wide, placed below the central box and centered, with a
        // bottom margin of 5% of h.
        RelativeLayout.LayoutParams weather_params = new RelativeLayout.LayoutParams(w * 95 / 100,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        weather_params.addRule(RelativeLayout.BELOW, home_box.getId());
        weather_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        weather_params.setMargins(0, 0, 0, 5 * h / 100);
        weather_lay.setLayoutParams(weather_params);

        // The collapsed drawer handle is 10% of h, 234 px at h = 2340. setTheme sets it again to
        // 10%, or to 2% in classic mode.
        sliding_layout.setPanelHeight(10 * h / 100);

        RelativeLayout.LayoutParams bottom_lay_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 10 * h / 100);
        bottom_lay_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bottom_lay.setLayoutParams(bottom_lay_params);

        // Tapping a bottom strip expands the app drawer after 250 ms, but only if it is still
        // collapsed then. Taps while it slides or is already open do nothing.
        bottom_lines_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (sliding_layout != null && sliding_layout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                            sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                        }
                    }
                }, 250);
            }
        });
        bottom_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (sliding_layout != null && sliding_layout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                            sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                        }
                    }
                }, 250);
            }
        });
        // Only drag_layout starts a drawer drag. A plain tap on it closes any open app popup.
        sliding_layout.setDragView(drag_layout);
        drag_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyPopUpWindow.hidePopUpView();
            }
        });

        // Drawer options bar of 15% of h with a 3% top margin. It starts fully transparent, and
        // onPanelSlide fades it in as the drawer opens.
        RelativeLayout.LayoutParams app_drawer_options_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 15 * h / 100);
        app_drawer_options_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        app_drawer_options_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        app_drawer_options_params.setMargins(0, 3 * h / 100, 0, 0);
        app_drawer_options.setLayoutParams(app_drawer_options_params);
        app_drawer_options.setAlpha(0);
        // The search box image and its container share one params object of 65% of w by 6% of h,
        // 702 x 140 px on 1080 x 2340.
        RelativeLayout.LayoutParams app_drawer_search_box_params = new RelativeLayout.LayoutParams(65 * w / 100, 6 * h / 100);
        app_drawer_search_box_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        app_drawer_search_box.setLayoutParams(app_drawer_search_box_params);
        app_drawer_search_box_lay.setLayoutParams(app_drawer_search_box_params);

        RelativeLayout.LayoutParams app_drawer_features_params = new RelativeLayout.LayoutParams(98 * w / 100, RelativeLayout.LayoutParams.MATCH_PARENT);
        app_drawer_search_box_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        app_drawer_features_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        app_drawer_features_params.setMargins(0, 0, 0, 0);
        app_drawer_features.setLayoutParams(app_drawer_features_params);

        RelativeLayout.LayoutParams search_icon_params = new RelativeLayout.LayoutParams(3 * h / 100, 3 * h / 100);
        search_icon_params.addRule(RelativeLayout.CENTER_VERTICAL);
        search_icon_params.setMargins(5 * w / 100, 0, 0, 0);
        search_icon.setLayoutParams(search_icon_params);

        // The side buttons and their icons share params of 5%-of-h squares, 117 px at h = 2340.
        // The top margin is h / 200, 11 px, and the side margins are 3% of w.
        RelativeLayout.LayoutParams app_drawer_left_params = new RelativeLayout.LayoutParams(5 * h / 100, 5 * h / 100);
        app_drawer_left_params.addRule(RelativeLayout.ALIGN_PARENT_START);
        app_drawer_left_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        app_drawer_left_params.setMargins(3 * w / 100, h / 200, 0, 0);
        app_drawer_left.setLayoutParams(app_drawer_left_params);
        app_drawer_left_icon.setLayoutParams(app_drawer_left_params);

        RelativeLayout.LayoutParams app_drawer_right_params = new RelativeLayout.LayoutParams(5 * h / 100, 5 * h / 100);
        app_drawer_right_params.addRule(RelativeLayout.ALIGN_PARENT_END);
        app_drawer_right_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        app_drawer_right_params.setMargins(0, h / 200, 3 * w / 100, 0);
        app_drawer_right.setLayoutParams(app_drawer_right_params);
        app_drawer_right_icon.setLayoutParams(app_drawer_right_params);


        app_drawer_left_icon.setPadding(2 * w / 100, 2 * w / 100, 2 * w / 100, 2 * w / 100);
        app_drawer_right_icon.setPadding(2 * w / 100, 2 * w / 100, 2 * w / 100, 2 * w / 100);

        LinearLayout.LayoutParams second_box_1_params = new LinearLayout.LayoutParams(60 * w / 100,
                6 * h / 100);
        second_box_1.setLayoutParams(second_box_1_params);

        // Ties the drawer slide to the home screen. onPanelSlide fades and slides elements
        // continuously, while onPanelStateChanged shows or hides the drawer controls once a state
        // is reached.
        sliding_layout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

                // slideOffset runs from 0 when collapsed to 1 when expanded. Home items fade with
                // 1 - offset and the options bar with offset. At offset 0.5 with w = 1080, the
                // fingerprint X is 50 * 1080 / 240 = 225, the options X is 540 and its alpha 0.5.
                // At offset 1 both X values reach 0.
                float slideMultiplier = 1.0f - slideOffset;
                float slideRatioFprint = (1.0f - slideOffset) * 100;
                float slideXf = (slideRatioFprint * w / 240);
                float slideXlefts = (slideRatioFprint * w / 100);

                finger_print_lay.setX(slideXf);
                finger_print_lay.setAlpha(slideMultiplier);
                left_dock.setAlpha(slideMultiplier);
                right_dock.setAlpha(slideMultiplier);
                dock_container_home.setAlpha(slideMultiplier);
                app_drawer_options.setAlpha(slideOffset);
                app_drawer_options.setX(slideXlefts);
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout
                    .PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // On EXPANDED the features bar slides in first; its end callback then fades in the
                // side icons and scales the side buttons to full width. Every other new state,
                // including DRAGGING, hides them and sets the buttons' X scale to 0, so the next
                // expand grows them again.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    app_drawer_features.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.SlideInDown)
                            .onEnd(new YoYo.AnimatorCallback() {
                                @Override
                                public void call(Animator animator) {
                                    app_drawer_left_icon.setVisibility(View.VISIBLE);
                                    app_drawer_right_icon.setVisibility(View.VISIBLE);
                                    YoYo.with(Techniques.FadeIn)
                                            .duration(700)
                                            .playOn(app_drawer_left_icon);
                                    YoYo.with(Techniques.FadeIn)
                                            .duration(700)
                                            .playOn(app_drawer_right_icon);

                                    app_drawer_left.animate()
                                            .setDuration(300)
                                            .scaleX(1f);

                                    app_drawer_right.animate()
                                            .setDuration(300)
                                            .scaleX(1f);
                                }
                            }).duration(300).playOn(app_drawer_features);
                    // AllAppsFragment's set-as-default label slides with the drawer, only when the
                    // label exists and is visible.
                    if (AllAppsFragment.set_as_def_text != null && AllAppsFragment.set_as_def_text.getVisibility() == View.VISIBLE) {
                        YoYo.with(Techniques.SlideInUp)
                                .duration(400).playOn(AllAppsFragment.set_as_def_text);
                    }
                    // Raises the options bar above its siblings so it is drawn over the expanded
                    // drawer content.
                    app_drawer_options.bringToFront();
                } else {
                    app_drawer_features.setVisibility(View.GONE);
                    app_drawer_left_icon.setVisibility(View.GONE);
                    app_drawer_right_icon.setVisibility(View.GONE);

                    app_drawer_left.setScaleX(0f);
                    app_drawer_right.setScaleX(0f);
                    if (AllAppsFragment.set_as_def_text != null && AllAppsFragment.set_as_def_text.getVisibility() == View.VISIBLE) {
                        YoYo.with(Techniques.SlideOutDown)
                                .duration(400).playOn(AllAppsFragment.set_as_def_text);
                    }
                }
            }
        });


        // Collapses the app drawer and opens the top search panel. The panel's EXPANDED handler
        // then focuses the search field.
        app_drawer_search_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dragtoplay != null) {
                    if (sliding_layout != null) {
                        sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                    dragtoplay.openTopView(true);
                }
            }
        });
        // setTheme runs after every findViewById above, because it dereferences most of those
        // fields. Each redo call replaces a child container's content, returns early when the
        // fragment is not added, and commits allowing state loss.
        setTheme();
        fingerPrintAnim();
        redoAllApps(new AllAppsFragment(), "all_apps_frag");
        redoDock(new DockFragment(), "dock_frag");
        redoHomeFrag2(new HomeFragment2(), "home_frag_2");
        redoFeedRead(new FeedReader(), "feed_read");
        doDate();
        progress_bar_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS));
            }
        });
        top_lines_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS));
            }
        });
        // The day name, calendar icon and month-date block all launch the first app in
        // AllAppsFragment.allAppsList whose package name contains "calendar", after a 200 ms press
        // animation. The match is a linear substring search, so list order decides between several
        // matches. With no match or a null list nothing is launched.
        big_day_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                big_day_text.animate().scaleX(0.9f);
                big_day_text.animate().scaleY(0.9f);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        big_day_text.animate().scaleX(1f);
                        big_day_text.animate().scaleY(1f);
                        if (AllAppsFragment.allAppsList != null) {
                            ArrayList<PInfo> newAppsList = AllAppsFragment.allAppsList;
                            for (int i = 0; i < newAppsList.size(); i++) {
                                PInfo p = newAppsList.get(i);
                                if (p.getPname().contains("calendar")) {
                                    LaunchApp.launcheActivity(context, p.getPname(), p.getLaunchName(), p.get_userHandle(), v);
                                    return;
                                }
                            }
                        }
                    }
                }, 200);
            }
        });
        // Same calendar lookup as the day name, but it animates both the icon and its circular
        // background.
        calendar_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar_back_img.animate().scaleX(0.9f);
                calendar_back_img.animate().scaleY(0.9f);
                calendar_img.animate().scaleY(0.9f);
                calendar_img.animate().scaleX(0.9f);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        calendar_back_img.animate().scaleX(1f);
                        calendar_back_img.animate().scaleY(1f);
                        calendar_img.animate().scaleX(1f);
                        calendar_img.animate().scaleY(1f);
                        if (AllAppsFragment.allAppsList != null) {
                            ArrayList<PInfo> newAppsList = AllAppsFragment.allAppsList;
                            for (int i = 0; i < newAppsList.size(); i++) {
                                PInfo p = newAppsList.get(i);
                                if (p.getPname().contains("calendar")) {
                                    LaunchApp.launcheActivity(context, p.getPname(), p.getLaunchName(), p.get_userHandle(), v);
                                    return;
                                }
                            }
                        }
                    }
                }, 200);
            }
        });
        // Same calendar lookup, started from the month and date labels.
        month_date_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                month_date_lay.animate().scaleX(0.9f);
                month_date_lay.animate().scaleY(0.9f);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        month_date_lay.animate().scaleX(1f);
                        month_date_lay.animate().scaleY(1f);
                        if (AllAppsFragment.allAppsList != null) {
                            ArrayList<PInfo> newAppsList = AllAppsFragment.allAppsList;
                            for (int i = 0; i < newAppsList.size(); i++) {
                                PInfo p = newAppsList.get(i);
                                if (p.getPname().contains("calendar")) {
                                    LaunchApp.launcheActivity(context, p.getPname(), p.getLaunchName(), p.get_userHandle(), v);
                                    return;
                                }
                            }
                        }
                    }
                }, 200);
            }
        });
        // Launches the first app whose package name contains "clock". If none matches and
        // clockFound is still false, it opens the SHOW_ALARMS intent instead. With a null app list
        // neither happens.
        second_box_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AllAppsFragment.allAppsList != null) {
                    ArrayList<PInfo> newAppsList = AllAppsFragment.allAppsList;
                    for (int i = 0; i < newAppsList.size(); i++) {
                        PInfo p = newAppsList.get(i);
                        if (p.getPname().contains("clock")) {
                            LaunchApp.launcheActivity(context, p.getPname(), p.getLaunchName(), p.get_userHandle(), v);
                            clockFound = true;
                            return;
                        }
                    }

                    if (!clockFound) {
                        Intent i = new Intent("android.intent.action.SHOW_ALARMS");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                }
            }
        });
        // Same clock lookup and SHOW_ALARMS fallback as the clock widget, after a 200 ms press
        // animation on the alarm icon and its background.
        alarm_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarm_back_img.animate().scaleX(0.9f);
                alarm_back_img.animate().scaleY(0.9f);
                alarm_img.animate().scaleY(0.9f);
                alarm_img.animate().scaleX(0.9f);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        alarm_back_img.animate().scaleX(1f);
                        alarm_back_img.animate().scaleY(1f);
                        alarm_img.animate().scaleX(1f);
                        alarm_img.animate().scaleY(1f);
                        if (AllAppsFragment.allAppsList != null) {
                            ArrayList<PInfo> newAppsList = AllAppsFragment.allAppsList;
                            for (int i = 0; i < newAppsList.size(); i++) {
                                PInfo p = newAppsList.get(i);
                                if (p.getPname().contains("clock")) {
                                    LaunchApp.launcheActivity(context, p.getPname(), p.getLaunchName(), p.get_userHandle(), v);
                                    clockFound = true;
                                    return;
                                }
                            }

                            if (!clockFound) {
                                Intent i = new Intent("android.intent.action.SHOW_ALARMS");
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                            }
                        }

                    }
                }, 200);
            }
        });

        // The side docks are 7%-of-h squares (163 px at h = 2340), centered vertically, 6% of w in
        // from each edge.
        RelativeLayout.LayoutParams left_dock_params = new RelativeLayout.LayoutParams(7 * h / 100, 7 * h / 100);
        left_dock_params.addRule(RelativeLayout.CENTER_VERTICAL);
        left_dock_params.addRule(RelativeLayout.ALIGN_PARENT_START);
        left_dock_params.setMargins(6 * w / 100, 0, 0, 0);
        left_dock.setLayoutParams(left_dock_params);

        RelativeLayout.LayoutParams right_dock_params = new RelativeLayout.LayoutParams(7 * h / 100, 7 * h / 100);
        right_dock_params.addRule(RelativeLayout.CENTER_VERTICAL);
        right_dock_params.addRule(RelativeLayout.ALIGN_PARENT_END);
        right_dock_params.setMargins(0, 0, 6 * w / 100, 0);
        right_dock.setLayoutParams(right_dock_params);
        loadAndShowWeather(context, Constants.getCityName(context));

        // The second home page starts hidden; homeGoAway reveals it.
        home2Container.setVisibility(View.GONE);
        RelativeLayout.LayoutParams dock_phone_params = new RelativeLayout.LayoutParams(
                4 * h / 100,
                4 * h / 100);
        dock_phone_params.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The phone icon is a 4%-of-h square moved 3% of h (70 px at h = 2340) along both axes
        // from its laid-out position.
        dockPhone.setPadding(w / 100, w / 100, w / 100, w / 100);
        dockPhone.setLayoutParams(dock_phone_params);
        dockPhone.setX(h * 3 / 100);
        dockPhone.setY(h * 3 / 100);


        RelativeLayout.LayoutParams settings_icon_params = new RelativeLayout.LayoutParams(
                3 * h / 100,
                3 * h / 100);
        settings_icon_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        settings_icon.setLayoutParams(settings_icon_params);


        RelativeLayout.LayoutParams all_apps_icon_dock_params = new RelativeLayout.LayoutParams(
                3 * h / 100,
                3 * h / 100);
        all_apps_icon_dock_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        all_apps_icon_dock.setLayoutParams(all_apps_icon_dock_params);

        // Shows the HomeFragment2 utilities and plays a click sound at volume 0.04.
        right_dock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment2.showUtilities(context);
                Constants.playSound(context, R.raw.zap_click, 0.04F);
            }
        });
        left_dock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, SettingsPage.class));
            }
        });
        // When the panel expands, it asks for the recent list to reload, lifts the page dots by
        // 200 px, and after 200 ms focuses the search field and fades the recent list in over 600
        // ms. When it collapses, it lowers the dots, hides the keyboard, clears focus and text,
        // and hides the recent list.
        dragtoplay.listener(new DragTopLayout.PanelListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onPanelStateChanged(DragTopLayout.PanelState state) {

                if (state == DragTopLayout.PanelState.EXPANDED) {
                    reloadRecentFrag(context);
                    if (MainActivity.dots_indicator != null && MainActivity.dots_indicator.getVisibility() == View.VISIBLE) {
                        MainActivity.dots_indicator.animate().translationY(-200).setDuration(300);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // GlobalSearch.search_edit is static and exists only once GlobalSearch
                            // has built its view, so it is checked before use.
                            if (GlobalSearch.search_edit == null) {
                                return;
                            }
                            GlobalSearch.search_edit.requestFocus();
                            if (GlobalSearch.search_edit != null) {
                                GlobalSearch.search_edit.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                                        SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0));
                            }
                            // An ACTION_DOWN followed by an ACTION_UP at (0, 0) simulates a tap,
                            // so the field reacts as if it had been touched.
                            GlobalSearch.search_edit.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                                    SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0f, 0f, 0));
                        }
                    }, 200);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (RecentSearchFragment.mainlay != null) {
                                RecentSearchFragment.mainlay.setVisibility(View.VISIBLE);
                                RecentSearchFragment.mainlay.setAlpha(0.0F);
                                RecentSearchFragment.mainlay.animate().alpha(1.0F).setDuration(600);
                            }
                        }
                    }, 200);
                } else if (state == DragTopLayout.PanelState.COLLAPSED) {
                    if (MainActivity.dots_indicator != null && MainActivity.dots_indicator.getVisibility() == View.VISIBLE) {
                        MainActivity.dots_indicator.animate().translationY(0).setDuration(300);
                    }
                    if (getActivity() != null) {
                        Constants.hideKeyboard(getActivity());
                    }
                    if (GlobalSearch.search_edit != null) {
                        GlobalSearch.search_edit.clearFocus();
                    }
                    if (RecentSearchFragment.mainlay != null) {
                        RecentSearchFragment.mainlay.setVisibility(View.GONE);
                    }
                    if (GlobalSearch.search_edit != null) {
                        GlobalSearch.search_edit.setText("");
                    }
                }
            }

            @Override
            public void onSliding(float ratio) {

            }
        });
        // Every view creation puts a fresh GlobalSearch into the search panel container.
        redoGlobalSearch(new GlobalSearch(), "global_search_frag");
        // After 500 ms, if the second page was showing at the last save, homeGoAway(false)
        // restores it without animation. homeGoAway uses HomeFragment2's static views, and the
        // delay gives the HomeFragment2 child, committed just before, time to build its views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Constants.isHomeAppsShowing(context)) {
                    homeGoAway(context, false);
                }
            }
        }, 500);
        // Raises these views above their siblings so they are drawn, and receive touches, in
        // front.
        finger_print_lay.bringToFront();
        right_dock.bringToFront();
        dock_container_home.bringToFront();
        left_dock.bringToFront();
        if (GlobalSearch.search_edit != null) {
            GlobalSearch.search_edit.clearFocus();
        }
        // A long press anywhere on the home root opens SettingsPage.
        maha_main_home.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startActivity(new Intent(context, SettingsPage.class));
                return true;
            }
        });
        click_all_apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (sliding_layout != null && sliding_layout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                            sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                        }
                    }
                }, 250);
            }
        });

        settings_icon_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SettingsPage.class));
            }
        });
        settings_icon_top.bringToFront();

        // The first-run guide runs 2 seconds after the view is created.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                appIntro(context);

            }
        }, 2000);

        return root;
    }


    /**
     * Shows a guide pointing at the settings gear while the app_intro_done preference is false. It
     * moves MainActivity's ViewPager to page 2 with smooth scrolling and shows the guide 500 ms
     * later. Dismissing it with a tap anywhere stores app_intro_done = true; until then every view
     * creation shows it again. Returns early without a context or before the gear is bound.
     */
    public void appIntro(Context context) {
        if (context == null) {
            return;
        }
        if (settings_icon_top == null) {
            return;
        }
        boolean introDone = MainActivity.getSharedPreferences(context).getBoolean("app_intro_done", false);
        if (!introDone) {
            if (MainActivity.viewPager != null) {
                MainActivity.viewPager.setCurrentItem(2, true);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new GuideView.Builder(context)
                            .setTitle(context.getString(R.string.setting_str))
                            .setTargetView(settings_icon_top)
                            .setContentTextSize(12)
                            .setTitleTextSize(14)
                            .setGuideListener(new GuideListener() {
                                @Override
                                public void onDismiss(View view) {
                                    MainActivity.getSharedPreferences(context).
                                            edit().
                                            putBoolean("app_intro_done", true).apply();
                                }
                            })
                            .setDismissType(DismissType.anywhere)
                            .build()
                            .show();
                }
            }, 500);
        }
    }

    /**
     * Adds an animated swipe-up hint over the home root with a translucent dark background,
     * centered by its params. Tapping it removes the hint after 400 ms and expands the app drawer.
     * It depends on maha_main_home and sliding_layout having been bound by onCreateView. An
     * IOException while loading the GIF is printed and the view is not added.
     */
    public static void loadSwipeUpGif(final Context context) {
        easyGifView = null;
        try {
            easyGifView = new EasyGifView(context);
            RelativeLayout.LayoutParams gif_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            gif_params.addRule(RelativeLayout.CENTER_IN_PARENT);
            easyGifView.setLayoutParams(gif_params);
            easyGifView.setGifFromResource(R.raw.swipe_up);
            easyGifView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            removeSwipeUpGif(context);
                            sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                        }
                    }, 400);
                }
            });
            if (easyGifView != null && maha_main_home != null) {
                easyGifView.setBackgroundColor(Color.parseColor("#90000000"));
                maha_main_home.addView(easyGifView);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the hint only while isEasyGifShowing is true and the view is visible. The flag is
     * cleared even when the view is not removed.
     */
    public static void removeSwipeUpGif(Context context) {
        if (isEasyGifShowing) {
            isEasyGifShowing = false;
            if (easyGifView != null && easyGifView.getVisibility() == View.VISIBLE) {
                maha_main_home.removeView(easyGifView);
            }
        }
    }

    /**
     * Sends a RELOAD_RECENT_FRAGMENT local broadcast to any receiver registered for that action in
     * this process.
     */
    public static void reloadRecentFrag(Context context) {
        Intent intent = new Intent("RELOAD_RECENT_FRAGMENT");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Replaces whatever sits in search_view_lay with f under the given tag, using the child
     * FragmentManager. commitAllowingStateLoss lets this run after the state is saved, but a
     * change made then can be lost if the state is restored. Skipped when the fragment is not
     * added or has no context.
     */
    void redoGlobalSearch(Fragment f, String tag) {
        if (!isAdded() || context == null) {
            return;
        }
        globalSearchTransaction = getChildFragmentManager().beginTransaction();
        globalSearchTransaction.replace(R.id.search_view_lay, f, tag);
        globalSearchTransaction.commitAllowingStateLoss();
    }

    /**
     * Only hides the shine overlay; no animation is started.
     */
    void fingerPrintAnim() {
        shine.setVisibility(View.GONE);
    }

    /**
     * Switches to the second home page. It sets homeGaya and the saved flag, then fades the clock,
     * weather and date views and slides them down by half the height. It moves the top line strip
     * down to HomeFragment2's icon container, shows home2Container and returns HomeFragment2's
     * boxes to their rest positions. animateIt true uses durations of 300 to 1000 ms; false
     * reaches the same end state with zero durations.
     */
    public static void homeGoAway(Context context, boolean animateIt) {
        homeGaya = true;
        Constants.setHomeAppsShowing(context, true);
        if (!firstime) {
            Constants.playSound(context, R.raw.zap_3, 0.03f);
        }
        firstime = false;
        if (animateIt) {

            // Only the animated path checks weather_lay. Returning here skips all the view
            // changes, but the flags above are already set.
            if (weather_lay == null) {
                return;
            }
            city_text.animate().alpha(0f).setDuration(300);
            temp_back_image.animate().alpha(0f).setDuration(300);
            tempText.animate().alpha(0f).setDuration(300);
            c_and_f.animate().alpha(0f).setDuration(300);
            // Both calls use the view's one ViewPropertyAnimator, so the later setDuration(500)
            // applies to the pending translation as well. The same holds for the pairs below.
            secondBox.animate().translationY(h / 2).setDuration(400);
            secondBox.animate().alpha(0f).setDuration(500);
            home_box.animate().translationY(h / 2).setDuration(400);
            home_box.animate().alpha(0f).setDuration(500);
            weather_lay.animate().translationY(h / 2).setDuration(400);
            weather_lay.animate().alpha(0f).setDuration(500);
            second_box_1.animate().alpha(0f).setDuration(300);
            big_day_text.animate().alpha(0f).setDuration(300);
            month_date_lay.animate().alpha(0f).setDuration(300);
            // getTop() is 0 before the container is laid out, so 28% of h is used instead: 655 px
            // at h = 2340.
            int top = HomeFragment2.apps_icon_container.getTop();
            if (top == 0) {
                top = h * 28 / 100;
            }
            top_lines_lay.animate().translationY(top);

            home2Container.setVisibility(View.VISIBLE);

            YoYo.with(Techniques.FadeIn)
                    .duration(800)
                    .playOn(home2Container);
            HomeFragment2.box1.animate().translationX(0).setDuration(300);
            HomeFragment2.box2.animate().translationX(0).setDuration(300);
            HomeFragment2.box3.animate().translationX(0).setDuration(300);
            HomeFragment2.box4.animate().translationX(0).setDuration(300);
            HomeFragment2.iron_man_lay.animate().scaleX(1).setDuration(400);
            HomeFragment2.iron_man_lay.animate().scaleY(1).setDuration(400);
            HomeFragment2.other_widgets.animate().translationY(0).setDuration(400);
            HomeFragment2.second_box_1.animate().translationY(0).setDuration(400);
            HomeFragment2.apps_icon_container.animate().alpha(1).setDuration(1000);
        } else {
            city_text.animate().alpha(0f).setDuration(0);
            temp_back_image.animate().alpha(0f).setDuration(0);
            tempText.animate().alpha(0f).setDuration(0);
            c_and_f.animate().alpha(0f).setDuration(0);
            home_box.animate().translationY(h / 2).setDuration(0);
            home_box.animate().alpha(0f).setDuration(0);
            weather_lay.animate().translationY(h / 2).setDuration(0);
            weather_lay.animate().alpha(0f).setDuration(0);
            secondBox.animate().translationY(h / 2).setDuration(0);
            secondBox.animate().alpha(0f).setDuration(0);
            second_box_1.animate().alpha(0f).setDuration(0);
            big_day_text.animate().alpha(0f).setDuration(0);
            month_date_lay.animate().alpha(0f).setDuration(0);

            // The instant path starts from the same 28% fallback and also handles a null icon
            // container, which the animated path does not check.
            int top = h * 28 / 100;
            if (HomeFragment2.apps_icon_container != null) {
                top = HomeFragment2.apps_icon_container.getTop();
                if (top == 0) {
                    top = h * 28 / 100;
                }
            } else {
                if (top == 0) {
                    top = h * 28 / 100;
                }
            }
            top_lines_lay.animate().translationY(top);

            home2Container.setVisibility(View.VISIBLE);

            YoYo.with(Techniques.FadeIn)
                    .duration(800)
                    .playOn(home2Container);
            HomeFragment2.box1.animate().translationX(0).setDuration(0);
            HomeFragment2.box2.animate().translationX(0).setDuration(0);
            HomeFragment2.box3.animate().translationX(0).setDuration(0);
            HomeFragment2.box4.animate().translationX(0).setDuration(0);
            HomeFragment2.iron_man_lay.animate().scaleX(1).setDuration(0);
            HomeFragment2.iron_man_lay.animate().scaleY(1).setDuration(0);
            HomeFragment2.second_box_1.animate().translationY(0).setDuration(0);
            HomeFragment2.apps_icon_container.animate().alpha(1).setDuration(0);

        }

    }


    /**
     * Reverses homeGoAway with animation. It logs the fingerprint analytics event, plays a sound,
     * clears homeGaya and the saved flag, and restores the main widgets' alpha and position. It
     * hides home2Container and returns the top strip to 0. HomeFragment2's boxes leave: box1 and
     * box2 300 px left, box3 and box4 300 px right, the other widgets up by a full screen height,
     * the central layout scaled to 0.
     */
    void homeComeBack() {
        sendThumbEvent(context, "homeFragment");
        Constants.playSound(context, R.raw.zap_2, 0.03f);

        homeGaya = false;

        Constants.setHomeAppsShowing(context, false);
        main_box.setVisibility(View.VISIBLE);
        int boxSlideOffset = 300;

        city_text.animate().alpha(1f).setDuration(300);
        temp_back_image.animate().alpha(1f).setDuration(300);
        tempText.animate().alpha(1f).setDuration(300);
        c_and_f.animate().alpha(1f).setDuration(300);

        home_box.animate().translationY(0).setDuration(400);
        home_box.animate().alpha(1f).setDuration(500);
        weather_lay.animate().translationY(0).setDuration(400);
        weather_lay.animate().alpha(1f).setDuration(500);
        secondBox.animate().translationY(0).setDuration(400);
        secondBox.animate().alpha(1f).setDuration(500);
        second_box_1.animate().alpha(1f).setDuration(300);
        big_day_text.animate().alpha(1f).setDuration(300);
        month_date_lay.animate().alpha(1f).setDuration(300);
        home2Container.setVisibility(View.GONE);

        top_lines_lay.animate().translationY(0);

        HomeFragment2.box1.animate().translationX(-boxSlideOffset).setDuration(300);
        HomeFragment2.box2.animate().translationX(-boxSlideOffset).setDuration(300);
        HomeFragment2.box3.animate().translationX(boxSlideOffset).setDuration(300);
        HomeFragment2.box4.animate().translationX(boxSlideOffset).setDuration(300);
        HomeFragment2.other_widgets.animate().translationY(-h).setDuration(700);
        HomeFragment2.iron_man_lay.animate().scaleX(0).setDuration(400);
        HomeFragment2.iron_man_lay.animate().scaleY(0).withEndAction(new Runnable() {
            @Override
            public void run() {

            }
        }).setDuration(400);
        HomeFragment2.second_box_1.animate().translationY(200).setDuration(400);
        HomeFragment2.apps_icon_container.animate().alpha(0).setDuration(600);
    }

    /**
     * Gesture listener whose only action is a double tap calling lock(). onFling returns false, so
     * flings are never consumed; the other callbacks defer to the base class.
     */
    public class GestureSwipeListenerApps extends GestureDetector.SimpleOnGestureListener {
        final Context myContext;

        public GestureSwipeListenerApps(Context context) {
            myContext = context;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);

        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            lock();
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }
    }

    /**
     * Fills the date widgets from the current time. The big text gets the short weekday from
     * SimpleDateFormat "EEE" in the default locale, the month text the month abbreviation, and the
     * date text a two-digit day of month, a space and the four-digit year.
     */
    public void doDate() {

        Calendar calendar = Calendar.getInstance();

        Date date = calendar.getTime();
        String get_day_small = new SimpleDateFormat("EEE").format(date.getTime());

        String get_date = (String) DateFormat.format("dd", date);
        String get_month = (String) DateFormat.format("MMM", date);

        String day_year = String.valueOf(calendar.get(Calendar.YEAR));


        date_text.setGravity(Gravity.CENTER);
        date_text.setText(get_date + " " + day_year);
        month_text.setText(get_month);
        big_day_text.setText(get_day_small);
    }

    /**
     * If SettingsPage set homeGoAwayClassic, the flag is cleared and the top line strip moves down
     * to 28% of h after 1 second. The date is refreshed on every resume, and the shimmer follows
     * the user's setting.
     */
    @Override
    public void onResume() {
        if (SettingsPage.homeGoAwayClassic) {
            SettingsPage.homeGoAwayClassic = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int top = h * 28 / 100;
                    top_lines_lay.animate().translationY(top);
                }
            }, 1000);
        }

        // loadWeather starts at 0 and is incremented after the check, so the first redraw comes on
        // the 11th resume and then on every 10th.
        if (loadWeather >= 10) {
            loadAndShowWeather(context, Constants.getCityName(context));
            loadWeather = 0;
        }
        loadWeather++;
        doDate();
        if (Constants.isShimmerOn(context)) {
            mShimmerViewContainer.startShimmerAnimation();
            mShimmerViewContainer2.startShimmerAnimation();
        } else {
            mShimmerViewContainer.stopShimmerAnimation();
            mShimmerViewContainer2.stopShimmerAnimation();
        }
        super.onResume();

    }

    /**
     * The shimmer is stopped whenever the fragment pauses; onResume starts it again only if the
     * setting is on.
     */
    @Override
    public void onPause() {
        mShimmerViewContainer.stopShimmerAnimation();
        mShimmerViewContainer2.stopShimmerAnimation();
        super.onPause();
    }

    /**
     * Copies the stored weather values from Constants into the text views. A non-null tempText is
     * the sign that onCreateView has bound the static views. The unit suffix is °C or °F according
     * to the Celsius preference.
     */
    public static void loadAndShowWeather(Context context, String city) {

        if (context == null) {
            return;
        }

        if (tempText != null) {
            humidText.setText(Constants.getHumidity(context));
            windText.setText(Constants.getWindSpeed(context));
            pressureText.setText(Constants.getPressure(context));
            visibilityText.setText(Constants.getVisibility(context));
            weather_desc.setText(Constants.getWeatherDesc(context));
            tempText.setText(Constants.getTemperature(context));
            city_text.setText(Constants.getCityName(context));
            if (Constants.isCelcius(context)) {
                c_and_f.setText("°" + "C");
            } else {
                c_and_f.setText("°" + "F");
            }
        }
    }


    /**
     * Builds a dialog to change the city and the unit. The radio buttons show the Celsius
     * preference and write it as soon as they change. The submit button fetches weather, dismisses
     * the dialog and logs an analytics event with the stored city name. The dialog is not shown
     * while top_lines_lay is null, which is before any view has been created.
     */
    public static void showWeatherDialog(final Context context) {
        if (context == null) {
            return;
        }
        weatheDialog = new Dialog(context);
        weatheDialog.setContentView(R.layout.weather_dialog);
        ConstraintLayout main_cont = weatheDialog.findViewById(R.id.main_container);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.TRANSPARENT);
        // The edit box gets a transparent fill with a white stroke of w / 200 px, 5 px at w =
        // 1080.
        gradientDrawable.setStroke(w / 200, Color.WHITE);

        main_cont.setBackground(Constants.getBackGradient(context, true));

        final EditText edit_text = weatheDialog.findViewById(R.id.editTextTextPersonName);
        edit_text.setBackground(gradientDrawable);
        edit_text.setHintTextColor(Color.WHITE);

        TextView add_city = weatheDialog.findViewById(R.id.button2);
        RadioGroup rg = weatheDialog.findViewById(R.id.radioGroup);
        RadioButton rb_c = weatheDialog.findViewById(R.id.radioButton);
        RadioButton rb_f = weatheDialog.findViewById(R.id.radioButton2);
        if (Constants.isCelcius(context)) {
            rb_c.setChecked(true);
        } else {
            rb_f.setChecked(true);
        }
        // Enabled and disabled states both map to white, so the radio circles stay white in every
        // state. Button tint lists need API 21.
        int states[][] = {
                {-android.R.attr.state_enabled},
                {android.R.attr.state_enabled},
        };
        int colors[] = {Color.WHITE, Color.WHITE};
        if (Build.VERSION.SDK_INT >= 21) {
            ColorStateList colorStateList = new ColorStateList(states, colors);
            rb_c.setButtonTintList(colorStateList);
            rb_c.invalidate();
            rb_f.setButtonTintList(colorStateList);
            rb_f.invalidate();
        }
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {

                    case R.id.radioButton:
                        Constants.setCelcius(context, true);
                        break;
                    case R.id.radioButton2:
                        Constants.setCelcius(context, false);
                        break;
                    default:
                        break;
                }
            }
        });

        add_city.setBackground(Constants.getBackGradient(context, true));
        int padding = 3 * w / 100;
        add_city.setPadding(padding, padding, padding, padding);
        add_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Length is tested before trimming. An empty field falls back to the stored city,
                // while a field of only spaces passes an empty string after trim.
                if (edit_text.getText().toString().length() == 0) {
                    MyWeatherData.getWeatherData(context, Constants.getCityName(context));
                } else {
                    MyWeatherData.getWeatherData(context, edit_text.getText().toString().trim());
                }
                if (weatheDialog != null) {
                    weatheDialog.dismiss();
                }
                sendEventWeatherChange(context, Constants.getCityName(context));
            }
        });
        if (top_lines_lay == null || weatheDialog == null) {
            return;
        }
        weatheDialog.show();


    }

    /**
     * Logs a weatherChange analytics event with the city under weather_city.
     */
    private static void sendEventWeatherChange(Context context, String location) {
        Bundle mBundle = new Bundle();
        mBundle.putString("weather_city", location);
        MainActivity.getFirebaseAnalytics(context).logEvent("weatherChange", mBundle);
    }

    /**
     * Tile and ringer icon fields, bound and sized in onCreateView.
     */
    ImageView box_power_btn, box_phone_settings_icon, box_recent_btn;

    ImageView box_volume, box_vibrate, box_silent;


    /**
     * The lock request goes through the accessibility service. When MyAccService is enabled,
     * "lock" is sent as a do_stuff local broadcast; otherwise a dialog asks the user to enable the
     * service, but only while attached to an activity.
     */
    private void lock() {
        if (Constants.isAccessibilityServiceEnabled(context, MyAccService.class)) {
            sendMessageService(context, "lock");
            return;
        }
        if (getActivity() != null) {
            Constants.showAccessibilityDialog(getActivity());
        }
    }

    /**
     * Same route as lock(), sending "power".
     */
    private void powerBtn() {
        if (Constants.isAccessibilityServiceEnabled(context, MyAccService.class)) {
            sendMessageService(context, "power");
            return;
        }
        if (getActivity() != null) {
            Constants.showAccessibilityDialog(getActivity());
        }

    }

    /**
     * Same route as lock(), sending "notification".
     */
    private void notificationBtn() {
        if (Constants.isAccessibilityServiceEnabled(context, MyAccService.class)) {
            sendMessageService(context, "notification");
            return;
        }
        if (getActivity() != null) {
            Constants.showAccessibilityDialog(getActivity());
        }
    }

    /**
     * Sends the action as the "key" extra of a do_stuff local broadcast, which only reaches
     * receivers in this process registered with LocalBroadcastManager.
     */
    private static void sendMessageService(Context context, String key) {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("do_stuff");
        intent.putExtra("key", key);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Logs a homeFingerClick analytics event with the page name under which_home.
     */
    private static void sendThumbEvent(Context context, String button) {
        Bundle mBundle = new Bundle();
        mBundle.putString("which_home", button);
        MainActivity.getFirebaseAnalytics(context).logEvent("homeFingerClick", mBundle);
    }


    /**
     * Returns true only when notification policy access is granted. Otherwise it tries to open the
     * access settings, ignoring a missing activity, and returns false so the caller skips the
     * ringer change on that tap.
     */
    private boolean checkSoundSettingsAllow() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (!notificationManager.isNotificationPolicyAccessGranted()) {
            try {
                startActivity(new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS"));
            } catch (ActivityNotFoundException e) {

            }
            return false;
        }
        return true;
    }


    /**
     * Scales each RGB channel by factor, rounds it and caps it at 255, keeping alpha. For example,
     * 200 x 1.5 = 300 becomes 255, and 200 x 0.5 = 100.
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
     * Returns true after closing an open app popup. The fingerprint tap then only dismisses the
     * popup instead of switching pages.
     */
    boolean dismissPopUp() {
        if (MyPopUpWindow.popupWindowApp != null && MyPopUpWindow.popupWindowApp.isShowing()) {
            MyPopUpWindow.popupWindowApp.dismiss();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The torch callback is registered with each view in onCreateView.
        ((android.hardware.camera2.CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).unregisterTorchCallback(torchCallback);
    }

    /**
     * Unregisters the two receivers registered in onCreate. Any exception while unregistering is
     * ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (reload_page != null) {
            try {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(reload_page);
            } catch (Exception ignored) {
            }
        }
        if (reloadNews != null) {
            try {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(reloadNews);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reapplies colors, fonts, layout mode and battery level when another component broadcasts
     * LOAD_HOME_FRAGMENT.
     */
    BroadcastReceiver reload_page = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setTheme();
        }
    };
    /**
     * Puts a new FeedReader into the news container when LOAD_NEWS_FRAGMENT arrives.
     */
    BroadcastReceiver reloadNews = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            redoFeedRead(new FeedReader(), "feed_read");
        }
    };

    /**
     * Same replace-and-commit pattern as redoGlobalSearch, for the drawer's app list container.
     */
    void redoAllApps(Fragment f, String tag) {
        if (!isAdded() || context == null) {
            return;
        }
        allAppsTransaction = getChildFragmentManager().beginTransaction();
        allAppsTransaction.replace(R.id.all_apps_container, f, tag);
        allAppsTransaction.commitAllowingStateLoss();
    }

    /**
     * Same pattern, for the home dock container.
     */
    void redoDock(Fragment f, String tag) {
        if (!isAdded() || context == null) {
            return;
        }
        dockTransaction = getChildFragmentManager().beginTransaction();
        dockTransaction.replace(R.id.dock_container_home, f, tag);
        dockTransaction.commitAllowingStateLoss();
    }

    /**
     * Same pattern, for the second home page container that homeGoAway shows.
     */
    void redoHomeFrag2(Fragment f, String tag) {
        if (!isAdded() || context == null) {
            return;
        }
        homeFrag2Transaction = getChildFragmentManager().beginTransaction();
        homeFrag2Transaction.replace(R.id.home_frag_2_container, f, tag);
        homeFrag2Transaction.commitAllowingStateLoss();
    }

    /**
     * Same pattern, for the news container. It is called at creation, from each setTheme run and
     * from the reloadNews receiver.
     */
    void redoFeedRead(Fragment f, String tag) {
        if (!isAdded() || context == null) {
            return;
        }
        feedReadTransaction = getChildFragmentManager().beginTransaction();
        feedReadTransaction.replace(R.id.news_container, f, tag);
        feedReadTransaction.commitAllowingStateLoss();
    }

    /**
     * Starts an endless linear spin around the view's center, one full turn per duration ms.
     * rotate true spins clockwise from 0 to 360; false spins counter-clockwise from 360 to 0.
     */
    void rotateAnimation(View v, boolean rotate, long duration) {
        float fromDegrees = 360;
        float toDegrees = 0;
        if (rotate) {
            fromDegrees = 0;
            toDegrees = 360;
        }
        RotateAnimation anim = new RotateAnimation(fromDegrees, toDegrees,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(duration);
        anim.setRepeatCount(RotateAnimation.INFINITE);
        v.startAnimation(anim);
    }

    /**
     * Applies the current theme. It reads the typeface and two colors from Constants and
     * multiplies them into backgrounds and icons with PorterDuff MULTIPLY. It then sets the
     * fingerprint and weather click listeners again, rebuilds the news fragment and battery bar,
     * sets the wallpaper on MainActivity and switches between the classic and full layouts. Last,
     * it reads the battery percentage into the bar and its label. Each call replaces the listeners
     * and fragments rather than adding more.
     */
    void setTheme() {
        Typeface big_font = Constants.getTypeface(context);

        int color1 = Constants.getColor1(context);
        int color2 = Constants.getColor2(context);

        dockPhone.setImageResource(R.drawable.dock_phone);
        // MULTIPLY multiplies each pixel by the color, so white parts take the color and black
        // parts stay black.
        dockPhone.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);


        right_dock.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        left_dock.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        right_dock.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);


        settings_icon.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        all_apps_icon_dock.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);


        img_top_lines.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        img_top_circles.getBackground().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        battery_text.setTypeface(big_font);
        battery_text.setTextColor(color2);
        battery_text.setAllCaps(true);
        img_bottom_lines.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        img_bottom_circles.getBackground().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);

        finger_print_lay.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        finger_print_img.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        finger_print_img.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);

        finger_print_img.setPadding(4 * w / 100, 4 * w / 100, 4 * w / 100, 4 * w / 100);


        big_day_text.setTextColor(color1);
        big_day_text.setTypeface(big_font);

        // Tiles follow one pattern throughout: color1 on the background shape and color2 on the
        // icon. Where setBackgroundResource comes first, the tint lands on the newly set
        // background.
        box_wifi_btn.setBackgroundResource(R.drawable.app_back_3);
        box_wifi_btn.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        box_wifi_btn.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        box_bluetooth_btn.setBackgroundResource(R.drawable.app_back_3);
        box_bluetooth_btn.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        box_bluetooth_btn.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);

        box_phone_settings_icon.setBackgroundResource(R.drawable.app_back_3);
        box_phone_settings_icon.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        box_phone_settings_icon.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);


        box_neo_settings.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        top_box_1.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        top_box_3.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        box_neo_settings.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        top_box_3.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        top_box_1.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);


        box_power_btn.setBackgroundResource(R.drawable.app_back_3);
        box_power_btn.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        box_power_btn.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        box_lock_btn.setBackgroundResource(R.drawable.app_back_3);
        box_lock_btn.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        box_lock_btn.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);

        box_recent_btn.setBackgroundResource(R.drawable.app_back_3);
        box_recent_btn.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        box_recent_btn.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        box_notification_btn.setBackgroundResource(R.drawable.app_back_3);
        box_notification_btn.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        box_notification_btn.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);


        month_text.setTextColor(color1);
        date_text.setTextColor(color1);
        month_text.setTypeface(big_font);
        date_text.setTypeface(big_font);

        battery_icon_new.getDrawable().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        settings_icon_top.getDrawable().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);

        battery_text_new.setTextColor(color1);
        battery_text_new.setTypeface(big_font);


        tempText.setTypeface(big_font);
        c_and_f.setTypeface(big_font);
        tempText.setTextColor(color2);
        c_and_f.setTextColor(color2);


        alarm_img.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        calendar_img.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);

        app_drawer_left_icon.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        app_drawer_right_icon.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);


        alarm_back_img.getDrawable().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        calendar_back_img.getDrawable().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        alarm_back_img.getBackground().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        calendar_back_img.getBackground().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);

        temp_back_image.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        temp_back_image.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);

        search_icon.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        city_text.setTypeface(big_font);
        city_text.setTextColor(color1);
        weather_desc.setTypeface(big_font);
        weather_desc.setTextColor(color1);


        search_text.setTypeface(big_font);
        search_text.setTextColor(color2);
        if (app_drawer_search_box.getDrawable() != null) {
            app_drawer_search_box.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        }
        if (app_drawer_search_box.getBackground() != null) {
            app_drawer_search_box.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        }

        humidIcon.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        humidText.setTextColor(color1);
        humidText.setTypeface(big_font);
        windIcon.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        windText.setTextColor(color1);
        windText.setTypeface(big_font);
        pressureIcon.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        pressureText.setTextColor(color1);
        pressureText.setTypeface(big_font);
        visibilityIcon.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        visibilityText.setTextColor(color1);
        visibilityText.setTypeface(big_font);

        humidText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        windText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        pressureText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        visibilityText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

        all_apps_text.setTextColor(color1);
        all_apps_text.setTypeface(big_font);
        all_apps_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        RelativeLayout.LayoutParams all_apps_text_params = new RelativeLayout.LayoutParams(45 * w / 100,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        all_apps_text_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        all_apps_text_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        all_apps_text.setLayoutParams(all_apps_text_params);

        weather_lay.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        news_container.setPadding(5 * w / 100, 0, 5 * w / 100, 0);


        // Main switch for the home page. A tap first closes any open popup and stops there.
        // Otherwise the docks nudge inward by 2% of w and back, the button pulses to 95% scale,
        // and homeGaya chooses homeComeBack or an animated homeGoAway.
        finger_print_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dismissPopUp()) {
                    return;
                }
                left_dock.animate().translationX(2 * w / 100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        left_dock.animate().translationX(0).setDuration(200);
                    }
                }).setDuration(200);

                right_dock.animate().translationX(-2 * w / 100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        right_dock.animate().translationX(0).setDuration(200);
                    }
                }).setDuration(200);

                finger_print_lay.animate().scaleX(0.95f).setDuration(200);
                finger_print_lay.animate().scaleY(0.95f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        finger_print_lay.animate().scaleX(1f).setDuration(200);
                        finger_print_lay.animate().scaleY(1f).setDuration(200);
                    }
                }).setDuration(200);


                if (homeGaya) {
                    homeComeBack();
                } else {
                    homeGoAway(context, true);
                }
            }
        });

        temp_back_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeatherDialog(context);
            }
        });
        weather_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeatherDialog(context);
            }
        });
        city_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeatherDialog(context);
            }
        });
        // Each theme pass puts a fresh FeedReader into the news container.
        redoFeedRead(new FeedReader(), "feed_read");
        // The progress drawable is replaced by one in the current color2. Progress is reset to 0
        // and the label to "-%" until the battery read at the end of this method fills them in.
        progress_bar_test.setProgressDrawable(null);
        ProgressBarDrawable progressBarDrawable_test = new ProgressBarDrawable(10,
                Constants.getColor2(context), Color.parseColor("#222222"));
        progress_bar_test.setProgressDrawable(progressBarDrawable_test);
        progress_bar_test.setMax(100);
        progress_bar_test.setProgress(0);
        battery_text_new.setText("-" + "%");
        // The wallpaper from Constants goes on MainActivity's root, and also on the ViewPager when
        // PRE_SET_EDIT is on.
        if (MainActivity.maha_main != null) {
            MainActivity.maha_main.setBackground(Constants.getWallpaper(context));
            if (Constants.PRE_SET_EDIT) {
                if (MainActivity.viewPager != null) {
                    MainActivity.viewPager.setBackground(Constants.getWallpaper(context));
                }
            }
        }
        // Shows the two current theme colors in MainActivity's color1_lay and color2_lay views.
        MainActivity.color1_lay.setBackgroundColor(color1);
        MainActivity.color2_lay.setBackgroundColor(color2);
        // Classic mode hides the line strips, fingerprint button and docks, shrinks the drawer
        // handle to 2% of h and turns the black background setting off. It restyles the drawer
        // search box as an outlined translucent box and the side buttons as white circles with
        // dark icons, and hides the page dots.
        if (Constants.isClassic(context)) {
            top_lines_lay.setVisibility(View.GONE);
            bottom_lines_lay.setVisibility(View.GONE);
            finger_print_lay.setVisibility(View.GONE);
            left_dock.setVisibility(View.GONE);
            right_dock.setVisibility(View.GONE);
            dock_container_home.setVisibility(View.GONE);
            sliding_layout.setPanelHeight(h * 2 / 100);
            Constants.setBackGroundBlack(context, false);

            // Translucent black fill with a white stroke of w / 200 px and corners of 3% of w, 32
            // px at w = 1080.
            GradientDrawable mGrad = new GradientDrawable();
            mGrad.setStroke(w / 200, Color.WHITE);
            mGrad.setColor(Color.parseColor("#50000000"));
            mGrad.setCornerRadius(3 * w / 100);
            app_drawer_search_box.setBackground(mGrad);
            app_drawer_search_box.setImageDrawable(null);
            search_icon.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            search_text.setTextColor(Color.WHITE);
            app_drawer_left_icon.getDrawable().setColorFilter(Color.parseColor("#111111"), PorterDuff.Mode.MULTIPLY);
            app_drawer_right_icon.getDrawable().setColorFilter(Color.parseColor("#111111"), PorterDuff.Mode.MULTIPLY);
            // One oval drawable instance is the background of both side buttons.
            GradientDrawable left_circle_grad = new GradientDrawable();
            left_circle_grad.setColor(Color.WHITE);
            left_circle_grad.setShape(GradientDrawable.OVAL);
            app_drawer_left.setBackground(left_circle_grad);
            app_drawer_right.setBackground(left_circle_grad);
            app_drawer_left.setImageDrawable(null);
            app_drawer_right.setImageDrawable(null);
            if (MainActivity.dots_indicator != null) {
                MainActivity.dots_indicator.setVisibility(View.GONE);
            }
        } else {
            // In full mode the page dots follow the show-indicator setting and take the theme
            // colors. The line strips, fingerprint button and dock container are shown while the
            // side docks stay hidden, the handle goes back to 10% of h, and the tiles, indicators
            // and drawer buttons get their themed backgrounds.
            if (MainActivity.dots_indicator != null) {
                if (Constants.isShowPageIndicator(context)) {
                    MainActivity.dots_indicator.setVisibility(View.VISIBLE);
                } else {
                    MainActivity.dots_indicator.setVisibility(View.GONE);
                }
                MainActivity.dots_indicator.setDotsColor(color1);
                MainActivity.dots_indicator.setSelectedDotColor(color2);
            }
            top_lines_lay.setVisibility(View.VISIBLE);
            bottom_lines_lay.setVisibility(View.VISIBLE);
            finger_print_lay.setVisibility(View.VISIBLE);
            left_dock.setVisibility(View.GONE);
            right_dock.setVisibility(View.GONE);
            dock_container_home.setVisibility(View.VISIBLE);
            sliding_layout.setPanelHeight(h * 10 / 100);
            finger_print_img.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
            finger_print_img.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);

            flashlight_box.setBackgroundResource(R.drawable.box_flash_back);
            flashlight_box.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
            box_sound_rel.setBackgroundResource(R.drawable.box_sound_back);
            box_sound_rel.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
            box_sound_indicator.setBackgroundResource(R.drawable.box_sound_indi);
            box_sound_indicator.getBackground().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
            box_flash_indicator.setBackgroundResource(R.drawable.box_flash_indi);
            box_flash_indicator.getBackground().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);

            app_drawer_left.setImageResource(R.drawable.home_fingerprint_top_bottom);
            app_drawer_right.setImageResource(R.drawable.home_fingerprint_top_bottom);
            app_drawer_left.setBackgroundResource(R.drawable.home_fingerprint);
            app_drawer_right.setBackgroundResource(R.drawable.home_fingerprint);
            app_drawer_left.getDrawable().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
            app_drawer_right.getDrawable().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
            app_drawer_left.getBackground().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
            app_drawer_right.getBackground().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
            finger_print_lay.setBackgroundResource(R.drawable.home_fingerprint);
            finger_print_lay.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
            app_drawer_left_icon.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
            app_drawer_right_icon.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);

            app_drawer_search_box.setImageResource(R.drawable.app_drawer_search_dots);
            app_drawer_search_box.setBackgroundResource(R.drawable.app_drawer_search_back);
            if (app_drawer_search_box.getDrawable() != null) {
                app_drawer_search_box.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
            }
            if (app_drawer_search_box.getBackground() != null) {
                app_drawer_search_box.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
            }
            // The dots image is set and tinted, then cleared, so only the tinted background stays
            // visible.
            app_drawer_search_box.setImageDrawable(null);
        }

        if (Constants.isClassic(context)) {
            main_box.setVisibility(View.GONE);
        } else {
            main_box.setVisibility(View.VISIBLE);
        }

        // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage. A reading of 76 fills
        // 76 of the bar's 100 and shows "76%".
        if (progress_bar_test != null) {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            int batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            progress_bar_test.setProgress(batLevel);
            if (battery_text_new != null) {
                battery_text_new.setText(batLevel + "%");
            }
        }
    }


}
