/*
 * Checks the premium purchase, the ad and upsell fallbacks and the unread-notification badges
 * against a launcher started through LauncherTestSupport with the example apps installed. Each
 * test drives real activities and services built by Robolectric, then asserts on static flags in
 * Constants, stored preferences and the visibility of static views. setUp clears the static state
 * these tests change, because static fields outlive a single test. homeBadge maps a package to its
 * badge view through the stored home list, so badge checks depend on the grid keeping that list's
 * order.
 */
package zennotec.launcher.scifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zennotec.launcher.scifi.utils.ArrayHelper;
import zennotec.launcher.scifi.utils.HomeFragment2;
import zennotec.launcher.scifi.utils.MyNotificationService;

/** Jobs 54-56: buying premium, the ads and upsells, unread-notification badges; job 57 has no code beyond a broadcast. */
@RunWith(RobolectricTestRunner.class)
public class PremiumAdsBadgesJobsTest {

    /**
     * Taken when each test instance is built, so every test reads and writes the same
     * application's preferences.
     */
    private final Context app = LauncherTestSupport.app();

    @Before
    public void setUp() throws Exception {
        // Both flags are static and one test below sets SHOW_PRIME_OWN to true, so they are
        // cleared before every start.
        Constants.PRE_SET_EDIT = false;
        Constants.SHOW_PRIME_OWN = false;
        // Counts left over from an earlier test's posted notifications would otherwise show badges
        // at this test's start.
        MyNotificationService.notiCountsList.clear();
        LauncherTestSupport.installExampleApps();
    }

    @Test
    public void buyingPremiumEndsInTheUnpaidBranchWhenBillingAnswersUnpaid() {
        ActivityController<MainActivity> main = LauncherTestSupport.startLauncher();
        // The settings row only yields a started intent; the billing screen is then built from
        // that intent by hand.
        Intent intent = StyleEditJobsTest.openFromSettings(main, "Premium");
        assertEquals(new ComponentName(app, BillingActivity.class), intent.getComponent());

        ActivityController<BillingActivity> billing = Robolectric.buildActivity(BillingActivity.class, intent).setup();
        // Lets the screen's setup and queued background work run; afterwards the progress bar must
        // be gone and the purchase button showing the price.
        LauncherTestSupport.idle(1000);
        TextView purchase = billing.get().findViewById(R.id.purchase_btn);
        assertEquals(View.GONE, billing.get().findViewById(R.id.pr_bar).getVisibility());
        assertEquals(View.VISIBLE, purchase.getVisibility());
        assertEquals(app.getString(R.string.purchase_premium) + " - $4.99", purchase.getText().toString());

        purchase.performClick();
        LauncherTestSupport.idle(1000);
        // Staying open with the purchased flag still false is what marks the unpaid branch.
        assertFalse(billing.get().isFinishing());
        assertFalse(Constants.isItemPurchased(app));
    }

    @Test
    public void ownedPremiumIsRefusedByTheBillingScreenAndAnnouncedOnceOnHome() {
        Constants.setItemPurchased(app, true);
        // Only create() runs, so the finish and the toast must both happen in onCreate when
        // premium is already stored as bought.
        ActivityController<BillingActivity> billing = Robolectric.buildActivity(BillingActivity.class).create();
        assertTrue(billing.get().isFinishing());
        assertEquals(app.getString(R.string.item_already_owned), ShadowToast.getTextOfLatestToast());

        Constants.SHOW_PRIME_OWN = true;
        LauncherTestSupport.startLauncher();
        Dialog owned = ShadowDialog.getLatestDialog();
        assertTrue(owned.isShowing());
        // The flag is cleared once the dialog shows, which keeps the announcement from repeating
        // on the next start.
        assertFalse(Constants.SHOW_PRIME_OWN);
        // The start's purchase restore: billing owns no purchase here, so the flag is cleared.
        assertFalse(Constants.isItemPurchased(app));
    }

    @Test
    public void widgetPageAdLoadsNoneAndFallsBackToThePrimeDialogButNotForBuyers() {
        LauncherTestSupport.startLauncher();
        // With no premium and no ad loaded, the click is expected to fall back to the prime
        // AlertDialog.
        WidgetPage.create_collection.performClick();
        LauncherTestSupport.idle(500);
        AlertDialog prime = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prime.isShowing());
        prime.dismiss();

