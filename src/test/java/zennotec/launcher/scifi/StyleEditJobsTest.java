/*
 * Drives MainActivity's style edit mode under Robolectric the way a user reaches it: the home
 * settings icon, then a SettingsPage row, then back to the launcher, whose resume shows the edit
 * panel. Each test opens a tab by clicking one of the edit_lay views, clicks a child of
 * MainActivity.editBox by position, and then checks two things: the value stored through
 * Constants, and what the home page views show. State lives in statics on MainActivity,
 * HomeFragment and Constants, so setUp resets some of them before each test. The helpers must run
 * in order: openEditMode first, then openTab, then the row or editBox lookups.
 */
package zennotec.launcher.scifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.rarepebble.colorpicker.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zennotec.launcher.scifi.utils.HomeFragment2;
import zennotec.launcher.settings.SettingsPage;

/** Jobs 45-51: the six tabs of MainActivity's style edit mode and the look-and-feel settings, from the launcher's start. */
@RunWith(RobolectricTestRunner.class)
public class StyleEditJobsTest {

    /**
     * Both Constants setters and getters take this context, so the tests preset and read back the
     * launcher's preferences through it.
     */
    private final Context app = LauncherTestSupport.app();
    /**
     * Set by openEditMode or by tests that start the launcher themselves; getNextStartedActivity
     * is read from it after clicks that start other screens.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // These statics hold their values between tests, so they are reset here before any
        // launcher starts.
        Constants.PRE_SET_EDIT = false;
        MainActivity.SELECTED_EDIT = 1;
        MainActivity.SHOW_AD_RANDOM = 0;
        // Installed before the launcher starts, so the home grid and app lists are built with
        // these apps in them.
        LauncherTestSupport.installExampleApps();
    }

    /** Home settings icon -> SettingsPage -> "Edit style" -> back on MainActivity, whose resume opens edit mode. */
    private void openEditMode() {
        main = LauncherTestSupport.startLauncher();
        HomeFragment.settings_icon_top.performClick();
        // The settings icon's click starts SettingsPage; its Intent is captured so the page can be
        // built from the same Intent.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // The launcher is paused and stopped while SettingsPage is in front, so that the later
        // restart and resume run the path that opens edit mode.
        main.pause().stop();
        ActivityController<SettingsPage> settings = Robolectric.buildActivity(SettingsPage.class, intent).setup();
        HomeJobsTestBase.settingsRow(settings.get(), "Edit style").performClick();
        // The Edit style row must close SettingsPage itself before control returns to the
        // launcher.
        assertTrue(settings.get().isFinishing());
        settings.pause().stop().destroy();
        main.restart().start().resume();
        // Lets the work posted during resume run before edit_mode's visibility is read.
        LauncherTestSupport.idle(1000);
        assertEquals(View.VISIBLE, MainActivity.edit_mode.getVisibility());
    }

