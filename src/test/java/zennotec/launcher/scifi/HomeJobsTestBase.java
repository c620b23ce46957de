package zennotec.launcher.scifi;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;

import zennotec.launcher.settings.SettingsPage;

/** Shared start of the home page and search job tests: the example apps, then the launcher. */
abstract class HomeJobsTestBase {

    Context app;
    MainActivity activity;

    @Before
    public void installExampleApps() throws Exception {
        app = LauncherTestSupport.app();
        LauncherTestSupport.installExampleApps();
        // Mirrors the stored "home apps showing" flag, which each test starts without.
        HomeFragment.homeGaya = false;
    }

    void start() {
        activity = LauncherTestSupport.startLauncher().get();
        LauncherTestSupport.forgetStartedActivities();
    }

    /** Opens the launcher settings with the home page's settings icon, as the user does. */
    SettingsPage openSettings() {
        activity.findViewById(R.id.settings_icon_top).performClick();
        Intent settings = LauncherTestSupport.nextStartedActivity();
        assertEquals(SettingsPage.class.getName(), settings.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsPage.class, settings).setup().get();
    }

    /** The settings row whose text starts with label. */
    static View settingsRow(SettingsPage page, String label) {
        ViewGroup list = page.findViewById(R.id.settings_page_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(label)) {
                return v;
            }
        }
        throw new AssertionError("no row " + label);
    }
}
