/*
 * Runs the home page's controls against Robolectric shadows of the system services: the
 * fingerprint switch between widgets and home apps, flashlight, ringer and quick-settings boxes,
 * lock, power and notification buttons, date and clock, battery and Wi-Fi state, home-widget theme
 * receivers, and the settings page. Setup comes from HomeJobsTestBase; each test adjusts shadows
 * or stored settings before start() where the launcher reads them at start, and afterwards where a
 * click or broadcast reacts. Results are read as the next started intent, or from shadows, toasts
 * and static views of HomeFragment, HomeFragment2 and the widgets.
 */
package zennotec.launcher.scifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import zennotec.launcher.scifi.neowidgets.HomeInfoWidget;
import zennotec.launcher.scifi.neowidgets.TimeWeatherWidget;
import zennotec.launcher.scifi.utils.HomeFragment2;
import zennotec.launcher.scifi.utils.MyAccService;
import zennotec.launcher.settings.HiddenAppsActivity;
import zennotec.launcher.settings.SettingsPage;

/** Jobs 19, 22-25, 27, 28 and 31: the home page's switch, quick settings, clock and status, and settings. */
@RunWith(RobolectricTestRunner.class)
public class HomePageJobsTest extends HomeJobsTestBase {

    /** Clicks a home view whose action runs after its press animation. */
    Intent click(int id) {
        // Waits 500 because the action runs only after the press animation, then returns the
        // intent it started, or null.
        activity.findViewById(id).performClick();
        LauncherTestSupport.idle(500);
        return LauncherTestSupport.nextStartedActivity();
    }

