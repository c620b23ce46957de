/*
 * Robolectric tests drive the still wallpaper gallery, the live wallpaper gallery and the online
 * themes screen against a local HTTP server. They check what each screen leaves behind: the cache
 * file, the system wallpaper bitmap, shared preferences, broadcasts, toasts and started intents. A
 * test either reaches a gallery through a settings row, which also checks the row's target, or
 * builds the activity directly. loadedGrid must run before item, because item only works on bound
 * view holders. The failure cases remove the active network or point the list URL at a port with
 * no listener.
 */
package zennotec.launcher.scifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import zennotec.launcher.scifi.utils.ArrayHelper;
import zennotec.launcher.scifi.utils.WallListSingle;

/** Jobs 52, 53 and 58: the wallpaper gallery, live video wallpapers and the online themes, with the local stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperJobsTest {

    /**
     * Shared by every test; main is filled only when openFromSettings starts the launcher.
     */
    private final Application app = LauncherTestSupport.app();
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // Constants keeps static state, so the flag is set to false here and each test starts from
        // the same value.
        Constants.PRE_SET_EDIT = false;
        // startOnce lets every test's setUp call this while sharing a single server.
        LocalServer.startOnce();
        LauncherTestSupport.installExampleApps();
    }

    /**
     * Taps the named settings row and checks that the intent it produced targets the expected
     * activity. It then builds that activity from the same intent, so any extras the row adds
     * reach the gallery as they would on a device.
     */
    private <T extends android.app.Activity> ActivityController<T> openFromSettings(Class<T> type, String row) {
        main = LauncherTestSupport.startLauncher();
        Intent intent = StyleEditJobsTest.openFromSettings(main, row);
        assertEquals(new ComponentName(app, type), intent.getComponent());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The grid once the server's list arrived; the item views of the shown wallpapers by adapter position. */
    private RecyclerView loadedGrid(android.app.Activity activity, int count) throws Exception {
        RecyclerView grid = activity.findViewById(R.id.recyler_view);
        // Waits for three conditions. The adapter must be set, it must hold exactly count items,
        // and the last position must have a bound holder, because findViewHolderForAdapterPosition
        // returns null until that row is laid out.
        assertTrue(LauncherTestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == count
                && grid.findViewHolderForAdapterPosition(count - 1) != null));
        return grid;
    }

    /**
     * Throws a NullPointerException if the position has no bound holder, so call it only on a grid
     * returned by loadedGrid.
     */
    private static View item(RecyclerView grid, int position, int id) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryWallpaperIsDownloadedTintedAndSet() throws Exception {
        // The colour is set before the activity opens so that the tint step reads red.
        Constants.setColor2(app, Color.RED);
        WallpaperActivity wallpapers = openFromSettings(WallpaperActivity.class, "Wallpapers").get();
        // Last served first: red_planet (paid), green_nebula, deep_space.
        RecyclerView grid = loadedGrid(wallpapers, 3);
        List<String> shown = new ArrayList<>();
        for (WallListSingle wall : wallpapers.wallListSingles) shown.add(wall.getWall_path());
        assertEquals(Arrays.asList("walls/red_planet.jpg", "walls/green_nebula.jpg", "walls/deep_space.jpg"), shown);
        // The category chips begin with "#all"; there are four children in all.
        ViewGroup chips = wallpapers.findViewById(R.id.cat_lin);
        assertEquals("#all", ((TextView) chips.getChildAt(0)).getText().toString());
        assertEquals(4, chips.getChildCount());
        // The futuristic theme's collections page turns colour sync on; the switch shows it.
        assertTrue(((Switch) wallpapers.findViewById(R.id.sync_wallpaper_color)).isChecked());

        // Position 1 is green_nebula, a free wallpaper, so the click goes straight to the download
        // without any purchase dialog.
        item(grid, 1, R.id.imageView13).performClick();
        // Gives the background download and the bitmap work a second to finish before the checks
        // run.
        LauncherTestSupport.idle(1000);

        // The downloaded file is written to this fixed name in the cache, which the next test
        // reuses.
        assertTrue(new File(app.getCacheDir(), "neo_wallpaper.jpeg").length() > 0);
        Bitmap set = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(set);
        int width = app.getResources().getDisplayMetrics().widthPixels;
        // The colour-synced copy is one pixel narrower than the screen-sized crop, tinted by colour 2 (red: no green,
        // blue only the filter's added 1).
        assertEquals(width - 1, set.getWidth());
        // The centre pixel is sampled so the check does not depend on edge pixels of the crop.
        int pixel = set.getPixel(width / 2, set.getHeight() / 2);
        assertEquals(0, Color.green(pixel));
        assertEquals(1, Color.blue(pixel));
        assertFalse(Constants.isBackGroundBlack(app));
        assertEquals(app.getString(R.string.wallpaper_set), ShadowToast.getTextOfLatestToast());
        // A successful set closes the gallery.
        assertTrue(wallpapers.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void failedDownloadsSetNoWallpaperAndSaySo() throws Exception {
        // An earlier download left a picture in the cache; the server lacks the file now chosen.
        File cached = new File(app.getCacheDir(), "neo_wallpaper.jpeg");
        // A picture that is already cached proves that a failed download does not fall back to an
        // older file.
        Files.copy(new File("stubs/server/data/localhost/wallpapers/walls/deep_space.jpg").toPath(), cached.toPath());
        WallpaperActivity wallpapers = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        RecyclerView grid = loadedGrid(wallpapers, 3);
        // Only the full-size path is swapped to one the server lacks; the thumbnail stays valid so
        // the row still binds.
        wallpapers.wallListSingles.set(1, new WallListSingle("walls/gone.jpg", "Nebula", "thumbs/green_nebula.png", "free", "0.1"));
        // Rebinds position 1 so the holder's click sees the replaced entry; the short idle lets
        // that rebind run.
        grid.getAdapter().notifyItemChanged(1);
        LauncherTestSupport.idle(100);
        item(grid, 1, R.id.imageView13).performClick();
        LauncherTestSupport.idle(1000);
        // Even with a picture in the cache, no wallpaper is set.
        assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(app.getString(R.string.some_went_wring), ShadowToast.getTextOfLatestToast());
        // After a failure the gallery stays open so the user can pick again.
        assertFalse(wallpapers.isFinishing());

        // The live gallery, after the unlock ad, asks for a video the server lacks.
        LiveWallpaperActivity live = Robolectric.buildActivity(LiveWallpaperActivity.class).setup().get();
        // Calling downloadGifExternal directly skips the lock and ad steps, so only the failed
        // download is under test.
        live.downloadGifExternal(new WallListSingle("live/gone.mp4", "Pulse", "thumbs/cyan_pulse.png", "free", "1"));
        LauncherTestSupport.idle(1500);
        // getString falls back to "" here, so this holds only if live_path was never written.
        assertEquals("", app.getSharedPreferences("Mypref", Context.MODE_PRIVATE).getString("live_path", ""));
        // No live wallpaper picker is started after a failed download.
        assertNull(shadowOf(live).getNextStartedActivity());
        assertEquals(app.getString(R.string.some_went_wring), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidWallpaperOpensThePrimeDialogForNonBuyersOnly() throws Exception {
        WallpaperActivity wallpapers = openFromSettings(WallpaperActivity.class, "Wallpapers").get();
        RecyclerView grid = loadedGrid(wallpapers, 3);
        // Position 0 is red_planet, the paid wallpaper, so only its lock icon shows.
        assertEquals(View.VISIBLE, item(grid, 0, R.id.lock_icon).getVisibility());
        assertEquals(View.GONE, item(grid, 1, R.id.lock_icon).getVisibility());
        item(grid, 0, R.id.imageView13).performClick();
        LauncherTestSupport.idle(1000);
        // The paid item opens an alert dialog and sets no wallpaper.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // Lock visibility is decided when rows bind, so a new activity is built after the purchase
        // flag changes.
        Constants.setItemPurchased(app, true);
        WallpaperActivity forBuyer = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        assertEquals(View.GONE, item(loadedGrid(forBuyer, 3), 0, R.id.lock_icon).getVisibility());
    }

    @Test
    public void unlockedLiveWallpaperIsDownloadedAndHandedToLiveWallService() throws Exception {
        // Stored before the gallery opens, this list marks cyan_pulse as already unlocked.
        new ArrayHelper(app).saveArray("live_unlocked_wallpapers", new ArrayList<>(Arrays.asList("live/cyan_pulse.mp4")));
        ActivityController<LiveWallpaperActivity> controller = openFromSettings(LiveWallpaperActivity.class, "Live wallpapers");
        LiveWallpaperActivity live = controller.get();
        // Newest first: violet_glow, cyan_pulse.
        RecyclerView grid = loadedGrid(live, 2);
        // Position 1 is cyan_pulse, so its lock text is hidden.
        assertEquals(View.GONE, item(grid, 1, R.id.lock_text).getVisibility());

        item(grid, 1, R.id.imageView13).performClick();
        LauncherTestSupport.idle(1500);

        String path = app.getCacheDir() + "/neo_live.mp4";
        assertTrue(new File(path).length() > 0);
        assertEquals(path, app.getSharedPreferences("Mypref", Context.MODE_PRIVATE).getString("live_path", ""));
        // The gallery announces the new video through a broadcast with the action
        // "wallpaper_refresh".
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "wallpaper_refresh".equals(i.getAction())));
        // The next started activity is the system live wallpaper picker, preselected to this app's
        // LiveWallService.
        Intent picker = shadowOf(live).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(app, LiveWallService.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // Back from the picker: the launcher drops its black background and the gallery closes.
        controller.pause().resume();
        assertFalse(Constants.isBackGroundBlack(app));
        assertTrue(live.isFinishing());
    }

    @Test
    public void lockedLiveWallpaperOffersPremiumOrAnAdAndNoAdMeansNoDownload() throws Exception {
        LiveWallpaperActivity live = openFromSettings(LiveWallpaperActivity.class, "Live wallpapers").get();
        RecyclerView grid = loadedGrid(live, 2);
        // violet_glow, at position 0, is not in the unlocked list, so its lock text shows.
        assertEquals(View.VISIBLE, item(grid, 0, R.id.lock_text).getVisibility());

        item(grid, 0, R.id.imageView13).performClick();
        // Tapping a locked item opens a plain dialog, which getLatestDialog returns.
        Dialog unlock = ShadowDialog.getLatestDialog();
        unlock.findViewById(R.id.get_prime).performClick();
        // The get_prime button leads to BillingActivity.
        assertEquals(new ComponentName(app, BillingActivity.class), shadowOf(live).getNextStartedActivity().getComponent());

        // The item is tapped a second time to get a new unlock dialog for the ad path.
        item(grid, 0, R.id.imageView13).performClick();
        unlock = ShadowDialog.getLatestDialog();
        // No ad completes in this run, so the dialog stays up, no video is written, and cyan_pulse
        // is not added to the unlocked list.
        unlock.findViewById(R.id.watch_button).performClick();
        LauncherTestSupport.idle(1500);
        assertTrue(unlock.isShowing());
        assertFalse(new File(app.getCacheDir(), "neo_live.mp4").exists());
        assertTrue(new ArrayHelper(app).getArray("live_unlocked_wallpapers").isEmpty());
    }

    @Test
    public void withoutNetworkBothGalleriesSayTheyCannotGetWallpapers() {
        // With no active network info, both galleries see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (Class<? extends android.app.Activity> type : Arrays.asList(WallpaperActivity.class, LiveWallpaperActivity.class)) {
            android.app.Activity gallery = Robolectric.buildActivity(type).setup().get();
            // These are checked straight after setup, without idling, so the offline message and
            // hidden spinner must be set during creation.
            assertEquals(View.VISIBLE, gallery.findViewById(R.id.textView13).getVisibility());
            assertEquals(View.GONE, gallery.findViewById(R.id.progressBar2).getVisibility());
        }
    }

    @Test
    public void whenTheServerCannotBeReachedBothGalleriesSayTheyCannotGetWallpapers() throws Exception {
        for (Class<? extends android.app.Activity> type : Arrays.asList(WallpaperActivity.class, LiveWallpaperActivity.class)) {
            // The activity is built but not set up, so the URL field can be replaced before
            // onCreate sends the list request.
            ActivityController<? extends android.app.Activity> controller = Robolectric.buildActivity(type);
            // Nothing listens on port 1: the list request fails with no HTTP response.
            ReflectionHelpers.setField(controller.get(), type == WallpaperActivity.class ? "WALL_URL" : "LIVE_WALL_URL",
                    "http://localhost:1/api/get");
            android.app.Activity gallery = controller.setup().get();
            // The failed request reports back asynchronously, so the message is awaited rather
            // than checked at once.
            assertTrue(LauncherTestSupport.idleUntil(() -> gallery.findViewById(R.id.textView13).getVisibility() == View.VISIBLE));
            assertEquals(View.GONE, gallery.findViewById(R.id.progressBar2).getVisibility());
        }
    }

    @Test
    public void onlineThemesListIsReadFromTheNeoThemesNode() throws Exception {
        NeoThemesActivity themes = openFromSettings(NeoThemesActivity.class, "Online themes").get();
        // The list fills from a background read, so its size is polled until both themes are
        // present.
        assertTrue(LauncherTestSupport.idleUntil(() -> themes.neoThemesList.size() == 2));
        // The second theme's thumbnail URL points at the local server's images path.
        assertEquals("http://localhost:8089/images/theme_teal.png", themes.neoThemesList.get(1).getThumb_url());
        // The preview image gets a drawable only once the thumbnail has loaded.
        assertTrue(LauncherTestSupport.idleUntil(() -> themes.dummyImg.getDrawable() != null));
    }

    @Test
    public void onlineThemesClosedBeforeTheListArrivesLoadNothing() throws Exception {
        // The user leaves at once: the screen is gone before the NeoThemes node is read.
        NeoThemesActivity themes = Robolectric.buildActivity(NeoThemesActivity.class).create().destroy().get();
        // The sleep runs in real time so the background read can finish. The idle then runs any
        // callbacks it posted, and the list must still be empty afterwards.
        Thread.sleep(1000);
        LauncherTestSupport.idle(100);
        assertTrue(themes.neoThemesList.isEmpty());
    }
}
