/*
 * Robolectric tests for the launcher's widget page: adding a widget from the picker, moving and
 * resizing it through the long-press overlay, removing it, the swipe that turns pages, the
 * two-widget limit for non-buyers, and the bind-permission request. Before each test, one clock
 * provider is registered with the shadow AppWidgetManager that MyApplication holds, so the picker
 * lists exactly one row. Placed widgets are saved as strings in an ArrayHelper array keyed by
 * WidgetPage.homeName. Each string starts with TAG_WIDGET//id, and position and size parts are
 * appended after moves. placed seeds that array before the launcher starts.
 */
package zennotec.launcher.scifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zennotec.launcher.scifi.LauncherTestSupport.fragment;
import static zennotec.launcher.scifi.LauncherTestSupport.idle;
import static zennotec.launcher.scifi.LauncherTestSupport.touch;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zennotec.launcher.scifi.utils.ArrayHelper;
import zennotec.launcher.scifi.utils.MyApplication;
import zennotec.launcher.scifi.utils.WidgetView;

/** Jobs 35-36: adding an AppWidget on the widget page, then moving, resizing and removing it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetPageJobsTest {

    /**
     * The one provider every test works with.
     */
    private AppWidgetProviderInfo clock;

    @Before
    public void clockWidgetInstalled() throws Exception {
        // The static long-click flag is cleared so a long press left by another test cannot carry
        // over.
        Constants.WIDGET_LONG_CLICK = false;
        // The package must be installed first, or getApplicationInfo below throws
        // NameNotFoundException.
        LauncherTestSupport.installApp("com.example.clock", "Clock", "com.example.clock.Main", ApplicationInfo.CATEGORY_UNDEFINED);
        clock = new AppWidgetProviderInfo();
        clock.provider = new ComponentName("com.example.clock", "com.example.clock.ClockWidget");
        clock.providerInfo = new ActivityInfo();
        clock.providerInfo.packageName = "com.example.clock";
        clock.providerInfo.name = clock.provider.getClassName();
        clock.providerInfo.nonLocalizedLabel = "Clock";
        clock.providerInfo.applicationInfo = LauncherTestSupport.app().getPackageManager().getApplicationInfo("com.example.clock", 0);
        // Registering the provider makes it the only entry in the page's widget picker.
        shadowOf(MyApplication.mAppWidgetManager).addInstalledProvider(clock);
    }

    /** Widgets the user placed earlier: bound ids stored in the page's list. */
    private ArrayList<String> placed(int count) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each id is allocated from the app's widget host and bound to the clock provider. The
            // page can then inflate it without asking the user.
            int id = MyApplication.mAppWidgetHost.allocateAppWidgetId();
            shadowOf(MyApplication.mAppWidgetManager).bindAppWidgetId(id, clock.provider);
            list.add(Constants.TAG_WIDGET + "//" + id);
        }
        // Saved before the launcher starts, because the page reads this list when it builds its
        // widgets.
        new ArrayHelper(LauncherTestSupport.app()).saveArray(WidgetPage.homeName, list);
        return list;
    }

    private static ArrayList<String> stored() {
        return new ArrayHelper(LauncherTestSupport.app()).getArray(WidgetPage.homeName);
    }

    /** The widget picker if the + button opened one. */
    private static LinearLayout clickPlus() {
        // The + button is a static view on WidgetPage.
        WidgetPage.create_collection.performClick();
        idle(500);
        // Only a dialog that is showing and holds main_container counts as the picker; null means
        // no picker opened.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.main_container) != null) return dialog.findViewById(R.id.main_container);
        }
        return null;
    }

    private static ViewGroup widgetLayer(MainActivity activity) {
        // Each child of this layer is a container whose first child is the WidgetView.
        return fragment(activity, WidgetPage.class).getView().findViewById(R.id.home_widget_lay);
    }

    @Test
    public void plusButtonPickerBindsTheChosenWidgetStoresItAndShowsIt() {
        // With binding allowed, choosing a row binds at once and no permission screen is needed.
        shadowOf(MyApplication.mAppWidgetManager).setAllowedToBindAppWidgets(true);
        MainActivity activity = LauncherTestSupport.startLauncher().get();

        LinearLayout picker = clickPlus();
        assertEquals(1, picker.getChildCount());
        picker.getChildAt(0).performClick();

        assertEquals(1, stored().size());
        // The bound id is the second "//" part of the stored entry.
        int id = Integer.parseInt(stored().get(0).split("//")[1]);
        assertEquals(clock.provider, MyApplication.mAppWidgetManager.getAppWidgetInfo(id).provider);
        WidgetView shown = (WidgetView) ((ViewGroup) widgetLayer(activity).getChildAt(0)).getChildAt(0);
        assertEquals(id, shown.getAppWidgetId());
    }

    @Test
    public void longPressOverlayMovesResizesAndRemovesTheWidget() throws Exception {
        placed(1);
        MainActivity activity = LauncherTestSupport.startLauncher().get();
        ViewGroup container = (ViewGroup) widgetLayer(activity).getChildAt(0);
        WidgetView widget = (WidgetView) container.getChildAt(0);

        long down = SystemClock.uptimeMillis();
        // A press and a release at the same point, 250 ms apart, count as a long press.
        widget.onInterceptTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 20, 0));
        Thread.sleep(250); // the widget times the hold on the wall clock
        widget.onInterceptTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, 20, 0));
        idle(100);
        assertTrue(Constants.WIDGET_LONG_CLICK);

        // REMOVEVIEW2 is the overlay the long press puts over the widget; dragging it moves the
        // container.
        View overlay = Constants.REMOVEVIEW2;
        float x = container.getX();
        // The drag from (50,60) to (30,100) moves the container by -20 and +40. Its x becomes
        // x-20, and the saved y is 40.0, which means the container started at a top of 0.
        touch(overlay, MotionEvent.ACTION_DOWN, 50, 60);
        touch(overlay, MotionEvent.ACTION_MOVE, 30, 100);
        touch(overlay, MotionEvent.ACTION_UP, 30, 100);
        assertEquals(x - 20, container.getX(), 0.01);
        assertTrue(stored().get(0).endsWith("//LOC_X_" + (x - 20) + "//LOC_Y_40.0"));

        // REMOVEVIEW is the resize handle. Dragging it from (10,10) to (40,40) adds 30 to both
        // width and height, and the new size is saved as SIZE parts.
        View handle = Constants.REMOVEVIEW;
        int width = container.getWidth(), height = container.getHeight();
        touch(handle, MotionEvent.ACTION_DOWN, 10, 10);
        touch(handle, MotionEvent.ACTION_MOVE, 40, 40);
        // The idle lets a layout pass apply the new size before the release.
        idle(100);
        touch(handle, MotionEvent.ACTION_UP, 40, 40);
        assertEquals(width + 30, container.getWidth());
        assertTrue(stored().get(0).endsWith("//SIZE_X_" + (width + 30) + "//SIZE_Y_" + (height + 30)));

        ((ViewGroup) overlay).getChildAt(0).performClick();
        assertTrue(stored().isEmpty());
        assertEquals(0, widgetLayer(activity).getChildCount());
    }

    @Test
    public void slowSwipeOverTheWidgetTurnsThePageWithoutTheLongPress() throws Exception {
        placed(1);
        MainActivity activity = LauncherTestSupport.startLauncher().get();
        WidgetView widget = (WidgetView) ((ViewGroup) widgetLayer(activity).getChildAt(0)).getChildAt(0);
        int page = MainActivity.viewPager.getCurrentItem();

        long down = SystemClock.uptimeMillis();
        // A press at x=200 and a release at x=20, held 250 ms, is a 180 px leftward swipe. The
        // page turns forward and no long press is registered.
        widget.onInterceptTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, 20, 0));
        Thread.sleep(250);
        widget.onInterceptTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, 20, 0));
        idle(100);
        assertEquals(page + 1, MainActivity.viewPager.getCurrentItem());
        assertFalse(Constants.WIDGET_LONG_CLICK);
    }

    @Test
    public void pastTwoWidgetsOnlyBuyersGetThePicker() {
        // Two widgets are already placed, which is the limit for users who have not bought the
        // app.
        placed(2);
        MainActivity activity = LauncherTestSupport.startLauncher().get();
        assertEquals(2, widgetLayer(activity).getChildCount());
        assertNull(clickPlus());

        // With the purchase flag set, the same + button opens the picker again.
        Constants.setItemPurchased(activity, true);
        assertEquals(1, clickPlus().getChildCount());
    }

    @Test
    public void refusedBindAsksTheUserAndOnlyAGrantStoresTheWidget() {
        // Binding is not allowed by default here, so choosing a row asks the user for permission.
        MainActivity activity = LauncherTestSupport.startLauncher().get();
        ShadowActivity shadow = shadowOf(activity);
        View row = clickPlus().getChildAt(0);

        row.performClick();
        assertEquals("widget configure", ShadowToast.getTextOfLatestToast());
        // The bind request is started for a result and names the clock provider.
        Intent ask = shadow.getNextStartedActivityForResult().intent;
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, ask.getAction());
        assertEquals(clock.provider, ask.getParcelableExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER));
        // A cancelled result shows the "not given" toast and saves nothing.
        shadow.receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals("not given", ShadowToast.getTextOfLatestToast());
        assertTrue(stored().isEmpty());

        // A second tap sends a new request. Its id is returned with RESULT_OK, and the widget is
        // then saved with no position or size parts.
        row.performClick();
        ask = shadow.getNextStartedActivityForResult().intent;
        int id = ask.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        shadow.receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertEquals(Constants.TAG_WIDGET + "//" + id, stored().get(0));
    }
}
