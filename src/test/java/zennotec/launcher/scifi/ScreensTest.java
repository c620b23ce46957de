/*
 * Opens each reachable screen the way the running launcher reaches it, asserts that its key views
 * are laid out and shown, and writes a PNG of each through shot. Native graphics mode makes
 * drawing produce real pixels, and the qualifiers fix a 360 by 640 dp screen at xhdpi, 720 by 1280
 * pixels. Every test starts with startLauncher, usually passes the controller to launcher to clear
 * the first start's dialogs and guide overlays, then clicks views with idle calls between steps so
 * posted and delayed work runs. filled, page and assertShown are the checks the tests share.
 */
package zennotec.launcher.scifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import github.chenupt.dragtoplayout.DragTopLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import localserver.LocalServer;
import smartdevelop.ir.eram.showcaseviewlib.GuideView;

import zennotec.launcher.scifi.neowidgets.HomeInfoWidget;
import zennotec.launcher.scifi.neowidgets.JokesFragment;
import zennotec.launcher.scifi.neowidgets.TimeWeatherWidget;
import zennotec.launcher.scifi.utils.AnalogClockWidget;
import zennotec.launcher.scifi.utils.CategoryFragment;
import zennotec.launcher.scifi.utils.CircleWidget;
import zennotec.launcher.scifi.utils.DialerFragment;
import zennotec.launcher.scifi.utils.EditIconActivity;
import zennotec.launcher.scifi.utils.HomeFragment2;
import zennotec.launcher.scifi.utils.MyPopUpWindow;
import zennotec.launcher.scifi.utils.QuickAppsFragment;
import zennotec.launcher.scifi.utils.ShowAllIcons;
import zennotec.launcher.search.GlobalSearch;
import zennotec.launcher.settings.SettingsPage;

