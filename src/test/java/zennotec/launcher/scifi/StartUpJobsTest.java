/*
 * Robolectric tests of the launcher's startup path: the splash intro and first-run flags, seeding
 * and pruning the home list, the other-default-home banner, paging and the page transform, package
 * add and remove broadcasts, cleanup on destroy and the update check. Most tests install the
 * example apps and start activities through LauncherTestSupport. They read results from the
 * "Mypref" preferences, from arrays kept by ArrayHelper and from static fields of the fragments
 * and activity.
 */
package zennotec.launcher.scifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.tasks.Task;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import zennotec.launcher.scifi.transformers.DepthTransformation;
import zennotec.launcher.scifi.utils.ArrayHelper;
import zennotec.launcher.scifi.utils.CategoryFragment;

/** Jobs 1-5: first start, default home, pages, keeping the app list current, the update check. */
@RunWith(RobolectricTestRunner.class)
public class StartUpJobsTest {

    /**
     * Home entries use the "package//activity" form; these two are the apps a first start puts on
     * the home screen.
     */
    private static final String DIALER = "com.android.dialer//com.android.dialer.DialtactsActivity";
    private static final String CHROME = "com.android.chrome//com.google.android.apps.chrome.Main";

    @Test
    public void firstStartPlaysIntroSeedsHomeAndGuides() throws Exception {
        LauncherTestSupport.installExampleApps();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Lets the intro begin; its end is then signalled by calling the VideoView's completion
        // listener by hand.
        LauncherTestSupport.idle(1600);
        VideoView video = splash.findViewById(R.id.videoView);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        LauncherTestSupport.idle(600);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        MainActivity main = LauncherTestSupport.startLauncher().get();
        SharedPreferences prefs = main.getSharedPreferences("Mypref", 0);
        // First start marks FIRST_TIME_LAUNCHER "done", which makes later splashes skip the intro.
        assertEquals("done", prefs.getString(Constants.FIRST_TIME_LAUNCHER, ""));
        assertEquals(Arrays.asList(DIALER, CHROME), new ArrayHelper(main).getArray("home_array"));

        HomeFragment.easyGifView.performClick();
        LauncherTestSupport.idle(500);
        // Waits out the sliding panel's animation before its state is read.
        LauncherTestSupport.settle(HomeFragment.sliding_layout);
        // Tapping the gif removes it from the layout and expands the panel.
        assertNull(HomeFragment.easyGifView.getParent());
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, HomeFragment.sliding_layout.getPanelState());

        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // The guide is added last, so it is the decor's top child.
        View guide = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(guide instanceof GuideView);
        // An up event alone dismisses the guide and sets app_intro_done.
        LauncherTestSupport.touch(guide, MotionEvent.ACTION_UP, 1, 1);
        assertTrue(prefs.getBoolean("app_intro_done", false));
    }

    @Test
    public void laterStartSkipsIntroAndPrunesHomeOfRemovedApps() throws Exception {
        LauncherTestSupport.installExampleApps();
        // commit writes synchronously, so the splash already reads "done".
        LauncherTestSupport.app().getSharedPreferences("Mypref", 0).edit().putString(Constants.FIRST_TIME_LAUNCHER, "done").commit();
        String folder = Constants.FOLDER_TAG + "//Work";
        new ArrayHelper(LauncherTestSupport.app()).saveArray("home_array",
                new java.util.ArrayList<>(Arrays.asList(CHROME, "com.gone.app//com.gone.app.Main", folder)));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With the intro done, the splash finishes at once and hands over to MainActivity.
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        LauncherTestSupport.startLauncher();
        // Only the missing app is removed; the folder entry stays and the order is kept.
        assertEquals(Arrays.asList(CHROME, folder), new ArrayHelper(LauncherTestSupport.app()).getArray("home_array"));
    }

    @Test
    public void drawerBannerSendsUserToClearTheOtherDefaultHome() throws Exception {
        LauncherTestSupport.installExampleApps();
        LauncherTestSupport.installApp("com.other.home", "Other Home", "com.other.home.Home", ApplicationInfo.CATEGORY_UNDEFINED);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(LauncherTestSupport.app().getPackageManager())
                .addIntentFilterForActivity(new ComponentName("com.other.home", "com.other.home.Home"), home);
        MainActivity main = LauncherTestSupport.startLauncher().get();

        assertEquals(View.VISIBLE, AllAppsFragment.set_as_def_text.getVisibility());
        AllAppsFragment.set_as_def_text.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The banner opens that other home's app details page, where the user can clear its
        // default.
        assertEquals(Uri.parse("package:com.other.home"), started.getData());
    }

    @Test
    public void swipeMovesPagesAndSettingsChooseTheSlideAnimation() throws Exception {
        LauncherTestSupport.installExampleApps();
        ActivityController<MainActivity> controller = LauncherTestSupport.startLauncher();
        ViewPager pager = MainActivity.viewPager;
        // The launcher opens on page 2, the home page.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, MainActivity.dots_indicator.getVisibility());

        swipeLeft(pager);
        assertEquals(3, pager.getCurrentItem());
        // The collections page replays its intro: its buttons fade in again.
        assertEquals(0f, CategoryFragment.edit_cat_button.getAlpha(), 0f);
        LauncherTestSupport.idle(1000);
        assertEquals(1f, CategoryFragment.edit_cat_button.getAlpha(), 0f);

        // Slide animation 9 should give DepthTransformation; the flag and the pause and resume
        // make the activity apply it again.
        Constants.setPageSlideAnimation(controller.get(), 9);
        MainActivity.checkViewPagerTransform = true;
        controller.pause().resume();
        LauncherTestSupport.idle(1000);
        // ViewPager has no getter for its transformer, so the private field is read through
        // reflection.
        Field transformer = ViewPager.class.getDeclaredField("mPageTransformer");
        transformer.setAccessible(true);
        assertTrue(transformer.get(pager) instanceof DepthTransformation);
    }

    @Test
    public void installedAndRemovedAppsFollowThePackageBroadcasts() throws Exception {
        LauncherTestSupport.installExampleApps();
        LauncherTestSupport.startLauncher();

        LauncherTestSupport.installApp("com.example.notes", "Notes", "com.example.notes.Main", ApplicationInfo.CATEGORY_PRODUCTIVITY);
        LauncherTestSupport.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        LauncherTestSupport.idle(2000);
        // The new app appears in the drawer under its package name, the label the host reports.
        assertTrue(LauncherTestSupport.drawerLabels().contains("com.example.notes"));

        LauncherTestSupport.uninstallApp("com.android.chrome");
        LauncherTestSupport.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.android.chrome")));
        LauncherTestSupport.idle(2000);
        assertFalse(LauncherTestSupport.drawerLabels().contains("com.android.chrome"));
        // Removing chrome also drops it from the home list, leaving only the dialer.
        assertEquals(Arrays.asList(DIALER), new ArrayHelper(LauncherTestSupport.app()).getArray("home_array"));
    }

    @Test
    public void closedLauncherLeavesNoReceiverOrTorchCallbackBehind() throws Exception {
        ActivityController<MainActivity> launcher = LauncherTestSupport.startLauncher();
        MainActivity main = launcher.get();
        HomeFragment home = LauncherTestSupport.fragment(main, HomeFragment.class);
        CameraManager cameras = (CameraManager) main.getSystemService(Context.CAMERA_SERVICE);
        // The camera is added after start; the torch is switched on only after destroy.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        launcher.pause().stop().destroy();

        assertFalse(shadowOf(LauncherTestSupport.app()).getReceiversForIntent(new Intent("android.net.conn.CONNECTIVITY_CHANGE")).contains(main.networkCheckReceiver));
        assertEquals(0, LauncherTestSupport.localReceivers("LOAD_ALL_APPS_PAGE"));
        assertEquals(0, LauncherTestSupport.localReceivers("LOAD_WIDGET_PAGE"));
        cameras.setTorchMode("0", true);
        // The torch state stays false, so the torch callback no longer receives updates.
        assertFalse(home.currentTorchState);
    }

    @Test
    public void updateCheckFindsNoPlayStoreAndTheLauncherGoesOn() throws Exception {
        LauncherTestSupport.installExampleApps();
        MainActivity main = LauncherTestSupport.startLauncher().get();
        // The host has no Play Store, so the check completes without success.
        Task<AppUpdateInfo> check = main.mAppUpdateManager.getAppUpdateInfo();
        LauncherTestSupport.idle(500);
        assertTrue(check.isComplete());
        assertFalse(check.isSuccessful());
        assertNull(shadowOf(main).getNextStartedActivity());
        // The failure starts no activity, and all six example apps stay listed.
        assertEquals(6, AllAppsFragment.allAppsList.size());
    }

    private static void swipeLeft(View view) {
        // One down time is shared by every event, so they form a single gesture.
        long down = SystemClock.uptimeMillis();
        int y = view.getHeight() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, view.getWidth() * 0.9f, y, 0));
        long t = down;
        // The finger goes down at 90% of the width, then moves in 10% steps starting at 80%, 10 ms
        // apart. On a width of 1000 that is moves at about 800, 700 and on down to 200, then an up
        // at 100.
        for (float x = view.getWidth() * 0.8f; x > view.getWidth() * 0.1f; x -= view.getWidth() * 0.1f) {
            t += 10;
            view.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, t + 10, MotionEvent.ACTION_UP, view.getWidth() * 0.1f, y, 0));
    }
}
