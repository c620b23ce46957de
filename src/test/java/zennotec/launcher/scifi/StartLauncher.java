package zennotec.launcher.scifi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import localserver.LocalServer;

/**
 * Starts the launcher as a phone does, by its MAIN/LAUNCHER activity, with Robolectric as the host and the local
 * stand-in server answering the network, and writes a PNG of the splash and of each page under target/launcher/.
 * Run: mvn test -Dtest=StartLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartLauncher {

    private static final File OUT = new File("target/launcher");
    private static final String[] PAGES = {"news", "widgets", "home", "collections", "utilities"};

    @Test
    public void start() throws Exception {
        LocalServer.startOnce();
        LauncherTestSupport.installExampleApps();
        LauncherTestSupport.reportDeviceState();

        // First start: the splash plays the intro; when the host reports its end, MainActivity starts.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        LauncherTestSupport.idle(1600);
        print("Started SplashActivity (first start), intro playing: " + shot(splash.getWindow().getDecorView(), "splash"));
        VideoView video = splash.findViewById(R.id.videoView);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        LauncherTestSupport.idle(600);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        LauncherTestSupport.idle(8000);
        settle(10);
        ViewPager pager = main.findViewById(R.id.view_pager);
        print("Intro ended; started " + next.getComponent().getClassName() + " with " + pager.getAdapter().getCount()
                + " pages, on page " + pager.getCurrentItem() + " (home)");
        for (int page = 0; page < PAGES.length; page++) {
            pager.setCurrentItem(page, false);
            settle(1);
            print("  page " + page + " (" + PAGES[page] + "): " + shot(main.getWindow().getDecorView(), "page" + page + "_" + PAGES[page]));
        }

        // Second start: FIRST_TIME_LAUNCHER is done, the splash goes straight to MainActivity.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print("Second start: SplashActivity finished at once (" + again.isFinishing() + ") and started "
                + shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** Lets the given seconds pass, in real time (network answers, image loads) and on the main looper. */
    private static void settle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 5; i++) {
            Thread.sleep(200);
            LauncherTestSupport.idle(200);
        }
    }

    private static String shot(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        OUT.mkdirs();
        File file = new File(OUT, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static void print(String line) {
        System.out.println("[StartLauncher] " + line);
    }
}