    /** Home settings icon -> SettingsPage -> the row's tap; returns the Intent the row started. */
    static Intent openFromSettings(ActivityController<MainActivity> main, String row) {
        // Unlike openEditMode, this leaves the launcher running and takes the controller as a
        // parameter, returning whatever the tapped row started from SettingsPage.
        HomeFragment.settings_icon_top.performClick();
        ActivityController<SettingsPage> settings = Robolectric.buildActivity(SettingsPage.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        HomeJobsTestBase.settingsRow(settings.get(), row).performClick();
        return shadowOf(settings.get()).getNextStartedActivity();
    }

    private void openTab(View tab) {
        tab.performClick();
        // The tab's click rebuilds editBox; idling lets that finish before tests index its
        // children.
        LauncherTestSupport.idle(200);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private LinearLayout row(int index) {
        // Each row in editBox is a HorizontalScrollView wrapping one LinearLayout; the casts throw
        // if the open tab laid out something else at that index.
        return (LinearLayout) ((HorizontalScrollView) MainActivity.editBox.getChildAt(index)).getChildAt(0);
    }

    /**
     * Colour 1 is checked on city_text and on color1_lay's ColorDrawable, colour 2 on tempText.
     */
    private void assertHomeColours(int color1, int color2) {
        assertEquals(color1, HomeFragment.city_text.getCurrentTextColor());
        assertEquals(color2, HomeFragment.tempText.getCurrentTextColor());
        assertEquals(color1, ((ColorDrawable) MainActivity.color1_lay.getBackground()).getColor());
    }

    @Test
    public void presetStyleColoursTheHomePage() {
        openEditMode();
        openTab(MainActivity.edit_lay_1);
        // The second entry of the preset row; the expected values below are that preset's two text
        // colours and its background colour.
        row(1).getChildAt(1).performClick();
        LauncherTestSupport.idle(500);

        assertHomeColours(Color.parseColor("#F70F40"), Color.parseColor("#06F4FC"));
        // The home background is a GradientDrawable whose first colour comes from the preset.
        assertEquals(Color.parseColor("#01160C"), ((GradientDrawable) MainActivity.maha_main.getBackground()).getColors()[0]);
    }

    @Test
    public void customColourFromThePickerColoursTheHomePageForBuyers() {
        openEditMode();
        // The purchase flag is set before the tab opens, so the picker tap below runs as for a
        // buyer.
        Constants.setItemPurchased(app, true);
        openTab(MainActivity.edit_lay_2);
        ((ViewGroup) MainActivity.editBox.getChildAt(1)).getChildAt(0).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        View content = picker.getWindow().getDecorView();
        // The picker's colour is set directly and the dialog's first Button confirms it; only
        // colour 1 changes, so colour 2 is read back from Constants.
        find(content, ColorPickerView.class).setColor(Color.parseColor("#FF8800"));
        find(content, Button.class).performClick();
        LauncherTestSupport.idle(500);

        assertEquals(Color.parseColor("#FF8800"), Constants.getColor1(app));
        assertHomeColours(Color.parseColor("#FF8800"), Constants.getColor2(app));
    }

    @Test
    public void customColoursAreGatedToTheBillingScreenAndMonochromeBlocksColourEdits() {
        openEditMode();
        // Saved so the monochrome step can prove the preset tap left colour 1 unchanged.
        int before = Constants.getColor1(app);
        openTab(MainActivity.edit_lay_2);
        ((ViewGroup) MainActivity.editBox.getChildAt(1)).getChildAt(1).performClick();
        // Without a purchase this tap opens an AlertDialog, and its positive button starts
        // BillingActivity.
        AlertDialog prime = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prime);
        prime.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LauncherTestSupport.idle(100);
        assertEquals(new ComponentName(app, BillingActivity.class), shadowOf(main.get()).getNextStartedActivity().getComponent());

        // With monochrome on, the preset tap only shows a toast mentioning Monochrome and stores
        // no colour.
        Constants.setMonoChrome(app, true);
        openTab(MainActivity.edit_lay_1);
        row(1).getChildAt(1).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Monochrome"));
        assertEquals(before, Constants.getColor1(app));
    }

    @Test
    public void randomStyleRecoloursTheHomePageAndCountsDown() {
        openEditMode();
        int before = Constants.getColor1(app);
        openTab(MainActivity.edit_lay_3);
        MainActivity.editBox.getChildAt(1).performClick();
        LauncherTestSupport.idle(500);

        // A random style must change both colours, and the home page must show the stored pair.
        assertNotEquals(before, Constants.getColor1(app));
        assertNotEquals(before, Constants.getColor2(app));
        assertHomeColours(Constants.getColor1(app), Constants.getColor2(app));
        // The label after the shuffle button shows the free shuffles left, 9 after one use from
        // the default count.
        assertEquals("9", ((TextView) MainActivity.editBox.getChildAt(2)).getText().toString());
    }

    @Test
    public void randomStylePastItsFreeCountOpensThePrimeDialog() {
        // Presetting RANDOM_STYLE_LEFT to 1 before the launcher starts makes the first shuffle the
        // last free one.
        app.getSharedPreferences("Mypref", Context.MODE_PRIVATE).edit().putInt("RANDOM_STYLE_LEFT", 1).apply();
        openEditMode();
        openTab(MainActivity.edit_lay_3);
        View shuffle = MainActivity.editBox.getChildAt(1);
        shuffle.performClick();
        int afterLastFree = Constants.getColor1(app);
        // With no free shuffles left, the counter label changes to the prime feature string.
        assertEquals(app.getString(R.string.prime_fea), ((TextView) MainActivity.editBox.getChildAt(2)).getText().toString());

        // A shuffle past the free count opens the prime AlertDialog and keeps the colour from the
        // last free shuffle.
        shuffle.performClick();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(afterLastFree, Constants.getColor1(app));
    }

    @Test
    public void backgroundGradientDirectionAndColourPaintTheLauncher() {
        // Starts with the black background off; choosing a gradient switches it back on, as
        // checked below.
        Constants.setBackGroundBlack(app, false);
        openEditMode();
        openTab(MainActivity.edit_lay_4);
        ViewGroup relativeBack = (ViewGroup) MainActivity.editBox.getChildAt(1);
        ((Spinner) relativeBack.getChildAt(1)).setSelection(2);
        LauncherTestSupport.idle(200);
        assertEquals("LEFT_RIGHT", Constants.getGradient(app));
        assertTrue(Constants.isBackGroundBlack(app));

        // The first child of the background row opens a colour picker, whose colour becomes the
        // gradient's first colour while the orientation stays LEFT_RIGHT.
        relativeBack.getChildAt(0).performClick();
        View content = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(content, ColorPickerView.class).setColor(Color.parseColor("#203040"));
        find(content, Button.class).performClick();

        GradientDrawable background = (GradientDrawable) MainActivity.maha_main.getBackground();
        assertEquals(GradientDrawable.Orientation.LEFT_RIGHT, background.getOrientation());
        assertEquals(Color.parseColor("#203040"), background.getColors()[0]);
    }

    @Test
    public void themeOverlayCoversTheColourTabsInMinimalAndClassic() {
        // In theme_minimal each of the four colour tabs ends editBox with a clickable TextView
        // carrying the not-available message.
        Constants.setNeoTheme(app, "theme_minimal");
        openEditMode();
        for (View tab : new View[]{MainActivity.edit_lay_1, MainActivity.edit_lay_2, MainActivity.edit_lay_3, MainActivity.edit_lay_4}) {
            openTab(tab);
            View top = MainActivity.editBox.getChildAt(MainActivity.editBox.getChildCount() - 1);
            assertEquals("This feature is not available in this theme", ((TextView) top).getText().toString());
            assertTrue(top.isClickable());
        }
        // The theme is changed without reopening edit mode; openTab rebuilds editBox from the new
        // settings. With classic on, tab 3 still ends with the overlay TextView, while tab 4 ends
        // with its own ViewGroup.
        Constants.setNeoTheme(app, "theme_futuristic");
        Constants.setClassic(app, true);
        openTab(MainActivity.edit_lay_3);
        assertTrue(MainActivity.editBox.getChildAt(MainActivity.editBox.getChildCount() - 1) instanceof TextView);
        openTab(MainActivity.edit_lay_4);
        assertTrue(MainActivity.editBox.getChildAt(MainActivity.editBox.getChildCount() - 1) instanceof ViewGroup);
    }

    @Test
    public void iconPackFromTheInstalledPacksIsStoredAndTheAppsRescanned() throws Exception {
        LauncherTestSupport.installApp("com.example.iconpack", "Neon Icons", "com.example.iconpack.Main", 0);
        // The THEMES intent filter is what makes this app appear in the icon pack list.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(
                new ComponentName("com.example.iconpack", "com.example.iconpack.Main"), new IntentFilter("org.adw.launcher.THEMES"));
        openEditMode();
        openTab(MainActivity.edit_lay_5);
        LinearLayout packs = (LinearLayout) MainActivity.scrollViewIconPack.getChildAt(0);
        // The list starts with a System Default entry, then the installed packs, each with its
        // name as child 1.
        assertEquals("System Default", ((TextView) ((ViewGroup) packs.getChildAt(0)).getChildAt(1)).getText().toString());
        LinearLayout pack = (LinearLayout) packs.getChildAt(1);
        assertEquals("Neon Icons", ((TextView) pack.getChildAt(1)).getText().toString());

        pack.performClick();
        // Tapping a pack stores its package and starts an app rescan; the long idle lets that
        // rescan finish.
        LauncherTestSupport.idle(3000);
        assertEquals("com.example.iconpack", Constants.getIconPackStr(app));
        // The rescan's end clears the flag the tap set and shows the list again.
        assertFalse(MainActivity.iconPackChanger);
        assertEquals(View.VISIBLE, MainActivity.scrollViewIconPack.getVisibility());
        assertEquals(View.GONE, MainActivity.progressBar.getVisibility());

        // A tap on the list container rather than an entry opens a store search for icon packs.
        packs.performClick();
        Intent store = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("market://search?q=Icon packs free&c=apps", store.getDataString());
    }

