/*
 * Robolectric tests that drive the launcher's drawer through the long-press popup and each of its
 * actions, and through the hidden and locked apps screens. They check the results in stored lists,
 * toasts, dialogs and started intents. Most tests store state through Constants or ArrayHelper, or
 * install apps, before starting MainActivity, so the launcher reads that state when it loads. Two
 * test doubles support this: a LauncherApps shadow records the shortcuts it is asked to start in a
 * static list, and PackResources supplies an icon pack's appfilter from a string. Touch helpers
 * send raw motion events and then advance the clock with idle so the launcher's delayed work runs.
 * Screens that ask for the device credential are opened through openConfirmed, which answers the
 * first for-result request with RESULT_OK.
 */
package zennotec.launcher.scifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import zennotec.launcher.scifi.utils.ArrayHelper;
import zennotec.launcher.scifi.utils.EditIconActivity;
import zennotec.launcher.scifi.utils.HomeFragment2;
import zennotec.launcher.scifi.utils.LaunchApp;
import zennotec.launcher.scifi.utils.MyPopUpWindow;
import zennotec.launcher.scifi.utils.PInfo;
import zennotec.launcher.scifi.utils.ShowAllIcons;
import zennotec.launcher.settings.HiddenAppsActivity;
import zennotec.launcher.settings.LockedAppsActivity;

