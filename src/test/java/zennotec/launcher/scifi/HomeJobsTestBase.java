package zennotec.launcher.scifi;

import android.content.Context;

import org.junit.Before;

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
}