    @Test
    public void fontChoiceSetsTheHomePageTypeface() {
        openEditMode();
        openTab(MainActivity.edit_lay_6);
        LinearLayout fonts = row(1);
        // The font row holds 19 choices; child 4 stores space_age.ttf under TYPEFACE in Mypref.
        assertEquals(19, fonts.getChildCount());
        fonts.getChildAt(4).performClick();
        LauncherTestSupport.idle(500);

        assertEquals("space_age.ttf", app.getSharedPreferences("Mypref", Context.MODE_PRIVATE).getString("TYPEFACE", ""));
        // The home page must use the same Typeface instance Constants returns, not the default.
        assertSame(Constants.getTypeface(app), HomeFragment.tempText.getTypeface());
        assertNotEquals(android.graphics.Typeface.DEFAULT, HomeFragment.tempText.getTypeface());
    }

    @Test
    public void classicThemeFromSettingsIsAppliedToTheHomePage() {
        main = LauncherTestSupport.startLauncher();
        // Before classic is on, the decorative top lines are shown.
        assertEquals(View.VISIBLE, HomeFragment.top_lines_lay.getVisibility());
        HomeFragment.settings_icon_top.performClick();
        ActivityController<SettingsPage> settings = Robolectric.buildActivity(SettingsPage.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        ViewGroup list = settings.get().findViewById(R.id.settings_page_list);
        // The Classic theme switch is found by its text; any child that is a Switch with that text
        // is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof android.widget.Switch
                    && ((TextView) list.getChildAt(i)).getText().toString().equals("Classic theme")) {
                list.getChildAt(i).performClick();
            }
        }
        settings.pause();
        LauncherTestSupport.idle(500);
        // Pausing SettingsPage and then pausing and resuming the launcher makes the home page
        // re-read the settings; the idle lets the rebuild run.
        main.pause().resume();
        LauncherTestSupport.idle(1500);

        assertTrue(Constants.isClassic(app));
        assertEquals(View.GONE, HomeFragment.top_lines_lay.getVisibility());
        assertEquals(View.GONE, HomeFragment.bottom_lines_lay.getVisibility());
        // Turning classic on also leaves the black background off.
        assertFalse(Constants.isBackGroundBlack(app));
        // The classic home page is the home apps grid, and its apps launch.
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.home_frag_2_container).getVisibility());
        ((ViewGroup) HomeFragment2.apps_icon_container.getChildAt(0)).getChildAt(0).performClick();
        // The first cell of the home apps grid is expected to start the dialer's main activity.
        assertEquals(new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity"),
                LauncherTestSupport.nextStartedActivity().getComponent());
    }
}