/** Jobs 10-18: the long-press popup and its actions, and the hidden apps screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppActionsJobsTest.ShortcutStarts.class)
public class AppActionsJobsTest {

    /**
     * Package and activity of the example mail app. Entries for it are stored as
     * "package//activity", for example in the hidden and recent lists.
     */
    private static final String MAIL = "com.example.mail", MAIL_ACTIVITY = "com.example.mail.Inbox";
    /**
     * Only a package name is needed here: the shortcut test and the uninstall test match on the
     * package alone.
     */
    private static final String CHROME = "com.android.chrome";

    /** The host's LauncherApps, which here also records the shortcuts it is asked to start. */
    @Implements(LauncherApps.class)
    public static class ShortcutStarts extends ShadowLauncherApps {
        /**
         * Entries have the form "package/shortcutId". The list is static, so the test reads it
         * without holding the shadow instance; the one test that reads it clears it first.
         */
        static final List<String> started = new ArrayList<>();

        /**
         * Records the request instead of launching anything. For example, Chrome's shortcut
         * "new_tab" is stored as "com.android.chrome/new_tab".
         */
        @Implementation
        @Override
        protected void startShortcut(String packageName, String shortcutId, Rect sourceBounds, Bundle options, UserHandle user) {
            started.add(packageName + "/" + shortcutId);
        }
    }

    private MainActivity main;

    /**
     * Apps are installed first so they already exist when the launcher loads its lists at start.
     */
    private void startWithApps() throws Exception {
        LauncherTestSupport.installExampleApps();
        main = LauncherTestSupport.startLauncher().get();
    }

    @Test
    public void longPressOpensTheActionPopup() throws Exception {
        // The long press is held long enough to open the popup before its rows are read.
        startWithApps();
        longPress(MAIL);
        assertTrue(MyPopUpWindow.popupWindowApp.isShowing());
        // These are the rows for an app that is neither locked nor hidden and has no shortcuts;
        // once the app is locked, the second row reads "Unlock" instead.
        assertEquals(Arrays.asList("Add to home", "Lock", "Hide", "Edit icon", "App info", "Uninstall"), popupTexts());
    }

    @Test
    public void shortcutRowStartsTheAppShortcut() throws Exception {
        LauncherTestSupport.installExampleApps();
        // ShortcutInfo.Builder takes the owning package from the context. Overriding
        // getPackageName therefore makes the shortcut belong to Chrome, so Chrome's popup lists
        // it.
        Context chrome = new ContextWrapper(LauncherTestSupport.app()) {
            @Override
            public String getPackageName() {
                return CHROME;
            }
        };
        // Only a short label and an intent are set. The label is the text the popup row shows.
        ShortcutInfo newTab = new ShortcutInfo.Builder(chrome, "new_tab").setShortLabel("New tab")
                .setIntent(new Intent(Intent.ACTION_VIEW)).build();
        ((ShortcutStarts) Shadow.extract(LauncherTestSupport.app().getSystemService(LauncherApps.class))).addDynamicShortcut(newTab);
        // The shortcut is registered and the record cleared before the launcher starts. This way
        // the launcher's query sees the shortcut, and no earlier start can leave entries in the
        // record.
        ShortcutStarts.started.clear();
        main = LauncherTestSupport.startLauncher().get();

        choose(CHROME, "New tab");
        // Picking the row must start exactly one shortcut and close the popup.
        assertEquals(Collections.singletonList(CHROME + "/new_tab"), ShortcutStarts.started);
        assertFalse(MyPopUpWindow.popupWindowApp.isShowing());
    }

    @Test
    public void addToHomePutsTheAppOnTheHomeGrid() throws Exception {
        startWithApps();
        choose(MAIL, "Add to home");
        List<String> home = new ArrayHelper(main).getArray("home_array");
        // The example setup leaves two apps on home, so the added app becomes the third entry. Its
        // entry has a further "//" part after package and activity.
        assertEquals(3, home.size());
        assertTrue(home.get(2).startsWith(MAIL + "//" + MAIL_ACTIVITY + "//"));
        assertEquals("Added to home screen", ShadowToast.getTextOfLatestToast());
        // The first child of the home container is expected to show three icons after the add.
        assertEquals(3, ((ViewGroup) HomeFragment2.apps_icon_container.getChildAt(0)).getChildCount());
    }

    @Test
    public void addToHomeIsRefusedWhenHomeIsFull() throws Exception {
        // The first-run flag and a 16-entry home list are stored before the launcher starts. With
        // 16 entries the add is refused and the list size stays at 16.
        LauncherTestSupport.app().getSharedPreferences("Mypref", 0).edit().putString(Constants.FIRST_TIME_LAUNCHER, "done").commit();
        new ArrayHelper(LauncherTestSupport.app()).saveArray("home_array",
                new ArrayList<>(Collections.nCopies(16, "com.example.camera//com.example.camera.Shoot")));
        startWithApps();
        choose(MAIL, "Add to home");
        assertEquals("No More Space Available", ShadowToast.getTextOfLatestToast());
        assertEquals(16, new ArrayHelper(main).getArray("home_array").size());
    }

    @Test
    public void lockedAppOpensOnlyAfterTheDeviceCredential() throws Exception {
        startWithApps();
        // Lock is a prime feature (see lockAndHideNeedPrimeButUnlockDoesNot), so it is marked
        // purchased to skip the prime dialog.
        Constants.setItemPurchased(main, true);
        // Without a secure lock, a locked app only shows a toast (next test), so the secure lock
        // is set first.
        secureLock();
        choose(MAIL, "Lock");
        assertEquals(Collections.singletonList(MAIL), Constants.getLockedList(main));

        // Tapping the locked app starts the Unlock screen rather than the app itself.
        tap(MAIL);
        Intent unlock = shadowOf(main).getNextStartedActivity();
        assertEquals(LaunchApp.Unlock.class.getName(), unlock.getComponent().getClassName());
        LaunchApp.Unlock screen = Robolectric.buildActivity(LaunchApp.Unlock.class, unlock).setup().get();
        // Unlock asks for the credential through a for-result activity. Answering RESULT_OK makes
        // it start the mail activity by its exact component.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(new ComponentName(MAIL, MAIL_ACTIVITY), shadowOf(screen).getNextStartedActivity().getComponent());
    }

    @Test
    public void lockedAppStaysClosedWithoutSecureLockOrConfirmedCredential() throws Exception {
        startWithApps();
        // Adding to the list directly skips the prime check. With no secure lock set, the tap
        // starts nothing and shows the screen-lock toast.
        Constants.addToLockList(main, MAIL);
        tap(MAIL);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.locked_app_needs_screen_lock), ShadowToast.getTextOfLatestToast());

        secureLock();
        tap(MAIL);
        LaunchApp.Unlock screen = Robolectric.buildActivity(LaunchApp.Unlock.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Intent ask = shadowOf(screen).getNextStartedActivity();
        // A cancelled credential prompt must start nothing and finish the Unlock screen.
        shadowOf(screen).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lockedAppsScreenListsTheLockedAppAndItsCrossUnlocksIt() throws Exception {
        // The list is stored before the screen opens, because the screen lists what it finds on
        // creation.
        Constants.addToLockList(LauncherTestSupport.app(), MAIL);
        secureLock();
        LockedAppsActivity screen = openConfirmed(LockedAppsActivity.class, new Intent(LauncherTestSupport.app(), LockedAppsActivity.class));
        ViewGroup row = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.flow_lay)).getChildAt(0);
        // Child 2 of a row is its cross. The 700 ms idle outlasts the 500 ms slide, so the row is
        // gone by the time of the check.
        row.getChildAt(2).performClick();
        LauncherTestSupport.idle(700);
        assertTrue(Constants.getLockedList(screen).isEmpty());
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.flow_lay)).getChildCount());
    }

    @Test
    public void lockAndHideNeedPrimeButUnlockDoesNot() throws Exception {
        startWithApps();
        // Without a purchase, Lock and Hide each show the prime dialog and change no list.
        choose(MAIL, "Lock");
        assertPrimeDialogShown();
        assertTrue(Constants.getLockedList(main).isEmpty());

        choose(MAIL, "Hide");
        assertPrimeDialogShown();
        assertTrue(Constants.getHiddenList(main).isEmpty());

        // Unlock is offered once the app is locked, and it works without a purchase.
        Constants.addToLockList(main, MAIL);
        choose(MAIL, "Unlock");
        assertTrue(Constants.getLockedList(main).isEmpty());
    }

    @Test
    public void hidingTakesTheAppOutOfTheDrawer() throws Exception {
        startWithApps();
        Constants.setItemPurchased(main, true);
        choose(MAIL, "Hide");
        // A hidden entry names package and activity, unlike a locked entry, which is the package
        // alone.
        assertEquals(Collections.singletonList(MAIL + "//" + MAIL_ACTIVITY), Constants.getHiddenList(main));
        assertFalse(LauncherTestSupport.drawerLabels().contains(MAIL));
    }

    @Test
    public void hiddenEntryHidesOneActivityWhileLockedEntryLocksTheWholePackage() throws Exception {
        // Both activities share one package, so that hiding one activity and locking the package
        // can be told apart.
        LauncherTestSupport.installApp("com.example.office", "Docs", "com.example.office.Docs", ApplicationInfo.CATEGORY_PRODUCTIVITY);
        LauncherTestSupport.installApp("com.example.office", "Sheets", "com.example.office.Sheets", ApplicationInfo.CATEGORY_PRODUCTIVITY);
        Constants.addAppTohiddenList(LauncherTestSupport.app(), "com.example.office//com.example.office.Docs");
        Constants.addToLockList(LauncherTestSupport.app(), "com.example.office");
        secureLock();
        main = LauncherTestSupport.startLauncher().get();
        // Only Sheets stays in the drawer, because the hidden entry names only Docs. Since the
        // lock covers the whole package, tapping Sheets still routes to Unlock.
        assertEquals(1, AllAppsFragment.allAppsList.size());
        assertEquals("com.example.office.Sheets", AllAppsFragment.allAppsList.get(0).getLaunchName());

        tap("com.example.office");
        assertEquals(LaunchApp.Unlock.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hiddenAppsScreenListsLaunchesAndUnhides() throws Exception {
        startWithApps();
        Constants.addAppTohiddenList(main, MAIL + "//" + MAIL_ACTIVITY);
        // The hidden list changes after the launcher has started, so the drawer is reloaded and
        // given time to finish.
        MainActivity.loadPackages(main);
        LauncherTestSupport.idle(500);
        secureLock();

        // The menu item starts HiddenAppsActivity, which asks for the credential before it lists
        // anything.
        LauncherTestSupport.drawerMenu("Hidden apps");
        HiddenAppsActivity screen = openConfirmed(HiddenAppsActivity.class, shadowOf(main).getNextStartedActivity());
        ViewGroup row = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.flow_lay)).getChildAt(0);
        // Tapping a row launches the hidden app's package.
        row.performClick();
        assertEquals(MAIL, shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());

        // The cross removes the hidden entry. Going back and idling lets the drawer show the app
        // again.
        row.getChildAt(2).performClick();
        LauncherTestSupport.idle(700);
        assertTrue(Constants.getHiddenList(screen).isEmpty());
        screen.onBackPressed();
        LauncherTestSupport.idle(500);
        assertTrue(LauncherTestSupport.drawerLabels().contains(MAIL));
    }

    @Test
    public void hiddenAppsScreenCopesWithRemovedAppAndCancelledCheck() throws Exception {
        // The entry names a package that is not installed. Its row must show "(unknown)", and
        // tapping it must only show a toast.
        Constants.addAppTohiddenList(LauncherTestSupport.app(), "com.gone.app//com.gone.app.Main");
        secureLock();
        HiddenAppsActivity screen = openConfirmed(HiddenAppsActivity.class, new Intent(LauncherTestSupport.app(), HiddenAppsActivity.class));
        ViewGroup row = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.flow_lay)).getChildAt(0);
        assertEquals("(unknown)", ((TextView) row.getChildAt(1)).getText().toString());
        row.performClick();
        assertEquals("Package not found", ShadowToast.getTextOfLatestToast());

        // Here the credential request is answered with RESULT_CANCELED, and the screen must finish
        // without listing.
        HiddenAppsActivity cancelled = Robolectric.buildActivity(HiddenAppsActivity.class).setup().get();
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
    }

    /** Without a secure lock both screens list at once; quick crosses, before the list reloads, each take off their own app. */
    @Test
    public void hiddenAndLockedScreensListWithoutSecureLockAndQuickCrossesTakeOffTheirOwnApp() throws Exception {
        // Three packages are each both locked and hidden, with hidden entries of the form
        // "pkg//pkg.Main".
        for (String pkg : Arrays.asList(MAIL, CHROME, "com.example.game")) {
            Constants.addToLockList(LauncherTestSupport.app(), pkg);
            Constants.addAppTohiddenList(LauncherTestSupport.app(), pkg + "//" + pkg + ".Main");
        }
        // These snapshots keep the stored order, so subList(2, 3) is the third entry, the only one
        // that should survive.
        List<String> locked = Constants.getLockedList(LauncherTestSupport.app()), hidden = Constants.getHiddenList(LauncherTestSupport.app());
        // No secure lock is set here, so both screens list at once. Crossing rows 0, 0 and 1
        // before the reload must remove the first two entries and not hit one entry twice.
        crossFirstRowTwiceThenSecond(Robolectric.buildActivity(LockedAppsActivity.class).setup().get());
        crossFirstRowTwiceThenSecond(Robolectric.buildActivity(HiddenAppsActivity.class).setup().get());
        assertEquals(locked.subList(2, 3), Constants.getLockedList(LauncherTestSupport.app()));
        assertEquals(hidden.subList(2, 3), Constants.getHiddenList(LauncherTestSupport.app()));
    }

    @Test
    public void editIconSavesTheIconPicked() throws Exception {
        // The icon pack app answers the THEMES intent filter, so the edit screen lists it as a
        // pack.
        LauncherTestSupport.installApp("com.example.iconpack", "Icons", "com.example.iconpack.Themes", ApplicationInfo.CATEGORY_UNDEFINED);
        shadowOf(LauncherTestSupport.app().getPackageManager()).addIntentFilterForActivity(
                new ComponentName("com.example.iconpack", "com.example.iconpack.Themes"), new IntentFilter("org.adw.launcher.THEMES"));
        // The pack's appfilter maps the mail activity to the launcher's dock_mail drawable.
        ShadowPackageManager.resources.put("com.example.iconpack", new PackResources(item(MAIL + "/" + MAIL_ACTIVITY, "dock_mail")));
        startWithApps();
        choose(MAIL, "Edit icon");

        // Edit icon starts EditIconActivity; tapping its first pack row then opens ShowAllIcons
        // for that pack.
        EditIconActivity edit = Robolectric.buildActivity(EditIconActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((ViewGroup) edit.findViewById(R.id.edit_icon_pack_list)).getChildAt(0).performClick();
        ShowAllIcons icons = Robolectric.buildActivity(ShowAllIcons.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        // This gives the picker time to scan the appfilter and fill its grid.
        LauncherTestSupport.idle(500);
        ((ViewGroup) icons.findViewById(R.id.showAllIcon)).getChildAt(0).findViewById(R.id.imageView8).performClick();
        // The saved entry is "ComponentInfo{pkg/activity}//packPackage//drawableId". Picking an
        // icon also finishes the picker.
        assertEquals(Collections.singletonList("ComponentInfo{" + MAIL + "/" + MAIL_ACTIVITY + "}//com.example.iconpack//" + R.drawable.dock_mail),
                Constants.getCustomList(icons));
        assertTrue(icons.isFinishing());

        // With no icon pack chosen, the drawer shows the picked icon for this app and the others keep their own.
        LauncherTestSupport.idle(2000);
        // The 2000 ms idle gives the drawer time to reload, so the check sees the picked icon.
        assertEquals(R.drawable.dock_mail, drawerIcon(MAIL));
        assertNotEquals(R.drawable.dock_mail, drawerIcon(CHROME));
    }

    @Test
    public void iconPickerListsEachDrawableOnceAndNoneWithoutAnAppfilter() throws Exception {
        LauncherTestSupport.installApp("com.example.iconpack", "Icons", "com.example.iconpack.Themes", ApplicationInfo.CATEGORY_UNDEFINED);
        // Four items name only three distinct drawables (dock_mail twice), so the header must read
        // "3 icons found".
        ShadowPackageManager.resources.put("com.example.iconpack", new PackResources(item("a/a.A", "dock_mail")
                + item("b/b.B", "dock_camera") + item("c/c.C", "dock_music") + item("d/d.D", "dock_mail")));
        assertEquals("3 icons found", iconsFound());
        // With no items, getIdentifier reports no xml resource, and the picker finds nothing.
        ShadowPackageManager.resources.put("com.example.iconpack", new PackResources(null));
        assertEquals("0 icons found", iconsFound());
    }

    private static String iconsFound() {
        LauncherTestSupport.idle(0); // holds the picker's scan for idle() below, so it cannot race it on a pool thread
        ShowAllIcons icons = Robolectric.buildActivity(ShowAllIcons.class, new Intent(LauncherTestSupport.app(), ShowAllIcons.class)
                .putExtra("pack", "com.example.iconpack")).setup().get();
        // This gives the picker time to finish its scan before the header is read.
        LauncherTestSupport.idle(500);
        return ((TextView) icons.findViewById(R.id.headerText)).getText().toString();
    }

    private static String item(String component, String drawable) {
        // For example, item("a/a.A", "dock_mail") gives <item component="ComponentInfo{a/a.A}"
        // drawable="dock_mail"/>.
        return "<item component=\"ComponentInfo{" + component + "}\" drawable=\"" + drawable + "\"/>";
    }

    /**
     * Finds the drawer row by the app's label and returns the resource id that its icon drawable
     * was created from. It throws if the package is not in the drawer.
     */
    private int drawerIcon(String pkg) {
        for (PInfo info : AllAppsFragment.allAppsList) {
            if (info.getPname().equals(pkg)) {
                View row = LauncherTestSupport.rowWithText(LauncherTestSupport.fragment(main, AllAppsFragment.class).getView(), info.getAppname());
                return shadowOf(((ImageView) row.findViewById(R.id.appicon)).getDrawable()).getCreatedFromResId();
            }
        }
        throw new AssertionError(pkg + " is not in the drawer");
    }

    @Test
    public void appInfoRowOpensTheSystemDetailsPage() throws Exception {
        startWithApps();
        choose(MAIL, "App info");
        Intent started = shadowOf(main).getNextStartedActivity();
        // App info opens the system details page, with a "package:" data uri for the app.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals(Uri.parse("package:" + MAIL), started.getData());
    }

    @Test
    public void uninstallConfirmedBySystemClearsTheAppFromLauncherLists() throws Exception {
        startWithApps();
        // Recents hold both Chrome and mail, so the test can show that only Chrome's entry is
        // removed.
        new ArrayHelper(main).saveArray("RECENT_APPS", new ArrayList<>(Arrays.asList(CHROME + "//com.google.android.apps.chrome.Main", MAIL + "//" + MAIL_ACTIVITY)));
        choose(CHROME, "Uninstall");

        // The popup starts UninstallActivity, which asks the system with ACTION_UNINSTALL_PACKAGE
        // for a result.
        UninstallActivity screen = Robolectric.buildActivity(UninstallActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, ask.getAction());
        assertEquals(Uri.parse("package:" + CHROME), ask.getData());
        // RESULT_OK stands for the system confirming the uninstall. Chrome's entries then leave
        // home and recents, and the screen finishes.
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(Collections.singletonList("com.android.dialer//com.android.dialer.DialtactsActivity"), new ArrayHelper(main).getArray("home_array"));
        assertEquals(Collections.singletonList(MAIL + "//" + MAIL_ACTIVITY), new ArrayHelper(main).getArray("RECENT_APPS"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelledUninstallLeavesTheListsAlone() throws Exception {
        new ArrayHelper(LauncherTestSupport.app()).saveArray("home_array", new ArrayList<>(Collections.singletonList(MAIL + "//" + MAIL_ACTIVITY)));
        UninstallActivity screen = Robolectric.buildActivity(UninstallActivity.class,
                new Intent(LauncherTestSupport.app(), UninstallActivity.class).putExtra("package_name", MAIL)).setup().get();
        // A cancelled request leaves home_array unchanged and still finishes the screen.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Collections.singletonList(MAIL + "//" + MAIL_ACTIVITY), new ArrayHelper(screen).getArray("home_array"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void uninstallKeepsAnAppWhosePackageNameItBegins() throws Exception {
        // This package name begins with the mail package's name. Removal must match the whole
        // package, so ".pro" entries survive.
        String pro = MAIL + ".pro//" + MAIL + ".pro.Inbox";
        ArrayHelper lists = new ArrayHelper(LauncherTestSupport.app());
        lists.saveArray("home_array", new ArrayList<>(Arrays.asList(pro, MAIL + "//" + MAIL_ACTIVITY)));
        // Category entries take the form "APP_PACK//package//category". The package sits in the
        // middle, so a prefix match on the entry would not find it.
        lists.saveArray("MAIN_CAT_LIST", new ArrayList<>(Arrays.asList("APP_PACK//" + MAIL + ".pro//Social", "APP_PACK//" + MAIL + "//Social")));
        UninstallActivity screen = Robolectric.buildActivity(UninstallActivity.class,
                new Intent(LauncherTestSupport.app(), UninstallActivity.class).putExtra("package_name", MAIL)).setup().get();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(Collections.singletonList(pro), lists.getArray("home_array"));
        assertEquals(Collections.singletonList("APP_PACK//" + MAIL + ".pro//Social"), lists.getArray("MAIN_CAT_LIST"));
    }

    /**
     * Only a down event is sent. Advancing the clock 600 ms with no up turns the touch into a held
     * press.
     */
    private static void longPress(String app) {
        LauncherTestSupport.touch(LauncherTestSupport.rowWithText(AllAppsFragment.recyclerView, app), MotionEvent.ACTION_DOWN, 1, 1);
        LauncherTestSupport.idle(600);
    }

    /** Long-presses the app in the drawer and picks the popup row showing text. */
    private static void choose(String app, String text) {
        longPress(app);
        // This waits 300 ms so the action's delayed work has run before the test checks its
        // results.
        popupRow(text).performClick();
        LauncherTestSupport.idle(300);
    }

    private static void tap(String app) {
        View cell = LauncherTestSupport.rowWithText(AllAppsFragment.recyclerView, app);
        // Down and up are sent with no idle between them, so the touch counts as a tap and not a
        // held press.
        LauncherTestSupport.touch(cell, MotionEvent.ACTION_DOWN, 1, 1);
        LauncherTestSupport.touch(cell, MotionEvent.ACTION_UP, 1, 1);
    }

    private static View popupRow(String text) {
        return LauncherTestSupport.rowWithText(MyPopUpWindow.popupWindowApp.getContentView(), text);
    }

    private static List<String> popupTexts() {
        // The popup content's first child holds the rows, and each row's child 1 is its label.
        ViewGroup rows = (ViewGroup) ((ViewGroup) MyPopUpWindow.popupWindowApp.getContentView()).getChildAt(0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return texts;
    }

    private static void secureLock() {
        KeyguardManager keyguard = LauncherTestSupport.app().getSystemService(KeyguardManager.class);
        // Both the keyguard flag and the device flag are set, so the launcher sees a secure lock
        // whichever of the two it checks.
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setIsDeviceSecure(true);
    }

    /** Taps the first row's cross twice and the second row's once, all within the rows' 500 ms slide. */
    private static void crossFirstRowTwiceThenSecond(Activity screen) {
        ViewGroup rows = screen.findViewById(R.id.flow_lay);
        // All three seeded entries must be listed before any cross is tapped.
        assertEquals(3, rows.getChildCount());
        for (int row : new int[]{0, 0, 1}) {
            ((ViewGroup) rows.getChildAt(row)).getChildAt(2).performClick();
        }
        // The 700 ms idle outlasts the slide, so every removal has finished before the lists are
        // read.
        LauncherTestSupport.idle(700);
    }

    private static <T extends Activity> T openConfirmed(Class<T> type, Intent intent) {
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        // The screen's first for-result request is the credential prompt, and answering RESULT_OK
        // lets the screen list its entries.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        return screen;
    }

    private static void assertPrimeDialogShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Prime feature", shadowOf(dialog).getTitle().toString());
        // The dialog is dismissed so the next step of the test starts with no dialog showing.
        dialog.dismiss();
    }

    /** The icon pack's resources as the host reports them: its res/xml/appfilter holds the items (none: no appfilter), naming the launcher's drawables. */
    private static class PackResources extends Resources {
        /**
         * Null means the pack has no appfilter.
         */
        private final String items;

        /**
         * Built on the app's own assets, metrics and configuration, so lookups this class does not
         * override resolve against the launcher's resources.
         */
        PackResources(String items) {
            super(LauncherTestSupport.app().getAssets(), LauncherTestSupport.app().getResources().getDisplayMetrics(),
                    LauncherTestSupport.app().getResources().getConfiguration());
            this.items = items;
        }

        @Override
        public int getIdentifier(String name, String type, String pkg) {
            // An xml lookup returns id 1 when items exist and 0 (not found) when they are null.
            // Other lookups use the launcher's package, so a name such as "dock_mail" resolves to
            // R.drawable.dock_mail.
            return type.equals("xml") ? (items == null ? 0 : 1) : super.getIdentifier(name, type, LauncherTestSupport.app().getPackageName());
        }

        @Override
        public XmlResourceParser getXml(int id) {
            // Only id 1 is served from the items; any other id goes to the real resources.
            if (id != 1) return super.getXml(id);
            try {
                XmlPullParser parser = Xml.newPullParser();
                // The items are wrapped in a resources root so the parser sees one well-formed
                // document.
                parser.setInput(new StringReader("<resources>" + items + "</resources>"));
                // XmlResourceParser is an interface, so a proxy forwards each call to the pull
                // parser by reflection.
                return (XmlResourceParser) Proxy.newProxyInstance(XmlResourceParser.class.getClassLoader(),
                        new Class<?>[]{XmlResourceParser.class}, (proxy, method, args) -> method.invoke(parser, args));
            } catch (Exception e) {
                // Checked exceptions from parser setup are rethrown unchecked, because getXml
                // declares none.
                throw new IllegalStateException(e);
            }
        }
    }
}