/** Every screen opens from the launcher's start as the program reaches it; a PNG of each goes to target/screenshots. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreensTest {

    /** The device: the example apps, its battery, storage and memory, the contacts and call permissions; the stand-in server. */
    @Before
    public void device() throws Exception {
        // Runs before every test, as do the installs and device reports below.
        LocalServer.startOnce();
        LauncherTestSupport.installExampleApps();
        LauncherTestSupport.reportDeviceState();
        // Granted up front so screens that check these permissions go on without a permission
        // request.
        shadowOf(LauncherTestSupport.app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
    }

    /** The launcher started as HOME, with the first start's dialogs (utilities guide, upsell) backed out of and its settings bubble tapped away. */
    static MainActivity launcher(ActivityController<MainActivity> controller) {
        MainActivity activity = controller.get();
        // Cancels every dialog shown so far, not only the latest one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.cancel();
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Walks the decor's children from last to first, so removing an overlay on touch does not
        // shift the indices still to visit.
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (decor.getChildAt(i) instanceof GuideView) {
                LauncherTestSupport.touch(decor.getChildAt(i), MotionEvent.ACTION_UP, 10, 10);
            }
        }
        LauncherTestSupport.idle(300);
        return activity;
    }

    @Test
    public void homePageOpensItsDrawerSearchDialogsAndAppsGrid() throws Exception {
        ActivityController<MainActivity> controller = LauncherTestSupport.startLauncher();
        // Taken before launcher() cancels the dialogs, so the first start's latest dialog is drawn
        // over the home page.
        shot("home_first_start", controller.get(), ShadowDialog.getLatestDialog().getWindow().getDecorView());
        MainActivity activity = launcher(controller);
        // Pager position 2 holds the home page; the next line checks the pager starts there.
        HomeFragment home = (HomeFragment) page(activity, 2);
        assertEquals(2, MainActivity.viewPager.getCurrentItem());
        assertShown(HomeFragment.maha_main_home, HomeFragment.battery_text, HomeFragment.tempText, home.finger_print_lay,
                HomeFragment.sliding_layout, HomeFragment.dock_container_home);
        shot("home", activity);

        home.click_all_apps.performClick();
        LauncherTestSupport.idle(300);
        // Runs the panel's settling scroll for a second so it reaches its final state before the
        // check.
        LauncherTestSupport.settle(HomeFragment.sliding_layout);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, HomeFragment.sliding_layout.getPanelState());
        // At least six because the six example apps are installed; others may also be listed.
        assertTrue(AllAppsFragment.recyclerView.getAdapter().getItemCount() >= 6);
        assertShown(AllAppsFragment.recyclerView.getChildAt(0));
        shot("home_drawer", activity);

        // A press with no ACTION_UP; after 700 ms of idling the long-press popup must be showing.
        LauncherTestSupport.touch(AllAppsFragment.recyclerView.getChildAt(0).findViewById(R.id.mainlay), MotionEvent.ACTION_DOWN, 100, 300);
        LauncherTestSupport.idle(700);
        assertTrue(MyPopUpWindow.popupWindowApp.isShowing());
        shot("home_drawer_popup", activity, MyPopUpWindow.popupWindowApp.getContentView().getRootView());
        LauncherTestSupport.rowWithText(MyPopUpWindow.popupWindowApp.getContentView(), activity.getString(R.string.edit_app_icon)).performClick();
        // The edit-icon row only records a started intent; the screen is then built from it.
        Intent editIcon = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditIconActivity.class.getName(), editIcon.getComponent().getClassName());
        Activity editIconActivity = Robolectric.buildActivity(EditIconActivity.class, editIcon).setup().get();
        assertShown(editIconActivity.findViewById(R.id.edit_icon_image), editIconActivity.findViewById(R.id.edit_icon_reset));
        shot("edit_icon", editIconActivity);

        activity.onBackPressed();
        // Two back presses are needed before the drawer panel is collapsed again.
        activity.onBackPressed();
        LauncherTestSupport.settle(HomeFragment.sliding_layout);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, HomeFragment.sliding_layout.getPanelState());

        home.app_drawer_search_box.performClick();
        LauncherTestSupport.idle(1000);
        shot("home_search", activity);
        assertEquals(DragTopLayout.PanelState.EXPANDED, HomeFragment.dragtoplay.getState());
        assertShown(GlobalSearch.search_edit);
        HomeFragment.dragtoplay.closeTopView(false);
        LauncherTestSupport.idle(500);

        HomeFragment.temp_back_image.performClick();
        LauncherTestSupport.idle(500);
        assertTrue(HomeFragment.weatheDialog.isShowing());
        shot("home_weather_dialog", activity, HomeFragment.weatheDialog.getWindow().getDecorView());
        HomeFragment.weatheDialog.dismiss();

        ((ViewGroup) HomeFragment.dock_container_home.findViewById(R.id.dock_container)).getChildAt(0).performLongClick();
        LauncherTestSupport.idle(500);
        Dialog dock = ShadowDialog.getLatestDialog();
        assertShown(dock.findViewById(R.id.textView15), dock.findViewById(R.id.textView16));
        shot("home_dock_dialog", activity, dock.getWindow().getDecorView());
        dock.dismiss();

        home.finger_print_lay.performClick();
        // Two seconds let the switch to the apps page finish; homeGaya must then be true.
        LauncherTestSupport.idle(2000);
        assertTrue(HomeFragment.homeGaya);
        assertShown(HomeFragment2.apps_icon_container, HomeFragment2.box1, HomeFragment2.box2, HomeFragment2.box3,
                HomeFragment2.box4, HomeFragment2.search_box, HomeFragment2.other_widgets);
        shot("home_apps", activity);
    }

    @Test
    public void homeWidgetsShowAsChosen() throws Exception {
        // Set before the start so the home page shows its apps page, which holds the widget slot.
        Constants.setHomeAppsShowing(LauncherTestSupport.app(), true);
        MainActivity activity = launcher(LauncherTestSupport.startLauncher());
        Fragment home2 = LauncherTestSupport.fragment(activity, HomeFragment2.class);
        Class<?>[] widgets = {TimeWeatherWidget.class, HomeInfoWidget.class, JokesFragment.class, AnalogClockWidget.class, CircleWidget.class};
        for (int i = 0; i < widgets.length; i++) {
            // Widget index i must put widgets[i] in the slot after the broadcast; for example
            // index 2 gives JokesFragment.
            Constants.setHomeWidget(activity, i);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("apply_theme_widget"));
            LauncherTestSupport.idle(1500);
            Fragment widget = home2.getChildFragmentManager().findFragmentById(R.id.other_widgets);
            assertEquals(widgets[i], widget.getClass());
            assertShown(widget.getView());
            shot("home_widget_" + widgets[i].getSimpleName(), activity);
        }
    }

    @Test
    public void otherPagesAndUtilitiesOpen() throws Exception {
        MainActivity activity = launcher(LauncherTestSupport.startLauncher());
        // Names are indexed by pager position; position 2, home, is skipped since other tests
        // cover it.
        String[] names = {"news", "widgets", "home", "collections", "utilities"};
        for (int i : new int[]{0, 1, 3, 4}) {
            MainActivity.viewPager.setCurrentItem(i, false);
            LauncherTestSupport.idle(1000);
            assertShown(page(activity, i).getView());
            if (i == 0) {
                View news = page(activity, 0).getView().findViewById(R.id.recyclerView);
                // The news list fills from network answers on other threads, so it is polled for
                // up to 10 s rather than idled a fixed time.
                assertTrue(LauncherTestSupport.idleUntil(() -> filled(news)));
            }
            shot("page_" + names[i], activity);
        }
        assertShown(CategoryFragment.center_item, WidgetPage.center_item);

        List<Class<? extends Fragment>> tabs = Arrays.asList(NeoNotes.class, DialerFragment.class, QuickAppsFragment.class, CalendarFragment.class);
        // Tab button tabIds[i] opens fragment tabs.get(i).
        int[] tabIds = {R.id.util_1, R.id.util_2, R.id.util_3, R.id.util_4};
        for (int i = 0; i < tabs.size(); i++) {
            activity.findViewById(tabIds[i]).performClick();
            LauncherTestSupport.idle(1000);
            assertShown(LauncherTestSupport.fragment(activity, tabs.get(i)).getView());
            shot("utilities_" + tabs.get(i).getSimpleName(), activity);
        }
        // Returns to the notes tab, since the loop above left the last tab open.
        activity.findViewById(R.id.util_1).performClick();
        LauncherTestSupport.idle(1000);
        LauncherTestSupport.fragment(activity, NeoNotes.class).getView().findViewById(R.id.createnew).performClick();
        LauncherTestSupport.idle(500);
        Dialog addNote = ShadowDialog.getLatestDialog();
        assertShown(addNote.findViewById(R.id.tittle), addNote.findViewById(R.id.description), addNote.findViewById(R.id.submit_tittle));
        shot("utilities_notes_add", activity, addNote.getWindow().getDecorView());
    }

    @Test
    public void settingsOpensEditModeAndItsScreens() throws Exception {
        ActivityController<MainActivity> launcher = LauncherTestSupport.startLauncher();
        MainActivity activity = launcher(launcher);
        HomeFragment.settings_icon_top.performClick();
        Intent settingsIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsPage.class.getName(), settingsIntent.getComponent().getClassName());
        SettingsPage settings = Robolectric.buildActivity(SettingsPage.class, settingsIntent).setup().get();
        shot("settings", settings);

        // A hidden app and a locked app are stored first so both lists have entries to show.
        Constants.addAppTohiddenList(activity, "com.example.game//com.example.game.Play");
        Constants.addToLockList(activity, "com.example.mail");
        KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        // A secure keyguard makes the locked-apps screen ask for the device credential, answered
        // below.
        shadowOf(keyguard).setIsDeviceSecure(true);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        String[] rows = {"Hidden apps", "Locked apps", "Wallpapers", "Live wallpapers", "Online themes", "Premium"};
        // Row rows[i] is checked by view content[i]; for example "Hidden apps" needs its flow
        // layout to hold at least one child.
        int[] content = {R.id.flow_lay, R.id.flow_lay, R.id.recyler_view, R.id.recyler_view, R.id.imageView9, R.id.pr_bar};
        for (int i = 0; i < rows.length; i++) {
            HomeJobsTestBase.settingsRow(settings, rows[i]).performClick();
            Intent started = shadowOf(settings).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(type, started).setup().get();
            ShadowActivity.IntentForResult credential = shadowOf(screen).getNextStartedActivityForResult();
            // Only a screen that asked for a result gets RESULT_OK back; the others return null
            // and are left as they are.
            if (credential != null) {
                shadowOf(screen).receiveResult(credential.intent, Activity.RESULT_OK, null);
            }
            View shown = screen.findViewById(content[i]);
            assertTrue(rows[i], LauncherTestSupport.idleUntil(() -> filled(shown)));
            shot("activity_" + type.getSimpleName(), screen);
        }

        Activity icons = Robolectric.buildActivity(ShowAllIcons.class,
                new Intent(activity, ShowAllIcons.class).putExtra("pack", "com.example.iconpack")).setup().get();
        LauncherTestSupport.idle(500);
        assertShown(icons.findViewById(R.id.headerText));
        shot("activity_ShowAllIcons", icons);

        HomeJobsTestBase.settingsRow(settings, "Edit style").performClick();
        // The edit-style row finishes settings; pausing and resuming the launcher then lets it
        // show edit mode.
        assertTrue(settings.isFinishing());
        launcher.pause().resume();
        LauncherTestSupport.idle(1000);
        assertShown(MainActivity.edit_mode, MainActivity.editBox);
        int[] tabs = {R.id.edit_lay_1, R.id.edit_lay_2, R.id.edit_lay_3, R.id.edit_lay_4, R.id.edit_lay_5, R.id.edit_lay_6};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            LauncherTestSupport.idle(500);
            // Each edit tab must put a child view into the edit box.
            assertShown(((ViewGroup) MainActivity.editBox).getChildAt(0));
            shot("edit_mode_" + (i + 1), activity);
        }
        // The flag is static, so it is cleared to keep a later test's launcher out of edit mode.
        Constants.PRE_SET_EDIT = false;
    }

    @Test
    public void splashShowsItsIntroOnFirstStart() throws Exception {
        // Built with no extras, as a first start has none.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertShown(splash.findViewById(R.id.videoView));
        shot("splash", splash);
    }

    static boolean filled(View view) {
        // A ViewGroup counts as filled once it has a child, an ImageView once it has a drawable,
        // and any other view as soon as it is shown.
        return view.isShown() && (view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() > 0
                : !(view instanceof ImageView) || ((ImageView) view).getDrawable() != null);
    }

    static Fragment page(MainActivity activity, int index) {
        // The list's index matches the pager position, so 2 gives the home page.
        return activity.fragmentsList.get(index);
    }

    static void assertShown(View... views) {
        for (View view : views) {
            assertNotNull(view);
            // A view that is shown but not yet laid out has zero width or height and fails here;
            // the message includes the view's text form.
            assertTrue(view + " shown", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        }
    }

    /** Draws the activity's window, then each other window (dialog, popup) where the window manager puts it, into target/screenshots/name.png. */
    static void shot(String name, Activity activity, View... windows) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Sized to the laid-out decor, 720 by 1280 pixels under this class's qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (View window : windows) {
            // A translucent black layer goes down before each extra window, dimming what lies
            // below as a dialog's background dim would.
            canvas.drawColor(Color.argb(100, 0, 0, 0));
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            int x = params.x;
            int y = params.y;
            // Centred windows get half the leftover space added; with a 720-pixel root and a
            // 600-pixel window, x grows by 60; other gravities keep x and y as offsets from the
            // top left.
            if ((params.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
                x += (root.getWidth() - window.getWidth()) / 2;
            }
            if ((params.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
                y += (root.getHeight() - window.getHeight()) / 2;
            }
            // Save and restore keep one window's translation from adding onto the next one's.
            canvas.save();
            canvas.translate(x, y);
            window.draw(canvas);
            canvas.restore();
        }
        // Relative to the working directory the tests run in.
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // compress returns false when encoding fails, which fails the test.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
    }
}
