/*
 * Tests the utilities page's four tools (notes, dialer, quick apps, and the calendar with its
 * clock) by starting the launcher, clicking a tab inside NeoUtilitiesFragment and fetching the
 * fragment it shows. Before the launcher starts, each test sets up the system state its tool reads
 * through Robolectric: a content provider on the contacts authority, granted phone permissions,
 * SIM subscriptions and telecom accounts, usage stats and app-ops modes. Then it acts through
 * views: clicks, RecyclerView rows, dialogs and raw touch events. Results are checked in stored
 * preferences, started intents, recorded outgoing calls, toasts or the clock's fields.
 */
package zennotec.launcher.scifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zennotec.launcher.scifi.LauncherTestSupport.fragment;
import static zennotec.launcher.scifi.LauncherTestSupport.idle;
import static zennotec.launcher.scifi.LauncherTestSupport.lastStarted;
import static zennotec.launcher.scifi.LauncherTestSupport.touch;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.leondzn.simpleanalogclock.SimpleAnalogClock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.util.ReflectionHelpers;

import zennotec.launcher.scifi.utils.DialerFragment;
import zennotec.launcher.scifi.utils.NotesGetSet;
import zennotec.launcher.scifi.utils.PInfo;
import zennotec.launcher.scifi.utils.QuickAppsFragment;

