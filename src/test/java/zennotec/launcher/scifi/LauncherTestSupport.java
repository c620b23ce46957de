package zennotec.launcher.scifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserHandle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import zennotec.launcher.scifi.utils.MyPopUpWindow;
import zennotec.launcher.scifi.utils.PInfo;

/** The host's part for the tests: apps the device reports as installed, and starting the launcher. */
public final class LauncherTestSupport {

    private LauncherTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers an installed app with one launcher activity, as PackageManager and LauncherApps report it. */
    public static void installApp(String pkg, String label, String activity, int category) throws Exception {
        Context context = app();
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = pkg;
        applicationInfo.name = label;
        applicationInfo.nonLocalizedLabel = label;
        applicationInfo.category = category;
        applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.packageName = pkg;
        activityInfo.name = activity;
        activityInfo.nonLocalizedLabel = label;
        activityInfo.applicationInfo = applicationInfo;
        activityInfo.exported = true;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = applicationInfo;
        packageInfo.firstInstallTime = System.currentTimeMillis();
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
        shadowOf(context.getPackageManager()).addOrUpdateActivity(activityInfo);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, activity), filter);

        Constructor<LauncherActivityInfo> constructor =
                LauncherActivityInfo.class.getDeclaredConstructor(Context.class, LauncherActivityInfoInternal.class);
        constructor.setAccessible(true);
        LauncherActivityInfo info = constructor.newInstance(context,
                new LauncherActivityInfoInternal(activityInfo, null, Process.myUserHandle()));
        LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        shadowOf(launcherApps).addActivity(Process.myUserHandle(), info);
    }

    /** Removes an app from PackageManager and LauncherApps, as the host does after an uninstall. */
    @SuppressWarnings("unchecked")
    public static void uninstallApp(String pkg) throws Exception {
        shadowOf(app().getPackageManager()).deletePackage(pkg);
        Field field = ShadowLauncherApps.class.getDeclaredField("activityList");
        field.setAccessible(true);
        ((com.google.common.collect.Multimap<UserHandle, LauncherActivityInfo>) field.get(null)).values()
                .removeIf(info -> info.getComponentName().getPackageName().equals(pkg));
    }

    /** What a phone always reports and this host does not: a battery at 80 %, 64 GB of storage and 4 GB of memory, a quarter free. */
    public static void reportDeviceState() {
        Context app = app();
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16 * 1024 * 1024, 4 * 1024 * 1024, 4 * 1024 * 1024);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 16 * 1024 * 1024, 4 * 1024 * 1024, 4 * 1024 * 1024);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    /** A few example apps with launcher activities, of different categories; the first two are on the first start's home list. */
    public static void installExampleApps() throws Exception {
        installApp("com.android.dialer", "Phone", "com.android.dialer.DialtactsActivity", ApplicationInfo.CATEGORY_UNDEFINED);
        installApp("com.android.chrome", "Chrome", "com.google.android.apps.chrome.Main", ApplicationInfo.CATEGORY_PRODUCTIVITY);
        installApp("com.example.mail", "Mail", "com.example.mail.Inbox", ApplicationInfo.CATEGORY_PRODUCTIVITY);
        installApp("com.example.camera", "Camera", "com.example.camera.Shoot", ApplicationInfo.CATEGORY_IMAGE);
        installApp("com.example.game", "Zap Game", "com.example.game.Play", ApplicationInfo.CATEGORY_GAME);
        installApp("com.example.music", "Beats", "com.example.music.Player", ApplicationInfo.CATEGORY_AUDIO);
    }

    private static final List<Runnable> backgroundWork = new ArrayList<>();

    /**
     * Lets the next given milliseconds pass on the main looper, in steps of 100 ms; AsyncTask work (the package
     * scan, downloads) queued meanwhile runs at each step, after the main thread's current work as on a device.
     */
    public static void idle(long millis) {
        ShadowPausedAsyncTask.overrideExecutor(backgroundWork::add);
        for (long passed = 0; passed <= millis; passed += 100) {
            while (!backgroundWork.isEmpty()) {
                backgroundWork.remove(0).run();
                shadowOf(Looper.getMainLooper()).idle();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The activity's fragment of the given type, looked for in nested fragments too (the pages' children). */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            T found = type.isInstance(f) ? type.cast(f) : find(f.getChildFragmentManager(), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The last activity the given one started since this was last asked, or null. */
    public static Intent lastStarted(Activity activity) {
        Intent last = shadowOf(activity).getNextStartedActivity();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the host hands started intents back newest first: drop the older ones
        }
        return last;
    }

    /** Sends one touch event (MotionEvent action, screen position) to the view as the window would. */
    public static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Runs the main looper's work while real time passes (network answers arrive on other threads) until the
     * condition holds, at most 10 s; returns whether it held. The looper's clock passes too, so delayed work runs.
     */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return condition.getAsBoolean();
    }

    /** The next activity the app asked to start, from any of its contexts; null when none is left. */
    public static Intent nextStartedActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Forgets the activities started so far (e.g. by the launcher's start). */
    public static void forgetStartedActivities() {
        while (nextStartedActivity() != null) {
            // drops one
        }
    }

    /** LocalBroadcastManager keeps its instance, with the receivers of earlier tests' pages, in a static. */
    private static void forgetLocalReceivers() {
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** How many receivers LocalBroadcastManager holds for the action. */
    public static int localReceivers(String action) {
        try {
            Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
            actions.setAccessible(true);
            List<?> records = ((java.util.Map<String, List<?>>) actions.get(LocalBroadcastManager.getInstance(app()))).get(action);
            return records == null ? 0 : records.size();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts MainActivity as the home intent does and lets its first scan and delayed work finish. */
    public static ActivityController<MainActivity> startLauncher() {
        ShadowPausedAsyncTask.overrideExecutor(backgroundWork::add);
        forgetLocalReceivers();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(8000);
        return controller;
    }

    /** The drawer's app labels, in the order shown. */
    public static List<String> drawerLabels() {
        List<String> labels = new ArrayList<>();
        for (PInfo info : AllAppsFragment.allAppsList) {
            labels.add(info.getAppname());
        }
        return labels;
    }

    /** Opens the drawer's menu (its left button) and picks the row showing text. */
    public static void drawerMenu(String text) {
        HomeFragment.app_drawer_left.performClick();
        idle(200);
        rowWithText(MyPopUpWindow.popupWindowApp.getContentView(), text).performClick();
    }

    /** Lets a view's settling scroll (the sliding drawer) run for a second, as a device's frames would. */
    public static void settle(View view) {
        for (int frame = 0; frame < 60; frame++) {
            view.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** The first view under root that directly holds a TextView showing text (a drawer cell, a popup row). */
    public static View rowWithText(View root, String text) {
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                    return group;
                }
                View found = rowWithText(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
