/*
 * Drives the launcher's app drawer through Robolectric as a user would: opening it from home and
 * tapping an app, filtering with category chips, switching between install-date and alphabetic
 * order, and toggling grid and list layouts. Each test installs the example apps through
 * LauncherTestSupport before starting the launcher, so the drawer, chips and orders are built from
 * what the package manager reports. Results are read from static views the fragments expose
 * (AllAppsFragment.recyclerView and hori_flow, HomeFragment.sliding_layout) and from the
 * preferences in Constants.
 */
package zennotec.launcher.scifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 6-9: opening the drawer and launching, category chips, sorting, grid or list. */
@RunWith(RobolectricTestRunner.class)
public class AppDrawerJobsTest {

    // The drawer shows what LauncherApps reports as the label; on this host that is the package name.
    private static final List<String> NEWEST_FIRST = Arrays.asList("com.example.music", "com.example.camera",
            "com.android.dialer", "com.example.mail", "com.android.chrome", "com.example.game");
    /**
     * Plain string order of the labels: "com.android.*" comes before "com.example.*" because 'a'
     * sorts before 'e', and within each group the next segment decides, so chrome precedes dialer.
     */
    private static final List<String> ALPHABETIC = Arrays.asList("com.android.chrome", "com.android.dialer",
            "com.example.camera", "com.example.game", "com.example.mail", "com.example.music");

    @Test
    public void drawerOpensFromHomeAndATapLaunchesTheApp() throws Exception {
        LauncherTestSupport.installExampleApps();
        MainActivity main = LauncherTestSupport.startLauncher().get();
        // Clicking bottom_lay in the activity's third fragment opens the drawer; settle waits for
        // the sliding panel's animation so the state read next is the final one.
        main.fragmentsList.get(2).requireView().findViewById(R.id.bottom_lay).performClick();
        LauncherTestSupport.idle(300);
        LauncherTestSupport.settle(HomeFragment.sliding_layout);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, HomeFragment.sliding_layout.getPanelState());
        // This launcher is the default home here, so the drawer shows no "set as default" banner.
        assertEquals(View.GONE, AllAppsFragment.set_as_def_text.getVisibility());

        // The row is found by its label and tapped as a raw down/up touch pair at (1, 1), and the
        // started intent must name the mail app's Inbox activity.
        View cell = LauncherTestSupport.rowWithText(AllAppsFragment.recyclerView, "com.example.mail");
        LauncherTestSupport.touch(cell, MotionEvent.ACTION_DOWN, 1, 1);
        LauncherTestSupport.touch(cell, MotionEvent.ACTION_UP, 1, 1);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Inbox"), started.getComponent());
    }

    @Test
    public void categoryChipsFollowInstalledCategoriesAndFilterTheDrawer() throws Exception {
        LauncherTestSupport.installExampleApps();
        LauncherTestSupport.startLauncher();
        // The dialer has no category, so it gets no chip.
        assertEquals(new HashSet<>(Arrays.asList("All", "Games", "Audio", "Images", "Productivity")), new HashSet<>(chipTexts()));

        // Games keeps only the game; pressing All afterwards must restore the full list in
        // alphabetic order, the order used unless install-date order was chosen.
        chip("Games").performClick();
        assertEquals(Arrays.asList("com.example.game"), LauncherTestSupport.drawerLabels());
        chip("All").performClick();
        assertEquals(ALPHABETIC, LauncherTestSupport.drawerLabels());
    }

    @Test
    public void drawerMenuSortsByInstallDateThenAlphabetically() throws Exception {
        installAppsOfDifferentAges();
        LauncherTestSupport.startLauncher();

        // Choosing the install-date row stores false in the alpha-or-date preference, and the
        // labels then follow firstInstallTime from newest to oldest.
        sortFromMenu("Last installed first");
        assertFalse(Constants.isAlphaOrDate(LauncherTestSupport.app()));
        assertEquals(NEWEST_FIRST, LauncherTestSupport.drawerLabels());
        sortFromMenu("Alphabetic order");
        assertEquals(ALPHABETIC, LauncherTestSupport.drawerLabels());
    }

    @Test
    public void rescanKeepsTheChosenInstallDateOrder() throws Exception {
        installAppsOfDifferentAges();
        // The order is stored before the launcher starts, so the scan at start must already apply
        // it without any menu use.
        Constants.setAlphaOrDate(LauncherTestSupport.app(), false);
        LauncherTestSupport.startLauncher();
        assertEquals(NEWEST_FIRST, LauncherTestSupport.drawerLabels());
    }

    @Test
    public void drawerSwitchesBetweenGridAndList() throws Exception {
        LauncherTestSupport.installExampleApps();
        LauncherTestSupport.startLauncher();
        assertTrue(AllAppsFragment.recyclerView.getLayoutManager() instanceof GridLayoutManager);

        // Each click of the icon flips both the stored grid preference and the recycler's layout
        // manager; the second click returns to grid.
        HomeFragment.app_drawer_right_icon.performClick();
        LauncherTestSupport.idle(300);
        assertFalse(Constants.isGridMode(LauncherTestSupport.app()));
        assertFalse(AllAppsFragment.recyclerView.getLayoutManager() instanceof GridLayoutManager);

        HomeFragment.app_drawer_right_icon.performClick();
        LauncherTestSupport.idle(300);
        assertTrue(Constants.isGridMode(LauncherTestSupport.app()));
        assertTrue(AllAppsFragment.recyclerView.getLayoutManager() instanceof GridLayoutManager);
    }

    /**
     * Gives each example package a distinct first-install time, stepping down 1000 per place in
     * NEWEST_FIRST: music gets 1,000,000, camera 999,000, and the game at index 5 gets 995,000, so
     * sorting newest first reproduces that list.
     */
    private static void installAppsOfDifferentAges() throws Exception {
        LauncherTestSupport.installExampleApps();
        for (int age = 0; age < NEWEST_FIRST.size(); age++) {
            shadowOf(LauncherTestSupport.app().getPackageManager()).getInternalMutablePackageInfo(NEWEST_FIRST.get(age))
                    .firstInstallTime = 1_000_000L - age * 1000L;
        }
    }

    /**
     * Picks a row from the drawer's menu, then idles 700 so the re-sort has run before the caller
     * reads the labels.
     */
    private static void sortFromMenu(String row) {
        LauncherTestSupport.drawerMenu(row);
        LauncherTestSupport.idle(700);
    }

    /**
     * Reads the chip labels in the order hori_flow holds its children; each child is cast to
     * TextView.
     */
    private static List<String> chipTexts() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < AllAppsFragment.hori_flow.getChildCount(); i++) {
            texts.add(((TextView) AllAppsFragment.hori_flow.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /**
     * An unknown label gives indexOf -1, and getChildAt returns null for it, so the caller's click
     * then fails with a NullPointerException.
     */
    private static View chip(String text) {
        return AllAppsFragment.hori_flow.getChildAt(chipTexts().indexOf(text));
    }
}