/** Jobs 41-44 on the utilities page: notes, the dialer, quick apps, the calendar and clock. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesJobsTest {

    /** Stand-in for the system contacts provider: every query gets Ann (starred), Bob (called 5 times) and Cid. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The projection, selection, arguments and sort are ignored, so any filtering or
            // ordering the dialer shows is done on these fixed rows by the app itself.
            MatrixCursor rows = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.PHOTO_THUMBNAIL_URI, ContactsContract.Contacts.STARRED, ContactsContract.Contacts.TIMES_CONTACTED});
            rows.addRow(new Object[]{11, "Ann", null, 1, 0});
            rows.addRow(new Object[]{12, "Bob", null, 0, 5});
            rows.addRow(new Object[]{13, "Cid", null, 0, 0});
            return rows;
        }

        /**
         * Only queries are served; the other provider operations return empty defaults and change
         * nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Starts the launcher, taps the utilities tab and returns the page it opened. */
    private static <T extends Fragment> T open(MainActivity activity, int tab, Class<T> type) {
        // The tab is clicked inside NeoUtilitiesFragment's view, and the idle lets the page switch
        // finish before the fragment of the wanted type is looked up.
        fragment(activity, NeoUtilitiesFragment.class).getView().findViewById(tab).performClick();
        idle(1200);
        return fragment(activity, type);
    }

    private static View row(View page, int list, int position) {
        // findViewHolderForAdapterPosition gives null for a position not yet laid out, so only
        // rows already on screen can be read.
        return ((RecyclerView) page.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(View view) {
        // A DOWN then UP pair at (5, 5), for rows that react to touch events rather than to
        // performClick.
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
    }

    // ---- Notes ----

    private static void addNote(View page, String title, String body) {
        // Opens the new-note dialog, fills title and body, submits, then idles so the list and
        // stored JSON update.
        page.findViewById(R.id.createnew).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tittle)).setText(title);
        ((EditText) dialog.findViewById(R.id.description)).setText(body);
        dialog.findViewById(R.id.submit_tittle).performClick();
        idle(100);
    }

    private static List<String> storedTitles(Context context) {
        List<String> titles = new ArrayList<>();
        // Reads the notes saved as a JSON array under list in the data preferences, in stored
        // order; the tests call it only after notes were saved.
        for (NotesGetSet n : new Gson().fromJson(context.getSharedPreferences("data", Context.MODE_PRIVATE).getString("list", ""), NotesGetSet[].class)) {
            titles.add(n.getTittle());
        }
        return titles;
    }

    private static String shownTitle(View page, int position) {
        return ((TextView) row(page, R.id.notes_rv, position).findViewById(R.id.rvTittle)).getText().toString();
    }

    @Test
    public void notesAreAddedShownNewestFirstEditedAndDeleted() {
        MainActivity activity = LauncherTestSupport.startLauncher().get();
        View page = open(activity, R.id.util_1, NeoNotes.class).getView();
        addNote(page, "Milk", "2 litres");
        addNote(page, "Call", "mum");
        addNote(page, "", "no title");
        // Stored order is oldest first and an empty title is saved as untittle, while the list
        // shows the newest note at position 0.
        assertEquals(Arrays.asList("Milk", "Call", "untittle"), storedTitles(activity));
        assertEquals("untittle", shownTitle(page, 0));

        // With three notes shown newest first, position 2 is the oldest, Milk; its dialog shows
        // the body and saves the edited title in place.
        row(page, R.id.notes_rv, 2).findViewById(R.id.mainLay).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        assertEquals("2 litres", ((EditText) note.findViewById(R.id.description)).getText().toString());
        ((EditText) note.findViewById(R.id.tittle)).setText("Milk 1l");
        note.findViewById(R.id.save).performClick();
        idle(100);
        assertEquals(Arrays.asList("Milk 1l", "Call", "untittle"), storedTitles(activity));

        // Row 0's remove button deletes the newest note, so the list then starts with Call.
        row(page, R.id.notes_rv, 0).findViewById(R.id.removeButton).performClick();
        idle(100);
        assertEquals(Arrays.asList("Milk 1l", "Call"), storedTitles(activity));
        assertEquals("Call", shownTitle(page, 0));
    }

    @Test
    public void removingFromTheOpenNoteKeepsTheOthersInStoredOrder() {
        MainActivity activity = LauncherTestSupport.startLauncher().get();
        View page = open(activity, R.id.util_1, NeoNotes.class).getView();
        addNote(page, "One", "");
        addNote(page, "Two", "");
        addNote(page, "Three", "");

        // Position 1 of three is Two; removing it from its dialog keeps One and Three in their
        // stored order.
        row(page, R.id.notes_rv, 1).findViewById(R.id.mainLay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.remove).performClick();
        idle(100);
        assertEquals(Arrays.asList("One", "Three"), storedTitles(activity));
    }

    // ---- Dialer ----

    private static MainActivity launcherWithPhone() {
        return launcherWithPhone("8901", "8902");
    }

    /** Contacts, the phone permissions and two SIMs reporting these ICC ids, whose call accounts are sim-8901 and sim-8902. */
    private static MainActivity launcherWithPhone(String iccId1, String iccId2) {
        shadowOf(LauncherTestSupport.app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Context context = LauncherTestSupport.app();
        // Two active subscriptions, ids 1 and 2, each reporting the given ICC id.
        shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setIccId(iccId1).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setIccId(iccId2).buildSubscriptionInfo());
        TelecomManager telecom = context.getSystemService(TelecomManager.class);
        // The telecom accounts are always named sim-8901 and sim-8902, whatever ICC ids were
        // passed, so other ICC ids leave the SIMs without a matching account.
        for (String sim : new String[]{"8901", "8902"}) {
            telecom.registerPhoneAccount(PhoneAccount.builder(new PhoneAccountHandle(new ComponentName("com.android.phone", "Telephony"), "sim-" + sim), sim)
                    .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).setIsEnabled(true).build());
        }
        return LauncherTestSupport.startLauncher().get();
    }

    /**
     * Contact URI for Bob's _ID of 12 in the provider's rows.
     */
    private static final Uri BOB = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "12");

    /** Taps the list's first contact; what it opened, or null. */
    private static Uri tapFirstContact(MainActivity activity, View dialer, int list) {
        // Taps the first row's singlelist view and returns the data of the last started intent, or
        // null if nothing was started.
        row(dialer, list, 0).findViewById(R.id.singlelist).performClick();
        idle(200);
        Intent started = lastStarted(activity);
        return started == null ? null : started.getData();
    }

    private static void key(View dialer, int position) {
        // Clicks the keypad cell at that adapter position; positions 0, 1 and 2 type 123, and
        // position 4 types 5.
        row(dialer, R.id.dialer_recyler, position).findViewById(R.id.dialerText).performClick();
        idle(100);
    }

    @Test
    public void typedNumberIsCalledOnTheChosenSimAndAFoundContactOpens() {
        MainActivity activity = launcherWithPhone();
        View dialer = open(activity, R.id.util_2, DialerFragment.class).getView();
        key(dialer, 0);
        key(dialer, 1);
        key(dialer, 2);
        // The SIM chooser is shown once a number is typed with two SIMs present.
        assertEquals(View.VISIBLE, dialer.findViewById(R.id.sim_lay).getVisibility());
        dialer.findViewById(R.id.sim_2_img).performClick();
        dialer.findViewById(R.id.call_image).performClick();
        idle(200);
        TelecomManager telecom = activity.getSystemService(TelecomManager.class);
        // The call goes through TelecomManager to 123, and its account extra is sim-8902, the
        // account matching SIM 2's ICC id.
        assertEquals(Uri.fromParts("tel", "123", ""), shadowOf(telecom).getLastOutgoingCall().address);
        PhoneAccountHandle sim = shadowOf(telecom).getLastOutgoingCall().extras.getParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE);
        assertEquals("sim-8902", sim.getId());

        dialer.findViewById(R.id.search_icon).performClick();
        idle(500);
        ((EditText) dialer.findViewById(R.id.search_contacts)).setText("bo");
        // The contact search runs asynchronously, so the test polls up to 50 times, 100 ms apart,
        // until the bo filter leaves one row, then taps it.
        for (int i = 0; i < 50 && ((RecyclerView) dialer.findViewById(R.id.all_contacts_recylerview)).getAdapter().getItemCount() != 1; i++) {
            idle(100);
        }
        idle(100);
        assertEquals(BOB, tapFirstContact(activity, dialer, R.id.all_contacts_recylerview));
    }

    @Test
    public void simsReportingAnEmptyIccIdMatchNoCallAccount() {
        // With empty ICC ids, the call is still placed but carries no phone account handle.
        MainActivity activity = launcherWithPhone("", "");
        View dialer = open(activity, R.id.util_2, DialerFragment.class).getView();
        key(dialer, 0);
        dialer.findViewById(R.id.sim_1_img).performClick();
        dialer.findViewById(R.id.call_image).performClick();
        idle(200);
        assertNull(shadowOf(activity.getSystemService(TelecomManager.class)).getLastOutgoingCall().extras
                .getParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
    }

    @Test
    public void speedDialOpensTheContactCardOnlyForBuyers() {
        MainActivity activity = launcherWithPhone();
        View dialer = open(activity, R.id.util_2, DialerFragment.class).getView();
        // The speed-dial list shows Bob first; for a non-buyer the tap starts nothing and the lock
        // overlay is shown.
        assertEquals("Bob", ((TextView) row(dialer, R.id.left_recyler_view, 0).findViewById(R.id.contact_name)).getText().toString());
        assertNull(tapFirstContact(activity, dialer, R.id.left_recyler_view));
        assertEquals(View.VISIBLE, dialer.findViewById(R.id.lockLay).getVisibility());

        Constants.setItemPurchased(activity, true);
        // The page is reopened after the purchase so it reads the flag again, and the same tap now
        // opens Bob's contact.
        dialer = open(activity, R.id.util_2, DialerFragment.class).getView();
        assertEquals(BOB, tapFirstContact(activity, dialer, R.id.left_recyler_view));
    }

    @Test
    public void backspaceDeletesAndAnEmptyNumberIsNotCalled() {
        MainActivity activity = launcherWithPhone();
        View dialer = open(activity, R.id.util_2, DialerFragment.class).getView();
        // Types 5 and then the key at position 10; one backspace leaves 5.
        key(dialer, 4);
        key(dialer, 10);
        dialer.findViewById(R.id.remove_image).performClick();
        idle(200);
        assertEquals("5", ((TextView) dialer.findViewById(R.id.numberText)).getText().toString());
        // A long press on backspace must empty the number, since the call tap after it must place
        // no call at all.
        dialer.findViewById(R.id.remove_image).performLongClick();
        dialer.findViewById(R.id.call_image).performClick();
        idle(200);
        assertTrue(shadowOf(activity.getSystemService(TelecomManager.class)).getAllOutgoingCalls().isEmpty());
    }

    // ---- Quick apps ----

    @Test
    public void quickAppsShowMostUsedRecentAndLetterIndexAndLaunchThem() throws Exception {
        LauncherTestSupport.installExampleApps();
        Context context = LauncherTestSupport.app();
        long now = System.currentTimeMillis();
        // Mail has 60 s and music 600 s in the foreground today, so music must come first among
        // the two most-used apps.
        for (String[] use : new String[][]{{"com.example.mail", "60000"}, {"com.example.music", "600000"}}) {
            shadowOf(context.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                    UsageStatsBuilder.newBuilder().setPackageName(use[0]).setTotalTimeInForeground(Long.parseLong(use[1]))
                            .setFirstTimeStamp(now - 3600000).setLastTimeStamp(now - 60000).build());
        }
        // Allowing the usage-stats op lets the quick apps page read these stats.
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                context.getApplicationInfo().uid, context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Fresh is installed a moment after the others, and the recent list must show it first
        // among its five entries.
        Thread.sleep(5);
        LauncherTestSupport.installApp("com.example.fresh", "Fresh", "com.example.fresh.Main", 0);
        MainActivity activity = LauncherTestSupport.startLauncher().get();
        View page = open(activity, R.id.util_3, QuickAppsFragment.class).getView();

        ViewGroup used = page.findViewById(R.id.most_used_apps);
        assertEquals(2, used.getChildCount());
        tap(used.getChildAt(0));
        assertEquals(new ComponentName("com.example.music", "com.example.music.Player"), lastStarted(activity).getComponent());

        ViewGroup recent = page.findViewById(R.id.most_recent_apps);
        assertEquals(5, recent.getChildCount());
        tap(recent.getChildAt(0));
        assertEquals(new ComponentName("com.example.fresh", "com.example.fresh.Main"), lastStarted(activity).getComponent());

        // The index letters are the first letters of the names the host reports.
        List<PInfo> sameLetter = new ArrayList<>();
        PInfo game = null;
        // The letter comes from the game's name as the app list holds it, so the expected set is
        // built from that same list and in its order.
        for (PInfo p : QuickAppsFragment.flowAllAppsList) if (p.getPname().equals("com.example.game")) game = p;
        String letter = game.getAppname().substring(0, 1).toUpperCase();
        for (PInfo p : QuickAppsFragment.flowAllAppsList) if (p.getAppname().toUpperCase().startsWith(letter)) sameLetter.add(p);
        ViewGroup letters = page.findViewById(R.id.flow_index);
        for (int i = 0; i < letters.getChildCount(); i++) {
            if (((TextView) letters.getChildAt(i)).getText().equals(letter)) letters.getChildAt(i).performClick();
        }
        idle(400);
        ViewGroup apps = page.findViewById(R.id.apps_view);
        // Clicking the letter fills apps_view with exactly those apps in list order, so the game's
        // index in sameLetter is its index in the view.
        assertEquals(sameLetter.size(), apps.getChildCount());
        tap(apps.getChildAt(sameLetter.indexOf(game)));
        assertEquals(new ComponentName("com.example.game", "com.example.game.Play"), lastStarted(activity).getComponent());
    }

    @Test
    public void withoutUsageAccessTheButtonAsksForItAndReturningWithoutItSaysSo() {
        Context context = LauncherTestSupport.app();
        // With the usage-stats op ignored, the page shows the usage access button.
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                context.getApplicationInfo().uid, context.getPackageName(), AppOpsManager.MODE_IGNORED);
        MainActivity activity = LauncherTestSupport.startLauncher().get();
        View page = open(activity, R.id.util_3, QuickAppsFragment.class).getView();
        View button = page.findViewById(R.id.usage_access_btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The button starts the usage access settings for a result.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, ask.getAction());
        // Returning with result code 0 while access is still off shows the please_usage_access
        // toast.
        shadowOf(activity).receiveResult(ask, 0, null);
        assertEquals(activity.getString(R.string.please_usage_access), ShadowToast.getTextOfLatestToast());
    }

    // ---- Calendar and clock ----

    @Test
    public void calendarTabShowsTodayAndTheClockFollowsTheTime() throws Exception {
        MainActivity activity = LauncherTestSupport.startLauncher().get();
        View page = open(activity, R.id.util_4, CalendarFragment.class).getView();
        // Today's date is formatted in the default locale, the same way the test expects the page
        // to show it.
        assertEquals(new SimpleDateFormat("EEEE MMMM dd").format(new Date()), ((TextView) page.findViewById(R.id.todayIs)).getText().toString());

        Thread.sleep(1500); // the clock's timer runs on the wall clock
        idle(100);
        SimpleAnalogClock clock = page.findViewById(R.id.clock);
        Calendar now = Calendar.getInstance();
        // The clock's hour and minute fields are read by reflection and compared in minutes with
        // the 12-hour Calendar.HOUR; the delta of 1 allows for a minute change between the two
        // reads.
        int shown = (int) ReflectionHelpers.getField(clock, "hour") * 60 + (int) ReflectionHelpers.getField(clock, "minute");
        assertEquals(now.get(Calendar.HOUR) * 60 + now.get(Calendar.MINUTE), shown, 1);
    }

    @Test
    public void rebuiltPagesStopTheClockTimerOfTheCalendarViewTheyReplace() {
        ActivityController<MainActivity> launcher = LauncherTestSupport.startLauncher();
        CalendarFragment calendar = open(launcher.get(), R.id.util_4, CalendarFragment.class);
        // Saved so the test can show that the rebuild replaces this timer and cancels it.
        Timer first = calendar.timer;
        // as a new page slide animation from settings does
        MainActivity.checkViewPagerTransform = true;
        launcher.pause().resume();
        idle(1000);
        // The same fragment object now holds a new timer.
        assertNotSame(first, calendar.timer);
        // A cancelled java.util.Timer throws IllegalStateException on schedule, which proves the
        // old timer was stopped.
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1000));
    }
}