    @Test
    public void fingerprintSwitchesBetweenWidgetsAndHomeAppsWhoseCellsLaunch() {
        start();
        View home2 = activity.findViewById(R.id.home_frag_2_container);
        assertEquals(View.GONE, home2.getVisibility());
        // One press of finger_print_lay shows the home-apps container and stores that it is
        // showing; the press after the restart hides it again and stores false.
        click(R.id.finger_print_lay);
        assertEquals(View.VISIBLE, home2.getVisibility());
        assertTrue(Constants.isHomeAppsShowing(activity));
        // The first start put the dialer first on the home list.
        ViewGroup grid = (ViewGroup) HomeFragment2.apps_icon_container.getChildAt(0);
        // The first cell of the first grid in apps_icon_container must launch the dialer's
        // activity.
        grid.getChildAt(0).performClick();
        assertEquals(new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity"), LauncherTestSupport.nextStartedActivity().getComponent());
        // The next start restores the home apps page.
        start();
        home2 = activity.findViewById(R.id.home_frag_2_container);
        assertEquals(View.VISIBLE, home2.getVisibility());
        click(R.id.finger_print_lay);
        assertEquals(View.GONE, home2.getVisibility());
        assertFalse(Constants.isHomeAppsShowing(activity));
    }

    @Test
    public void flashlightBoxTogglesTheTorchOrSaysThereIsNoFlash() throws Exception {
        start();
        // No camera exists yet, so the first press only shows the unable-to-detect toast; once a
        // camera with id "0" and the flash feature are added, each press flips that camera's
        // torch.
        click(R.id.flashlight_box);
        assertEquals(app.getString(R.string.unable_to_detect), ShadowToast.getTextOfLatestToast());

        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        click(R.id.flashlight_box);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        click(R.id.flashlight_box);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void ringerButtonsSetTheModeOnlyWithDoNotDisturbAccess() {
        start();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Without do-not-disturb access the silent box opens the notification-policy access screen
        // and leaves the ringer normal; once access is granted the boxes set the mode directly.
        assertEquals("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS", click(R.id.box_silent).getAction());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        click(R.id.box_silent);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        click(R.id.box_vibrate);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // The system then reports the change; the home apps page shows it.
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION)
                .putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_VIBRATE));
        // The idle lets the ringer receiver run before sound_text is read.
        LauncherTestSupport.idle(100);
        assertEquals(app.getString(R.string.vibrate_text), HomeFragment2.sound_text.getText().toString());
    }

    @Test
    public void quickSettingsOpenTheirSystemScreens() {
        start();
        // Each box maps to one system settings action; top_box_1 opens the SIM profiles screen by
        // its action string and progress_bar_test the battery saver screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, click(R.id.box_wifi_icon).getAction());
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, click(R.id.box_bluetooth_icon).getAction());
        assertEquals(Settings.ACTION_SETTINGS, click(R.id.box_phone_settings_icon).getAction());
        assertEquals("android.settings.MANAGE_ALL_SIM_PROFILES_SETTINGS", click(R.id.top_box_1).getAction());
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, click(R.id.top_box_3).getAction());
        assertEquals(Settings.ACTION_BATTERY_SAVER_SETTINGS, click(R.id.progress_bar_test).getAction());
    }

    @Test
    public void lockPowerAndNotificationsGoThroughTheAccessibilityService() throws Exception {
        start();
        // Before the accessibility service runs, the lock box asks through an alert, and its
        // positive button sends the user to accessibility settings.
        click(R.id.box_lock_btn);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LauncherTestSupport.idle(0);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, LauncherTestSupport.nextStartedActivity().getAction());

        // The user enables the service; the system connects it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, MyAccService.class).flattenToString());
        MyAccService service = Robolectric.setupService(MyAccService.class);
        // onServiceConnected is protected, so it is called by reflection once the service is
        // listed as enabled, as the system would on connecting it.
        Method connected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);
        click(R.id.box_lock_btn);
        click(R.id.box_power_btn);
        click(R.id.box_notification_btn);
        // Only the three presses after the connection perform global actions, in press order; the
        // earlier lock press added none.
        assertEquals(java.util.Arrays.asList(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN,
                AccessibilityService.GLOBAL_ACTION_POWER_DIALOG, AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS),
                shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void dateShowsTodayAndOpensTheCalendarOrTheAlarms() throws Exception {
        LauncherTestSupport.installApp("com.example.calendar", "Calendar", "com.example.calendar.Month", ApplicationInfo.CATEGORY_PRODUCTIVITY);
        start();
        TextView day = activity.findViewById(R.id.big_day_text);
        // "%ta" formats the abbreviated weekday name in the default locale, the text the day view
        // must show.
        assertEquals(String.format(Locale.getDefault(), "%ta", Calendar.getInstance()), day.getText().toString());
        // The home apps page's clock shows 24-hour time unless the 12-hour setting is on.
        assertTrue(TimeWeatherWidget.bigTimeText.getText().toString().matches("[0-2]\\d:[0-5]\\d"));
        // With 12-hour time off the AM/PM label stays hidden.
        assertEquals(View.GONE, TimeWeatherWidget.ampmText.getVisibility());
        // The calendar app installed at the start of the test is what a tap on the day opens.
        assertEquals("com.example.calendar", click(R.id.big_day_text).getComponent().getPackageName());
        // No clock app is installed.
        assertEquals("android.intent.action.SHOW_ALARMS", click(R.id.second_box_1).getAction());
    }

    @Test
    public void batteryAndWifiStateReachTheHomeViews() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, true);
        // Home widget 1: the phone info widget on the home apps page.
        Constants.setHomeWidget(app, 1);
        // A device has storage and memory; the host reports none.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 GiB of total memory and 1L << 30 is 1 GiB available.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        start();
        // Level 57 while charging must reach the progress bar, both battery texts and the info
        // widget's charging text.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // A disabled Wi-Fi state must show as disconnected in the info widget.
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_STATE_CHANGED")
                .putExtra(android.net.wifi.WifiManager.EXTRA_WIFI_STATE, android.net.wifi.WifiManager.WIFI_STATE_DISABLED));
        LauncherTestSupport.idle(100);
        assertEquals(57, HomeFragment.progress_bar_test.getProgress());
        assertEquals("57%", HomeFragment.battery_text_new.getText().toString());
        assertTrue(HomeFragment.battery_text.getText().toString().contains(app.getString(R.string.charging_str)));
        assertEquals(app.getString(R.string.charging_str) + " 57%", HomeInfoWidget.text_battery.getText().toString());
        assertEquals(app.getString(R.string.disconnected_str), HomeInfoWidget.text_wifi.getText().toString());
    }

    /** Switching the home widget away and back leaves only the page and the widget shown listening for theme changes. */
    @Test
    public void switchedOutHomeWidgetsStopListeningForThemeChanges() {
        LauncherTestSupport.reportDeviceState();
        start();
        // Widget 1 and then 0 are set, each followed by a synchronous theme broadcast and an idle
        // so the swap completes; afterwards exactly two receivers may remain registered for
        // "apply_theme_widget".
        for (int widget : new int[]{1, 0}) {
            Constants.setHomeWidget(app, widget);
            LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("apply_theme_widget"));
            LauncherTestSupport.idle(500);
        }
        assertEquals(2, LauncherTestSupport.localReceivers("apply_theme_widget"));
    }

    @Test
    public void settingsIconOpensSettingsWhoseRowsStoreAndOpen() {
        start();
        SettingsPage page = openSettings();
        assertFalse(Constants.isTime12(page));
        // Each row is clicked and the setting read straight back: the 12-hour row turns isTime12
        // on.
        settingsRow(page, "12-hour clock").performClick();
        assertTrue(Constants.isTime12(page));
        settingsRow(page, "Home widget").performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        // Picking list position 2 in the home-widget dialog stores widget 2, and the row's text
        // then reads "Home widget: Jokes".
        assertEquals(2, Constants.getHomeWidget(page));
        assertEquals("Home widget: Jokes", ((TextView) settingsRow(page, "Home widget")).getText().toString());
        settingsRow(page, "Hidden apps").performClick();
        assertEquals(HiddenAppsActivity.class.getName(), LauncherTestSupport.nextStartedActivity().getComponent().getClassName());
        // Edit style sets the static Constants.PRE_SET_EDIT and finishes the settings page.
        settingsRow(page, "Edit style").performClick();
        assertTrue(Constants.PRE_SET_EDIT);
        assertTrue(page.isFinishing());
        // The flag is static, so the test resets it and later tests start from false.
        Constants.PRE_SET_EDIT = false;
    }

    /** Each on/off row of the settings writes what the code's getter for it reads. */
    @Test
    public void everySettingsSwitchStoresWhatItsGetterReads() {
        start();
        SettingsPage page = openSettings();
        // A LinkedHashMap keeps insertion order, so the rows are clicked in the order listed here.
        Map<String, BooleanSupplier> switches = new LinkedHashMap<>();
        switches.put("Classic theme", () -> Constants.isClassic(page));
        switches.put("Minimal theme: dark", () -> Constants.neoThemeMinimalBlack(page));
        switches.put("Monochrome", () -> Constants.isMonoChrome(page));
        switches.put("Shimmer effect", () -> Constants.isShimmerOn(page));
        switches.put("Status bar", () -> Constants.isStatusBarOn(page));
        switches.put("Page indicator", () -> Constants.isShowPageIndicator(page));
        switches.put("Home apps in a circle", () -> Constants.isHomeCircle(page));
        // This getter returns text, so "on" in any letter case counts as true.
        switches.put("Notification badges", () -> Constants.isNotification(page).equalsIgnoreCase("on"));
        switches.put("Search apps", () -> Constants.isAppSearchEnabled(page));
        switches.put("Recent apps in search", () -> Constants.isRecentAppSearchEnabled(page));
        switches.put("Search suggestions", () -> Constants.isSearchSugEnabled(page));
        switches.put("Recent apps on quick apps page", () -> Constants.isRecentAppShowing(page));
        switches.forEach((label, getter) -> {
            // Each row must invert its value whatever it started as; the label is the failure
            // message naming the row.
            boolean before = getter.getAsBoolean();
            settingsRow(page, label).performClick();
            assertEquals(label, !before, getter.getAsBoolean());
        });
    }
}
