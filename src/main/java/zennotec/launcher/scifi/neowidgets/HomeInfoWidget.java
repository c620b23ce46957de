/*
 * Builds a home-screen info panel as a Fragment. The panel holds a clock, the date, cached
 * weather, and two columns of status rows: signal, Bluetooth, Wi-Fi, data and airplane on the
 * left, and ringer, RAM, battery, storage and torch on the right. Tapping a row mostly opens the
 * matching system settings screen. onAttach stores the Context that most methods read, onCreate
 * registers a local receiver that re-runs applyTheme, and onCreateView builds and wires the rows,
 * then posts a delayed first refresh of the switch states. Many views live in static fields, so
 * the static updateTime and loadAndShowWeather can reach them without an instance. onResume
 * refreshes the storage and RAM percentages and, after enough resumes, the weather text.
 */
package zennotec.launcher.scifi.neowidgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zennotec.launcher.scifi.Constants;
import zennotec.launcher.scifi.HomeFragment;
import zennotec.launcher.scifi.R;

import com.airbnb.lottie.LottieAnimationView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HomeInfoWidget extends Fragment {
    /**
     * Re-applies font and text colour whenever a local broadcast with action "apply_theme_widget"
     * arrives. It is registered in onCreate and unregistered in onDestroy, so it only fires
     * between those two calls.
     */
    private BroadcastReceiver apply_theme_widget = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            applyTheme();
        }
    };
    /**
     * Static so the static updateTime can write the clock without an instance. It keeps referring
     * to the view of the most recently created panel.
     */
    public static TextView timeText;
    public static TextView am_pm_text;

    /**
     * Weather views are static because loadAndShowWeather is static. That method does nothing
     * while temp_text is still null.
     */
    public static TextView temp_text;
    public static TextView c_f_text;
    public static TextView city_text;
    public static TextView weather_desc_text;

    /**
     * These are filled from the rows built in onCreateView by child index, not looked up by id.
     */
    public static TextView text_signal, text_data, text_wifi, text_ram, text_storage, text_battery, text_bluetooth;
    TelephonyManager telephonyManager;
    WifiManager wifiManager;
    /**
     * Row icons taken from the built rows. They are re-tinted with Constants.getColor2 whenever
     * their drawable is swapped.
     */
    public static ImageView icon_wifi, icon_bluetooth, icon_ram, icon_storage, icon_battery;
    TextView date_text, day_text;
    LinearLayout left_side, right_side;
    View seprator_view;

    public static ImageView refresh_icon;
    public static RelativeLayout temp_lay;
    RelativeLayout center_lay, time_text_lay;
    LinearLayout container_lay;

    ImageView ram_boost_icon;

    AudioManager audio_mngr;
    public static TextView text_sound;
    public static ImageView icon_sound;
    BluetoothAdapter mBluetoothAdapter;

    private CameraManager camManager;
    public static TextView text_flash;
    public static ImageView icon_flash;
    /**
     * Mirrors the torch state reported by the torch callback. The torch row's click reads it to
     * decide whether to switch the torch on or off.
     */
    boolean currentTorchState = false;

    public static ImageView icon_airplance;
    public static TextView text_airplance;
    int screenWidth;
    int screenHeight;
    /**
     * Reassigned with a fresh Calendar on each updateTime call that reaches the formatting branch.
     */
    public static Calendar calendar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LocalBroadcastManager is a process-wide singleton. The unregister in onDestroy reaches
        // the same instance even though it goes through the stored context instead of
        // requireContext.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(apply_theme_widget, new IntentFilter("apply_theme_widget"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the context saved in onAttach, which is still set at this point of the lifecycle.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(apply_theme_widget);
    }

    /**
     * Set in onAttach, which runs before onCreate and onCreateView. Nearly every method here reads
     * this field rather than calling requireContext.
     */
    Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Written by updateTime from Constants.isTime12: false selects 12-hour text with an AM/PM
     * label, and true selects 24-hour text with the label hidden.
     */
    public static boolean time24;
    LottieAnimationView ram_clean_lottie;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        View convertView = inflater.inflate(R.layout.home_info_widget, container, false);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        // When the device has no Wi-Fi, wifiManager stays null, and the delayed refresh below then
        // leaves the Wi-Fi row untouched.
        if (Constants.hasWifi(context)) {
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        audio_mngr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        ram_clean_lottie = convertView.findViewById(R.id.ram_clean_lottie);

        // The animation is sized from screen width only: 90% wide and 50% high. On a 1080 px wide
        // screen that is 972 x 540 px, centred in its parent.
        RelativeLayout.LayoutParams lottieParams = new RelativeLayout.LayoutParams(screenWidth * 90 / 100, screenWidth * 50 / 100);
        lottieParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ram_clean_lottie.setLayoutParams(lottieParams);

        left_side = convertView.findViewById(R.id.left_side);
        right_side = convertView.findViewById(R.id.right_side);
        container_lay = convertView.findViewById(R.id.container_lay);
        refresh_icon = convertView.findViewById(R.id.refresh_icon);
        center_lay = convertView.findViewById(R.id.center_lay);
        time_text_lay = convertView.findViewById(R.id.time_text_lay);
        timeText = convertView.findViewById(R.id.time_text);
        am_pm_text = convertView.findViewById(R.id.am_pm_text);
        day_text = convertView.findViewById(R.id.day_text);
        date_text = convertView.findViewById(R.id.date_text);
        seprator_view = convertView.findViewById(R.id.seprator_view);
        temp_lay = convertView.findViewById(R.id.temp_lay);
        temp_text = convertView.findViewById(R.id.temp_text);
        c_f_text = convertView.findViewById(R.id.c_f_text);
        city_text = convertView.findViewById(R.id.city_text);
        weather_desc_text = convertView.findViewById(R.id.weather_desc_text);

        ram_boost_icon = convertView.findViewById(R.id.ram_boost_icon);
        // The boost icon is a square 12% of the screen width (1080 px gives 129 px with integer
        // math), bottom-centred with a margin of 1% of the height. It starts hidden.
        RelativeLayout.LayoutParams boostparam = new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenWidth * 12 / 100);
        boostparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        boostparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        boostparam.setMargins(0, 0, 0, screenHeight / 100);
        ram_boost_icon.setLayoutParams(boostparam);
        ram_boost_icon.setVisibility(View.GONE);
        ram_boost_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isAdded();
            }
        });

        // Top padding is 3% of screen height; a 2340 px tall screen gives 70 px.
        container_lay.setPadding(0, screenHeight * 3 / 100, 0, 0);

        // The separator is 2% of screen height tall and placed below date_text, which must already
        // carry an id from the layout.
        RelativeLayout.LayoutParams separatorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight * 2 / 100);
        separatorParams.addRule(RelativeLayout.BELOW, date_text.getId());
        seprator_view.setLayoutParams(separatorParams);


        // getOneBLock adds the icon first and then the text, so in left-side rows child 0 is the
        // ImageView and child 1 is the TextView. The signal row's icon is not kept in a field.
        LinearLayout signal_lay = getOneBLock(ResourcesCompat.getDrawable(getResources(), R.drawable.def_signal, null), "");
        signal_lay.setPadding(0, screenWidth * 2 / 100, 0, screenWidth * 2 / 100);
        left_side.addView(signal_lay);
        text_signal = (TextView) signal_lay.getChildAt(1);

        LinearLayout bluetooth_lay = getOneBLock(ResourcesCompat.getDrawable(getResources(), R.drawable.def_bluetooth, null), "");
        bluetooth_lay.setPadding(0, screenWidth * 2 / 100, 0, screenWidth * 2 / 100);
        left_side.addView(bluetooth_lay);
        icon_bluetooth = (ImageView) bluetooth_lay.getChildAt(0);
        text_bluetooth = (TextView) bluetooth_lay.getChildAt(1);

        // The Wi-Fi children can be read before the row is added to left_side because getOneBLock
        // has already built them.
        LinearLayout WIFIlay = getOneBLock(ResourcesCompat.getDrawable(getResources(), R.drawable.def_wifi, null), "");
        icon_wifi = (ImageView) WIFIlay.getChildAt(0);
        text_wifi = (TextView) WIFIlay.getChildAt(1);
        WIFIlay.setPadding(0, screenWidth * 2 / 100, 0, screenWidth * 2 / 100);
        left_side.addView(WIFIlay);

        // The data row starts with the "checking" text rather than an empty string.
        LinearLayout datalay = getOneBLock(ResourcesCompat.getDrawable(getResources(), R.drawable.def_data, null), getString(R.string.checking_str));
        datalay.setPadding(0, screenWidth * 2 / 100, 0, screenWidth * 2 / 100);
        left_side.addView(datalay);
        text_data = (TextView) datalay.getChildAt(1);


        LinearLayout airplane_lay = getOneBLock(ResourcesCompat.getDrawable(getResources(), R.drawable.def_airplane, null), "");
        airplane_lay.setPadding(0, screenWidth * 2 / 100, 0, screenWidth * 2 / 100);
        left_side.addView(airplane_lay);
        icon_airplance = (ImageView) airplane_lay.getChildAt(0);
        text_airplance = (TextView) airplane_lay.getChildAt(1);


        // getOneBLockRight adds the text first and the icon second, so in right-side rows the
        // indices are swapped: child 0 is the TextView and child 1 is the ImageView.
        LinearLayout sound_Lay = getOneBLockRight(ResourcesCompat.getDrawable(getResources(), R.drawable.def_volume, null), "Sound");
        sound_Lay.setPadding(0, screenWidth * 2 / 100, 0, screenWidth * 2 / 100);
        right_side.addView(sound_Lay);
        text_sound = (TextView) sound_Lay.getChildAt(0);
        icon_sound = (ImageView) sound_Lay.getChildAt(1);

        LinearLayout RAMLAY = getOneBLockRight(ResourcesCompat.getDrawable(getResources(), R.drawable.def_ram, null), "--% free");
        RAMLAY.setPadding(0, screenWidth * 2 / 100, 0, screenWidth * 2 / 100);
        right_side.addView(RAMLAY);
        text_ram = (TextView) RAMLAY.getChildAt(0);
        icon_ram = (ImageView) RAMLAY.getChildAt(1);

        LinearLayout batlay = getOneBLockRight(ResourcesCompat.getDrawable(getResources(), R.drawable.def_battery, null), "--");
        batlay.setPadding(0, screenWidth * 2 / 100, 0, screenWidth * 2 / 100);
        right_side.addView(batlay);
        text_battery = (TextView) batlay.getChildAt(0);
        icon_battery = (ImageView) batlay.getChildAt(1);

        LinearLayout storage_lay = getOneBLockRight(ResourcesCompat.getDrawable(getResources(), R.drawable.def_storage, null), "--% Used");
        storage_lay.setPadding(0, screenWidth * 2 / 100, 0, screenWidth * 2 / 100);
        right_side.addView(storage_lay);
        text_storage = (TextView) storage_lay.getChildAt(0);
        icon_storage = (ImageView) storage_lay.getChildAt(1);


        // The torch row starts in the "off" look. The torch callback registered below replaces
        // this with the real state.
        LinearLayout torch_lay = getOneBLockRight(ResourcesCompat.getDrawable(getResources(), R.drawable.def_torch_off, null), getString(R.string.flash_off));
        torch_lay.setPadding(0, screenWidth * 2 / 100, 0, screenWidth * 2 / 100);
        right_side.addView(torch_lay);
        text_flash = (TextView) torch_lay.getChildAt(0);
        icon_flash = (ImageView) torch_lay.getChildAt(1);


        // applyTheme dereferences every text view assigned above without a null check, so it has
        // to run after all rows are built. It also writes the battery percentage.
        applyTheme();
        // Bluetooth state is read once at view creation. If there is no Bluetooth feature or no
        // adapter, the row keeps its empty text and default icon.
        if (Constants.hasBluetooth(context)) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (mBluetoothAdapter != null) {
                if (!mBluetoothAdapter.isEnabled()) {
                    text_bluetooth.setText(R.string.disabled_str);
                    icon_bluetooth.setImageResource(R.drawable.def_bluetooth_off);
                    icon_bluetooth.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
                } else {
                    text_bluetooth.setText(R.string.enabled_str);
                    icon_bluetooth.setImageResource(R.drawable.def_bluetooth);
                    icon_bluetooth.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
                }
            }
        }
        // An empty operator name, for example with no SIM or no network, shows the no_network_sim
        // text. The delayed refresh later replaces it with the "unknown" string.
        String name = telephonyManager.getNetworkOperatorName();
        text_signal.setText(name);
        if (name.equalsIgnoreCase("")) {
            text_signal.setText(R.string.no_network_sim);
        }


        // Torch callbacks are delivered through a main-looper Handler so the view updates inside
        // them run on the UI thread.
        Handler handler = new Handler(context.getMainLooper());
        CameraManager cameraManager=(CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
        // When first registered, a torch callback is immediately told the current torch mode of
        // each known camera. This syncs currentTorchState and the row without a separate query.
        cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {

            @Override
            public void onTorchModeChanged(@NonNull String cameraId, boolean enabled) {
                super.onTorchModeChanged(cameraId, enabled);
                // The state is stored before the attachment check so a later tap still toggles
                // correctly even if a callback arrived while the fragment was detached.
                currentTorchState = enabled;

                // getString throws if the fragment is not attached, hence the isAdded guard before
                // any text or icon change.
                if (context != null && isAdded()) {
                    if (icon_flash != null)
                        if (currentTorchState) {
                            icon_flash.setImageResource(R.drawable.def_torch_on);
                            text_flash.setText(getString(R.string.flash_on));
                            icon_flash.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);

                        } else {
                            text_flash.setText(getString(R.string.flash_off));

                            icon_flash.setImageResource(R.drawable.def_torch_off);
                            icon_flash.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);

                        }
                }


            }
        },handler);
        torch_lay.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"HardwareIds"})

            @Override
            public void onClick(View view) {

                // Devices without a camera flash ignore the tap, so neither torch method runs on
                // them.
                if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    return;
                }

                // The toggle trusts the callback-driven state. The UI is not changed here; it
                // follows once the torch callback reports the new mode.
                if (currentTorchState) {
                    turnFlashlightOff();

                } else {
                    turnFlashlightOn();

                }


            }
        });


        // Shows weather from the values Constants already holds. No network request is made here.
        loadAndShowWeather(context, Constants.getCityName(context));


        // The temperature block, the city name and the description all open the same weather
        // dialog.
        temp_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeFragment.showWeatherDialog(context);
            }
        });
        city_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeFragment.showWeatherDialog(context);
            }
        });
        weather_desc_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeFragment.showWeatherDialog(context);
            }
        });

        // Each settings-screen launch is wrapped in try/catch, so on a device lacking that screen
        // the tap just does nothing.
        signal_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivity(new Intent("android.settings.MANAGE_ALL_SIM_PROFILES_SETTINGS"));
                } catch (Exception e) {

                }

            }
        });
        WIFIlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                } catch (Exception e) {
                }
            }
        });
        bluetooth_lay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent intentBluetooth = new Intent();
                    intentBluetooth.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                    startActivity(intentBluetooth);
                } catch (Exception e) {

                }

            }
        });
        // Changing the ringer mode to or from silent needs Do Not Disturb policy access on newer
        // Android versions. Without that access the tap only opens the screen where it is granted.
        sound_Lay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                NotificationManager notificationManager =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

                //Check if the application has policy access
                if (!notificationManager.isNotificationPolicyAccessGranted())
                {
                    //Open DND access settings
                    try {
                        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {

                    }
                }
                else{
                    if (notificationManager.isNotificationPolicyAccessGranted()){
                        // Each tap steps the ringer one mode along: Normal goes to Vibrate,
                        // Vibrate to Silent, and Silent back to Normal.
                        String ringerMode = getRingerModeString();
                        // The checks are separate ifs rather than else-ifs. This is safe only
                        // because ringerMode is read once before any of them run, so just one branch
                        // matches.
                        if (ringerMode.equalsIgnoreCase("Silent"))
                            audio_mngr.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        if (ringerMode.equalsIgnoreCase("Vibrate"))
                            audio_mngr.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        if (ringerMode.equalsIgnoreCase("Normal"))
                            audio_mngr.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        // Called again only for its side effect of writing the new mode's label
                        // into text_sound; the returned string is discarded.
                        getRingerModeString();

                    }else {
                        String ringerMode = getRingerModeString();
                        if (ringerMode.equalsIgnoreCase("Silent"))
                            audio_mngr.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        if (ringerMode.equalsIgnoreCase("Vibrate"))
                            audio_mngr.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        if (ringerMode.equalsIgnoreCase("Normal"))
                            audio_mngr.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        getRingerModeString();
                    }
                }


            }
        });


        airplane_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // FLAG_ACTIVITY_NEW_TASK starts the airplane settings screen in its own task.
                    final Intent settingsIntent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                    settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(settingsIntent);
                } catch (ActivityNotFoundException ignored) {
                }

            }
        });

        datalay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // API 28 and later open data usage settings. Older versions open the data
                    // roaming screen through its action string.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        startActivity(new Intent(Settings.ACTION_DATA_USAGE_SETTINGS));
                    } else {
                        startActivity(new Intent("android.settings.DATA_ROAMING_SETTINGS"));
                    }
                } catch (Exception e) {

                }
            }
        });

        RAMLAY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        storage_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the internal storage settings screen.
                Intent intent =
                        new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                startActivity(intent);
            }
        });


        batlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens battery saver settings; a missing screen is ignored.
                    startActivity(new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS));
                } catch (Exception e) {

                }
            }
        });


        refresh_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no network connection only a toast is shown. Otherwise the refresh icon
                // hides until loadAndShowWeather makes it visible again.
                if (!Constants.haveNetworkConnection(context)) {
                    Toast.makeText(context, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                } else {
                    refresh_icon.setVisibility(View.GONE);
                    MyWeatherData.getWeatherData(context, Constants.getCityName(context));
                }
            }
        });


        // SETTING DEFAULT STATE OF SWITCHES
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Runs 1500 ms after view creation, by which time the fragment may already be
                // gone. Every view update is therefore guarded by isAdded and a context check.
                if (isAdded() && context != null) {

                    if (telephonyManager != null && text_signal != null) {
                        if (name.equalsIgnoreCase("")) {
                            text_signal.setText(getString(R.string.unknow_str));
                        } else {
                            text_signal.setText(name);
                        }
                    }
                    if (isAdded() && context != null) {
                        if (text_wifi != null) {
                            if (wifiManager != null) {
                                if (wifiManager.isWifiEnabled()) {
                                    // The SSID is shown exactly as WifiManager reports it, with no
                                    // cleanup of its format.
                                    String ssid = wifiManager.getConnectionInfo().getSSID();
                                    text_wifi.setText(ssid);
                                    icon_wifi.setImageResource(R.drawable.def_wifi);
                                    icon_wifi.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);

                                } else {
                                    text_wifi.setText(R.string.disconnected_str);
                                    icon_wifi.setImageResource(R.drawable.def_wifi_off);
                                    icon_wifi.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
                                }
                            }

                            // Airplane mode is read from system settings at this moment, and the
                            // icon is swapped between the on and off drawables to match.
                            if (isAirplaneModeOn(context)) {
                                icon_airplance.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.def_airplane, null));
                                text_airplance.setText(context.getString(R.string.enabled_str));
                                icon_airplance.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);

                            } else {
                                icon_airplance.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.def_airplance_off, null));
                                text_airplance.setText(context.getString(R.string.disabled_str));
                                icon_airplance.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);

                            }
                            // Called only so it writes the current ringer label into the sound
                            // row.
                            getRingerModeString();
                        }
                    }
                }
            }
        }, 1500);
        // Date and weekday are written once per view creation.
        doDate();
        return convertView;
    }



    /**
     * Legacy camera and parameters are used by the torch methods only below API 23, where
     * CameraManager has no torch mode.
     */
    private Camera mCamera;

    private Camera.Parameters parameters;
    /**
     * On API 23 and later, switches on the torch of the first camera id in CameraManager's list;
     * the torch callback then updates the row. Older versions open the legacy camera, set torch
     * flash mode and start a preview.
     */
    private void turnFlashlightOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                camManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                if (camManager != null) {
                    String cameraId = camManager.getCameraIdList()[0];
                    camManager.setTorchMode(cameraId, true);
                }
            } catch (CameraAccessException ignored) {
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
     * Mirrors turnFlashlightOn: API 23 and later turn off the torch on the first camera id. Older
     * versions open the legacy camera, set flash mode off and stop its preview.
     */
    private void turnFlashlightOff() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                camManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                if (camManager != null) {
                    String cameraId = camManager.getCameraIdList()[0];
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


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    /**
     * Total RAM in MiB, refreshed by each ramUpdate call and used there as the divisor for the
     * used percentage.
     */
    public static long allmem;


    /**
     * Reads the system memory info, stores total RAM in allmem, then fills the RAM row through two
     * more calls to ramSizeMb.
     */
    void ramUpdate() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

//      getting total memory size
        allmem = mi.totalMem / 0x100000L;

        // The RAM row may not exist yet, because onResume can run before the views are built.
        if (text_ram != null) {
            long availMb = ramSizeMb(true), totalMb = ramSizeMb(false);
            // availMb is available RAM and totalMb is total RAM, both in MiB, so this is the used
            // share. The long math is done before the double widening, so the fraction is
            // truncated. For example, total 4096 and available 1024 give 3072 * 100 / 4096 = 75.
            double percentUsed = (totalMb - availMb) * 100 / allmem;
            // Shows the truncated percentage followed by the localized "used" word, for example
            // "75% used".
            text_ram.setText((int) percentUsed + "% " + context.getString(R.string.used_text));
        }
    }

    /**
     * True returns available RAM in MiB and false returns total RAM in MiB.
     */
    public long ramSizeMb(boolean available) {
        // Each call fetches a fresh memory snapshot, so the two calls in ramUpdate read separate
        // readings. Dividing by 1 MiB in long math truncates: 3,221,225,472 bytes becomes 3072.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        double availMb = mi.availMem / 0x100000L;
        double totalMb = mi.totalMem / 0x100000L;
        if (available)
            return (long) availMb;
        else
            return (long) totalMb;
    }


    /**
     * Maps the ringer mode to the English keys "Silent", "Vibrate" or "Normal", which the
     * sound-row click compares against, and writes the matching localized label. Any other mode
     * returns an empty string and leaves the label unchanged.
     */
    protected String getRingerModeString() {
        int mode = audio_mngr.getRingerMode();
        String modeAsString = "";
        if (mode == AudioManager.RINGER_MODE_SILENT) {
            modeAsString = "Silent";
        } else if (mode == AudioManager.RINGER_MODE_VIBRATE) {
            modeAsString = "Vibrate";
        } else if (mode == AudioManager.RINGER_MODE_NORMAL) {
            modeAsString = "Normal";
        }
        if (modeAsString.equalsIgnoreCase("Normal")) {
            text_sound.setText(R.string.normal_text);
        } else if (modeAsString.equalsIgnoreCase("Vibrate")) {
            text_sound.setText(R.string.vibrate_text);

        } else if (modeAsString.equalsIgnoreCase("Silent")) {
            text_sound.setText(R.string.silent_text);

        }


        return modeAsString;
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Counts resumes. onResume reloads the weather text from the eleventh resume on, because the
     * counter only grows in this class.
     */
    int weatherUpdate = 0;

    @Override
    public void onResume() {
        super.onResume();

        weatherUpdate++;
        if (weatherUpdate > 10) {
            loadAndShowWeather(context, Constants.getCityName(context));
        }

        // Storage and RAM are recomputed on each resume, but only once their rows exist.
        if (text_storage != null)
            storageSetup();
        if (text_ram != null)
            ramUpdate();
    }


    /**
     * Gets the state of Airplane Mode.
     *
     * @param context
     * @return true if enabled.
     */
    private static boolean isAirplaneModeOn(Context context) {
        // Returns false when the setting is absent, because 0 is passed as the default; any
        // non-zero value means airplane mode is on.
        return Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Applies the theme typeface and colour to every text view; icons are not re-tinted here. In
     * classic mode a fixed colour replaces the theme colour.
     */
    void applyTheme() {

        Typeface typeface = Constants.getTypeface(context);
        int color = Constants.getColor2(context);
        if (Constants.isClassic(context)) {
            color = Color.parseColor("#fbfbfb");
        }

        timeText.setTypeface(typeface);
        timeText.setTextColor(color);

        am_pm_text.setTypeface(typeface);
        am_pm_text.setTextColor(color);

        day_text.setTypeface(typeface);
        day_text.setTextColor(color);
        date_text.setTypeface(typeface);
        date_text.setTextColor(color);

        temp_text.setTypeface(typeface);
        temp_text.setTextColor(color);

        c_f_text.setTypeface(typeface);
        c_f_text.setTextColor(color);
        city_text.setTypeface(typeface);
        city_text.setTextColor(color);

        weather_desc_text.setTypeface(typeface);
        weather_desc_text.setTextColor(color);


        text_signal.setTypeface(typeface);
        text_signal.setTextColor(color);

        text_wifi.setTypeface(typeface);
        text_wifi.setTextColor(color);

        text_battery.setTypeface(typeface);
        text_battery.setTextColor(color);

        text_bluetooth.setTypeface(typeface);
        text_bluetooth.setTextColor(color);

        text_data.setTypeface(typeface);
        text_data.setTextColor(color);

        text_airplance.setTypeface(typeface);
        text_airplance.setTextColor(color);

        text_sound.setTypeface(typeface);
        text_sound.setTextColor(color);

        text_ram.setTypeface(typeface);
        text_ram.setTextColor(color);

        text_storage.setTypeface(typeface);
        text_storage.setTextColor(color);

        text_flash.setTypeface(typeface);
        text_flash.setTextColor(color);

        // Battery percentage comes straight from BatteryManager's capacity property; a level of 82
        // shows the battery label followed by " 82%".
        if (text_battery != null) {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            int batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            text_battery.setText(context.getString(R.string.battery_str) + " " + batLevel + "%");
        }
    }

    /**
     * Builds a left-column row holding an icon followed by single-line text. The icon is a square
     * 5% of screen width (54 px at 1080 px), the text is 10.5 sp and ellipsized at the end, and
     * the padding is 1% of width on every side. The icon is tinted by multiplying with the theme
     * colour.
     */
    LinearLayout getOneBLock(Drawable icon, String msg) {
        LinearLayout lay = new LinearLayout(context);
        lay.setOrientation(LinearLayout.HORIZONTAL);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 5 / 100, screenWidth * 5 / 100));
        imageView.setImageDrawable(icon);
        lay.addView(imageView);
        TextView textView = new TextView(context);
        textView.setText(msg);
        textView.setMaxLines(1);
        int color = Constants.getColor2(context);
        Typeface typeface = Constants.getTypeface(context);

        textView.setTextColor(color);
        textView.setTypeface(typeface);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.5f);

        textView.setPadding(screenWidth / 100, 0, 0, 0);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        lay.addView(textView);
        lay.setGravity(Gravity.CENTER_VERTICAL);
        imageView.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
        lay.setPadding(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);

        return lay;
    }

    /**
     * Right-column variant of getOneBLock: the text comes before the icon and the row is
     * end-aligned, so the icon sits at the outer edge. The sizes, text style and tint are the same
     * as the left rows.
     */
    LinearLayout getOneBLockRight(Drawable icon, String msg) {
        LinearLayout lay = new LinearLayout(context);
        lay.setOrientation(LinearLayout.HORIZONTAL);

        TextView textView = new TextView(context);
        textView.setText(msg);
        textView.setMaxLines(1);
        textView.setPadding(0, 0, screenWidth / 100, 0);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        int color = Constants.getColor2(context);
        Typeface typeface = Constants.getTypeface(context);

        textView.setTextColor(color);
        textView.setTypeface(typeface);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.5f);

        lay.addView(textView);
        lay.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 5 / 100, screenWidth * 5 / 100));
        imageView.setImageDrawable(icon);
        lay.addView(imageView);
        imageView.getDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        lay.setPadding(screenWidth / 100, screenWidth / 100, screenWidth / 100, screenWidth / 100);

        return lay;
    }

    /**
     * Measures either the external volume, when a second external files directory exists, or the
     * internal data partition, never both. The unused pair stays 0, so the sums equal the chosen
     * volume. For example, a 64 GiB total with 16 GiB free becomes 65536 and 16384 after
     * changeSize, giving 49152 * 100 / 65536 = 75% used.
     */
    void storageSetup() {
        long internal_avail = 0, internal_total = 0, external_avail = 0, external_total = 0;
        if (externalMemoryAvailable(getActivity())) {
            external_avail = getAvailableExternalMemorySize();
            external_total = getTotalExternalMem();
        } else {
            internal_avail = getAvailableInternalMemorySize();
            internal_total = getTotalInternalMemorySize();
        }
        internal_total = changeSize(internal_total);
        external_total = changeSize(external_total);
        internal_avail = changeSize(internal_avail);
        external_avail = changeSize(external_avail);

        long allstorage = (internal_total + external_total);
        long usedStorage = allstorage - (internal_avail + external_avail);

        double percentUsed = usedStorage * 100 / allstorage;
        if (text_storage != null) {
            text_storage.setText((int) percentUsed + "% " + getString(R.string.used_text));
        }
    }

    /**
     * Returns true when ContextCompat reports at least two external files directories and the
     * first two are non-null, meaning a secondary volume is mounted. The null checks skip any
     * volume that is currently unavailable.
     */
    public static boolean externalMemoryAvailable(Activity context) {
        File[] storages = ContextCompat.getExternalFilesDirs(context, null);
        if (storages.length > 1 && storages[0] != null && storages[1] != null)
            return true;
        else
            return false;
    }

    /**
     * Divides by 1024 at most twice, and each division happens only while the value is at least
     * 1024. Byte counts of 1 MiB or more become MiB, smaller ones become KiB or stay bytes: 5000
     * becomes 4, and 3,000,000 becomes 2929 and then 2.
     */
    public static long changeSize(long size) {
        long kilobyte = 1024;

        if (size >= kilobyte) {
            size = size / kilobyte;
            if (size >= kilobyte) {
                size = size / kilobyte;
            }
        }

        return size;
    }

    /**
     * Bytes available on the primary external storage, computed as available blocks times block
     * size in long math.
     */
    public static long getAvailableExternalMemorySize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    /**
     * Total bytes on the primary external storage, computed as block count times block size.
     */
    public static long getTotalExternalMem() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return totalBlocks * blockSize;
    }

    /**
     * Bytes available on the data partition, computed as available blocks times block size.
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    /**
     * Total bytes on the data partition, computed as block count times block size.
     */
    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return totalBlocks * blockSize;
    }

    /**
     * Formats the current time into the static clock views and does nothing before the panel has
     * been built. Hours and minutes are zero-padded to two digits: 24-hour mode turns 9:05 into
     * "09:05" and hides the AM/PM label. 12-hour mode uses Calendar.HOUR (0 to 11), so 3:07 PM
     * shows "03:07" with "PM".
     */
    public static void updateTime(Context context) {
        if (timeText == null)
            return;
        if (context != null) {

            if (Constants.isTime12(context)) {
                time24 = false;
            } else {
                time24 = true;
            }

            if (timeText != null) {
                // create a Calendar instance
                calendar = Calendar.getInstance();

                if (time24) {
                    if (timeText != null) {
                        int hours = calendar.get(Calendar.HOUR_OF_DAY);
                        int mins = calendar.get(Calendar.MINUTE);

                        StringBuilder timestrBuilder = new StringBuilder("");
                        if (hours < 10) {
                            timestrBuilder.append("0");
                            timestrBuilder.append(hours);
                        } else
                            timestrBuilder.append(hours);

                        if (mins < 10) {
                            timestrBuilder.append(":0");
                            timestrBuilder.append(mins);
                        } else {
                            timestrBuilder.append(":");
                            timestrBuilder.append(mins);
                        }

                        timeText.setText(timestrBuilder);
                        if (am_pm_text != null)
                            am_pm_text.setVisibility(View.GONE);
                    }

                } else {

                    if (timeText != null) {
                        StringBuilder timestrBuilder = new StringBuilder("");

                        int hours = calendar.get(Calendar.HOUR);
                        int mins = calendar.get(Calendar.MINUTE);
                        int amOrpm = calendar.get(Calendar.AM_PM);
                        if (hours < 10) {
                            timestrBuilder.append("0");
                            timestrBuilder.append(hours);
                        } else
                            timestrBuilder.append(hours);

                        if (mins < 10) {
                            timestrBuilder.append(":0");
                            timestrBuilder.append(mins);
                        } else {
                            timestrBuilder.append(":");
                            timestrBuilder.append(mins);
                        }
                        if (am_pm_text != null)
                            am_pm_text.setVisibility(View.VISIBLE);
                        if (amOrpm == Calendar.PM) {
                            if (am_pm_text != null)
                                am_pm_text.setText("PM");
                        } else {
                            if (am_pm_text != null)
                                am_pm_text.setText("AM");
                        }

                        timeText.setText(timestrBuilder);
                    }
                }
            }


        }
    }

    /**
     * Fills the weekday with its full name through SimpleDateFormat in the default locale. The
     * date line is the full month name, a space and the day of month zero-padded to two digits.
     */
    public void doDate() {

        // Create an instance of the Calendar, which will give you
        // the current Month, Day, Year, or whatever you need
        final Calendar mCal = Calendar.getInstance();
        // Get the current date, which is saved
        // in the variable todaysDate as a Date Object.
        Date todaysDate = mCal.getTime();
        // Once you have the date, you can now format the date!
        String dayOfWeek = new SimpleDateFormat("EEEE").format(todaysDate.getTime());
        String day = (String) DateFormat.format("dd", todaysDate);
        String monthString = (String) DateFormat.format("MMMM", todaysDate);

        String myDateString = monthString + " " + day;


        date_text.setGravity(Gravity.CENTER);
        date_text.setText(myDateString);
        day_text.setText(dayOfWeek);


    }


    /**
     * Shows the cached temperature, its unit, the given city name and the description from
     * Constants. Nothing happens until temp_text exists. It also makes the refresh icon visible
     * again and re-tints it with the theme colour.
     */
    public static void loadAndShowWeather(Context context, String cityName) {
        if (context != null && temp_text != null) {
            if (Constants.isCelcius(context)) {
                c_f_text.setText("°C");
            } else {
                c_f_text.setText("°F");
            }
            temp_text.setText(Constants.getTemperature(context));
            city_text.setText(cityName);
            weather_desc_text.setText(Constants.getWeatherDesc(context));

            if (refresh_icon != null) {
                refresh_icon.setVisibility(View.VISIBLE);
                refresh_icon.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
            }
        }
    }


    /**
     * Difference between available RAM in MiB after and before cleanMem; it can be negative if
     * free memory shrank meanwhile.
     */
    long freedMegs;

    /**
     * Kills background processes of running apps and then of installed apps, measuring available
     * RAM before and after. killBackgroundProcesses requires the KILL_BACKGROUND_PROCESSES
     * permission.
     */
    @SuppressLint("SuspiciousIndentation")
    void cleanMem() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        activityManager.getMemoryInfo(mi);

        long availableMegs = mi.availMem / 1048576L;
        long percentAvail = mi.availMem / mi.totalMem;

        Log.i("tag1", String.valueOf(availableMegs));
        Log.i("tag2", String.valueOf(percentAvail));

        // First pass: every running process whose name lacks "cleanram" is asked to stop.
        List<ActivityManager.RunningAppProcessInfo> ListOfProcesses = activityManager.getRunningAppProcesses();

        for (int i = 0; i < ListOfProcesses.size(); i++) {
            if (!ListOfProcesses.get(i).processName.contains("cleanram")) {
                activityManager.killBackgroundProcesses(ListOfProcesses.get(i).processName);
            }
        }

        final PackageManager pm = context.getPackageManager();
// get a list of installed apps.
        final List<ApplicationInfo> packages = pm.getInstalledApplications(0);

        final String myPackage = context.getPackageName();

        // Second pass covers all installed applications, including ones with no running process.
        // The app's own package is skipped by comparing with getPackageName.
        for (final ApplicationInfo packageInfo : packages) {
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1 & packageInfo.packageName.contains("cleanram"))
                continue;
            if (packageInfo.packageName.equals(myPackage))
                continue;
            activityManager.killBackgroundProcesses(packageInfo.packageName);
        }


        activityManager.getMemoryInfo(mi);
        long availableMegs2 = mi.availMem / 1048576L;

        long percentAvai = mi.availMem / mi.totalMem;
        Log.i("tag3", String.valueOf(availableMegs2));
        Log.i("tag4", String.valueOf(percentAvai));

        // Both readings are whole MiB, so the result is truncated to whole MiB.
        freedMegs = availableMegs2 - availableMegs;


    }

}