        // Clears the recorded latest dialog, so a null below proves the second click showed none.
        ShadowAlertDialog.reset();
        Constants.setItemPurchased(app, true);
        WidgetPage.create_collection.performClick();
        LauncherTestSupport.idle(500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void hideAppIconsIsOfferedWithPremiumAndRevertedWhenTheSheetIsDismissed() {
        Constants.setHideAppIcon(app, true);
        ActivityController<MainActivity> main = LauncherTestSupport.startLauncher();
        // The sheet is the first showing BottomSheetDialog; get() throws when the start showed
        // none, failing the test.
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog instanceof BottomSheetDialog && dialog.isShowing()).findFirst().get();
        sheet.findViewById(R.id.prime_button).performClick();
        assertEquals(new ComponentName(app, BillingActivity.class), shadowOf(main.get()).getNextStartedActivity().getComponent());

        sheet.dismiss();
        // Dismissing the sheet without buying must turn hiding app icons back off.
        LauncherTestSupport.idle(1000);
        assertFalse(Constants.isHideAppIcon(app));
    }

    private static StatusBarNotification notification(String pkg) {
        return notification(pkg, 1);
    }

    /**
     * Two notifications of one package differ only in id, which makes their keys differ so they
     * can be removed one at a time.
     */
    private static StatusBarNotification notification(String pkg, int id) {
        return new StatusBarNotification(pkg, pkg, id, null, 0, 0, 0, new Notification(), Process.myUserHandle(),
                System.currentTimeMillis());
    }

    private View homeBadge(String pkg) {
        // Entries look like "package//activity"; an entry's index in this stored list is taken as
        // its cell's index in the home grid, so the dialer at index 0 maps to grid child 0.
        ArrayList<String> home = new ArrayHelper(app).getArray("home_array");
        for (int i = 0; i < home.size(); i++) {
            if (home.get(i).startsWith(pkg + "//")) {
                ViewGroup grid = (ViewGroup) HomeFragment2.apps_icon_container.getChildAt(0);
                // The cell's third child is read as the badge view.
                return ((ViewGroup) grid.getChildAt(i)).getChildAt(2);
            }
        }
        throw new AssertionError(pkg + " is not on the home page");
    }

    @Test
    public void unreadNotificationsShowTheBadgeOnTheHomeAppUntilTheLastIsRemoved() {
        LauncherTestSupport.startLauncher();
        MyNotificationService service = Robolectric.setupService(MyNotificationService.class);
        assertEquals(View.GONE, homeBadge("com.android.chrome").getVisibility());

        service.onNotificationPosted(notification("com.android.chrome"));
        assertEquals(View.VISIBLE, homeBadge("com.android.chrome").getVisibility());
        assertEquals(View.GONE, homeBadge("com.android.dialer").getVisibility());

        StatusBarNotification second = notification("com.android.chrome", 2);
        // Registering the second notification as active lets the service still find one for the
        // package when the first is removed, so the badge stays.
        shadowOf(service).addActiveNotification(second);
        service.onNotificationPosted(second);
        service.onNotificationRemoved(notification("com.android.chrome"));
        assertEquals(View.VISIBLE, homeBadge("com.android.chrome").getVisibility());

        // Cancelling empties the active list, so the removal that follows leaves no notification
        // for the package and the badge hides.
        service.cancelNotification(second.getKey());
        service.onNotificationRemoved(second);
        assertEquals(View.GONE, homeBadge("com.android.chrome").getVisibility());
    }

    @Test
    public void badgesStayHiddenWhenNotificationBadgesAreOff() {
        Constants.setNotification(app, "off");
        LauncherTestSupport.startLauncher();
        MyNotificationService service = Robolectric.setupService(MyNotificationService.class);
        service.onNotificationPosted(notification("com.android.chrome"));

        // The count is still recorded with badges off; only the badge's visibility is held back.
        assertTrue(MyNotificationService.notiCountsList.contains("com.android.chrome"));
        assertEquals(View.GONE, homeBadge("com.android.chrome").getVisibility());
    }
}
