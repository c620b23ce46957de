/*
 * Robolectric tests that drive the launcher's top search panel. Before each test a fake contacts
 * provider is registered under the contacts authority. start() opens the panel from the app
 * drawer's search box. Tests type into the panel's static search field and read the results by
 * binding every adapter row. They then check the intents started, the recent lists kept by
 * Constants and the stored search strings. The provider's two static latches let one test hold a
 * contacts query on a background thread while it types.
 */
package zennotec.launcher.scifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import zennotec.launcher.scifi.utils.ApplyChanges;
import zennotec.launcher.scifi.utils.ArrayHelper;
import zennotec.launcher.search.GlobalSearch;
import zennotec.launcher.settings.SettingsPage;

/** Jobs 32-34: searching apps, contacts and the web from the top search panel. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest extends HomeJobsTestBase {

    /** The device's contacts: id, name, starred, times contacted. */
    public static class Contacts extends ContentProvider {
        /**
         * Six rows whose names all start with "Al"; only "Alice Smith" holds "smi". Each id also
         * becomes a lookup key in query, so id 7 gives "key7".
         */
        static final Object[][] ROWS = {
                {7L, "Alice Smith", 0, 2}, {8L, "Alan Ford", 1, 0}, {9L, "Albert Moss", 0, 9},
                {10L, "Alma Bright", 0, 0}, {11L, "Alvin Stone", 0, 1}, {12L, "Alfred Kim", 0, 0}};

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded, so Robolectric can hand it queries.
            return true;
        }

        /** While set, a query waits here until the test counts it down, as a slow provider does. */
        static volatile CountDownLatch held;
        /**
         * One-shot signal that a held query has begun; once counted down, any later await returns
         * at once.
         */
        static final CountDownLatch queried = new CountDownLatch(1);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Queries block only while a test has set held; otherwise they return the rows
            // immediately.
            if (held != null) {
                // Counting down before blocking tells the test that a reload has reached the
                // provider and is now stuck.
                queried.countDown();
                try {
                    // The wait is capped at ten seconds and its result is ignored, so after a
                    // timeout the rows are still returned.
                    held.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that await cleared, so the caller can still see
                    // it.
                    Thread.currentThread().interrupt();
                }
            }
            // The uri, projection, selection, arguments and sort are all ignored, so every query
            // returns all six rows and any matching or ordering the tests see comes from the
            // caller.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.PHOTO_THUMBNAIL_URI, ContactsContract.Contacts.STARRED, ContactsContract.Contacts.TIMES_CONTACTED,
                    ContactsContract.Contacts.LOOKUP_KEY});
            for (Object[] row : ROWS) {
                // The photo column stays null, and the lookup key is "key" plus the id, the value
                // the recent-contact tap expects in its lookup URI.
                cursor.addRow(new Object[]{row[0], row[1], null, row[2], row[3], "key" + row[0]});
            }
            return cursor;
        }

        /**
         * The provider is read-only: it has no MIME type, inserts return null and deletes and
         * updates report zero rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void addContacts() {
        // Runs before each test, so contact queries against ContactsContract resolve to the fake
        // rows; the READ_CONTACTS permission is still granted per test.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    void start() {
        super.start();
        // The search bar in the app drawer opens the top search panel.
        activity.findViewById(R.id.app_drawer_features).findViewById(R.id.search_box).performClick();
        // Lets the main looper run the panel's opening work before the test types.
        LauncherTestSupport.idle(1000);
    }

    /** Closes the search panel and opens it again, as the user does after launching something. */
    void reopenSearch() {
        // Closing first and then tapping the search box again makes the panel rebuild its recent
        // rows.
        HomeFragment.dragtoplay.closeTopView(false);
        activity.findViewById(R.id.app_drawer_features).findViewById(R.id.search_box).performClick();
        LauncherTestSupport.idle(1000);
        // Later nextStartedActivity checks then see only what the reopened panel starts.
        LauncherTestSupport.forgetStartedActivities();
    }

    /** Types into the search field and waits out its 150 ms pause. */
    void type(String text) throws InterruptedException {
        // Setting the text starts the panel's delayed search.
        GlobalSearch.search_edit.setText(text);
        // A real sleep is used because the pause is measured in real time; 400 ms clears the 150
        // ms delay, and the idle then runs the results posted to the main looper.
        Thread.sleep(400);
        LauncherTestSupport.idle(200);
    }

    ViewGroup results(int id) {
        // Looks only inside the search container, so the ids resolve to the panel's own views.
        return GlobalSearch.search_container.findViewById(id);
    }

    /** The names a result row shows, all of them, also those scrolled out of view. */
    @SuppressWarnings("unchecked")
    List<String> shown(int recyclerId, int textId) {
        List<String> names = new ArrayList<>();
        RecyclerView list = (RecyclerView) results(recyclerId);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Binds each adapter position into a fresh holder, created with view type 0, so rows not
        // laid out on screen are read as well.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            names.add(((TextView) row.itemView.findViewById(textId)).getText().toString());
        }
        return names;
    }

    static void tap(View v) {
        // A down and then an up at (1,1) delivers real touch events, unlike performClick, for rows
        // that react to touches.
        LauncherTestSupport.touch(v, MotionEvent.ACTION_DOWN, 1, 1);
        LauncherTestSupport.touch(v, MotionEvent.ACTION_UP, 1, 1);
    }

    @Test
    public void typedNameFindsTheAppWhichLaunchesAndBecomesRecent() throws Exception {
        start();
        // The host reports package names as the apps' labels.
        type("game");
        // App labels are package names here, so only com.example.game holds "game".
        assertEquals(Arrays.asList("com.example.game"), shown(R.id.apps_recyler_view, R.id.text1));
        tap(((RecyclerView) results(R.id.apps_recyler_view)).getChildAt(0));
        assertEquals("com.example.game", LauncherTestSupport.nextStartedActivity().getComponent().getPackageName());
        // Recent apps are stored as "package//activity" strings.
        assertEquals(Arrays.asList("com.example.game//com.example.game.Play"), Constants.getRecentAppsList(app));
    }

    @Test
    public void contactsAreSearchedWithThePermissionAndOpenTheContact() throws Exception {
        // The permission is granted before start, so the panel loads contacts when it opens.
        shadowOf(LauncherTestSupport.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        start();
        type("smi");
        // Matching ignores case: "smi" finds the capitalised "Smith".
        assertEquals(Arrays.asList("Alice Smith"), shown(R.id.contacts_recyler_view, R.id.app_name));
        ((RecyclerView) results(R.id.contacts_recyler_view)).getChildAt(0).findViewById(R.id.singlelist).performClick();
        LauncherTestSupport.idle(200);
        Intent view = LauncherTestSupport.nextStartedActivity();
        // A search result opens the contact through ACTION_VIEW on the contacts URI with id 7
        // appended, and records "7" as a recent contact.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"), view.getData());
        assertEquals(Arrays.asList("7"), Constants.getRecentContactList(app));
        // Reopened, the panel shows her among the recent contacts; a tap opens her card again.
        reopenSearch();
        ViewGroup recent = activity.findViewById(R.id.recent_contacts_lay);
        assertEquals(1, recent.getChildCount());
        tap(recent.getChildAt(0));
        LauncherTestSupport.idle(500);
        // The recent row opens the contact by its lookup URI, built from id 7 and key "key7", not
        // by the plain id URI.
        assertEquals(ContactsContract.Contacts.getLookupUri(7, "key7"), LauncherTestSupport.nextStartedActivity().getData());
    }

    @Test
    public void withoutThePermissionContactSearchTurnsOffUntilSettingsGetsIt() throws Exception {
        start();
        type("smi");
        // With no permission, typing switches contact search off and hides the contacts container.
        assertFalse(Constants.isContactSearchEnabled(app));
        assertEquals(View.GONE, results(R.id.contact_search_container).getVisibility());

        SettingsPage page = openSettings();
        settingsRow(page, "Search contacts").performClick();
        // The settings row asks for READ_CONTACTS, which Robolectric records instead of showing a
        // dialog.
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS), Arrays.asList(request.requestedPermissions));
        // The grant is made in the shadow app before the result is delivered, so a permission
        // check after the callback succeeds.
        shadowOf(LauncherTestSupport.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Robolectric never answers permission requests itself, so the test delivers the result by
        // hand.
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        LauncherTestSupport.idle(100);
        assertTrue(Constants.isContactSearchEnabled(app));
        type("smi");
        assertEquals(Arrays.asList("Alice Smith"), shown(R.id.contacts_recyler_view, R.id.app_name));
    }

    @Test
    public void mapsStoreAndWebButtonsSearchTheTypedText() throws Exception {
        start();
        type("coffee near me");
        results(R.id.button_1).performClick();
        LauncherTestSupport.idle(200);
        // Each button encodes the spaces as %20 in its own URI.
        assertEquals(Uri.parse("http://maps.google.co.in/maps?q=coffee%20near%20me"), LauncherTestSupport.nextStartedActivity().getData());
        results(R.id.button_2).performClick();
        LauncherTestSupport.idle(200);
        assertEquals(Uri.parse("market://search?q=coffee%20near%20me"), LauncherTestSupport.nextStartedActivity().getData());
        results(R.id.button_3).performClick();
        LauncherTestSupport.idle(200);
        assertEquals(Uri.parse("http://www.google.com/search?q=coffee%20near%20me"), LauncherTestSupport.nextStartedActivity().getData());
        // Searches are stored as "text//TAG" newest first: button 3 (web), then 2 (store), then 1
        // (maps).
        assertEquals(Arrays.asList("coffee near me//TAG_GOOGLE", "coffee near me//TAG_PLAY", "coffee near me//TAG_MAP"),
                new ArrayHelper(app).getArray("SEARCHED_STRINGS"));
    }

    @Test
    public void appsMatchByPrefixThenBySubstringAndBlankFindsNothing() throws Exception {
        // This app's label is also reported as its package name, music.box.
        LauncherTestSupport.installApp("music.box", "Music Box", "music.box.Main", 0);
        start();
        // Names starting with the text come first, then (fewer than four of those) names holding it.
        type("MUSIC");
        // "MUSIC" matches case-insensitively: music.box starts with it and comes first, while
        // com.example.music only holds it and follows.
        assertEquals(Arrays.asList("music.box", "com.example.music"), shown(R.id.apps_recyler_view, R.id.text1));
        type("   ");
        // Text of spaces alone lays out no rows.
        assertEquals(0, ((RecyclerView) results(R.id.apps_recyler_view)).getChildCount());
    }

    @Test
    public void shortContactQueriesMatchTheFirstWordAndShowFiveStarredAndFrequentFirst() throws Exception {
        shadowOf(LauncherTestSupport.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        start();
        type("sm");
        // A two-letter query matches only the first word, so "sm" misses "Alice Smith".
        assertTrue(shown(R.id.contacts_recyler_view, R.id.app_name).isEmpty());
        type("al");
        // "al" starts all six first names, but only five show. Starred Alan comes first, then the
        // others by times contacted: 9, 2, 1, 0.
        assertEquals(Arrays.asList("Alan Ford", "Albert Moss", "Alice Smith", "Alvin Stone", "Alfred Kim"),
                shown(R.id.contacts_recyler_view, R.id.app_name));
    }

    @Test
    public void recentAppsListNewestFirstWithoutRepeatsAndShowsInThePanel() throws Exception {
        start();
        type("game");
        tap(((RecyclerView) results(R.id.apps_recyler_view)).getChildAt(0));
        type("mail");
        tap(((RecyclerView) results(R.id.apps_recyler_view)).getChildAt(0));
        type("game");
        tap(((RecyclerView) results(R.id.apps_recyler_view)).getChildAt(0));
        // Three launches of game, mail and game leave two entries: the repeat moves to the front
        // instead of being added again.
        assertEquals(Arrays.asList("com.example.game//com.example.game.Play", "com.example.mail//com.example.mail.Inbox"),
                Constants.getRecentAppsList(app));
        // Reopening the panel shows them; a tap launches the newest.
        reopenSearch();
        ViewGroup recent = activity.findViewById(R.id.recent_apps_lay);
        assertEquals(2, recent.getChildCount());
        tap(recent.getChildAt(0));
        // The first recent row is the newest, so tapping it launches game.
        assertEquals("com.example.game", LauncherTestSupport.nextStartedActivity().getComponent().getPackageName());
    }

    /** Text typed while the contacts load again in the background is searched in the contacts loaded before. */
    @Test
    public void typingWhileContactsReloadSearchesTheContactsLoadedBefore() throws Exception {
        shadowOf(LauncherTestSupport.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        start();
        // AsyncTask work runs on its own thread, so a provider query that blocks does not block
        // the test thread.
        ShadowPausedAsyncTask.overrideExecutor(work -> new Thread(work).start());
        // Set before the broadcast, so the reload it starts waits in the provider.
        Contacts.held = new CountDownLatch(1);
        try {
            LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("contact_search"));
            // After this the reload is surely in progress while the test types.
            assertTrue(Contacts.queried.await(10, TimeUnit.SECONDS));
            type("smi");
            assertEquals(Arrays.asList("Alice Smith"), shown(R.id.contacts_recyler_view, R.id.app_name));
        } finally {
            // Releases the blocked query and clears the latch, so later queries return at once.
            Contacts.held.countDown();
            Contacts.held = null;
        }
    }

    /** A search typed just before the launcher is recreated is dropped, and old search pages hear no more broadcasts. */
    @Test
    public void recreatedOrReloadedSearchPagesLetGoOfTheirSearchAndBroadcasts() throws Exception {
        start();
        ApplyChanges.LOAD_GLOBAL_SEARCH_PAGE(app);
        LauncherTestSupport.idle(500);
        // After a reload there is still only one registration for RELOAD_RECENT_FRAGMENT, so the
        // replaced page has dropped its own.
        assertEquals(1, LauncherTestSupport.localReceivers("RELOAD_RECENT_FRAGMENT"));

        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions from any thread while the activity is recreated; the old handler is
        // put back in the finally block.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // The text is set with no wait, so the delayed search is still pending when the page
            // is torn down.
            GlobalSearch.search_edit.setText("game");
            activity.recreate();
            // Lets the search's delay run out after the recreate, when the old page is gone.
            Thread.sleep(400);
            LauncherTestSupport.idle(1000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing with an empty list puts any caught crash into the failure message.
        assertEquals(new ArrayList<Throwable>(), crashes);
        assertEquals(1, LauncherTestSupport.localReceivers("LOAD_GLOBAL_SEARCH_PAGE"));
        assertEquals(1, LauncherTestSupport.localReceivers("contact_search"));
    }

    /** An app whose label is styled text shows among the recent apps. */
    @Test
    public void recentAppWithAStyledLabelShows() throws Exception {
        // Gives the app a styled CharSequence as its label instead of a plain String.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.game").applicationInfo.nonLocalizedLabel =
                new SpannableString("Zap Game");
        // Seeded before start, so the panel shows the entry when it first opens.
        Constants.addToRecentAppsList(app, "com.example.game//com.example.game.Play");
        start();
        assertTrue(LauncherTestSupport.rowWithText(activity.findViewById(R.id.recent_apps_lay), "Zap Game") != null);
    }
}
