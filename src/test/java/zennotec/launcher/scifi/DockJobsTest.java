/*
 * Checks the dock row of the home screen: tapping a slot launches its app, and long-pressing a
 * slot lets the user pick another app or icon for it. Slots are numbered from 1 and read as
 * children of dock_container, and tap returns the intent the click started, or null when nothing
 * started.
 */
package zennotec.launcher.scifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nex3z.flowlayout.FlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 20 and 21: launching dock apps and changing a slot's app or icon. */
@RunWith(RobolectricTestRunner.class)
public class DockJobsTest extends HomeJobsTestBase {


    /**
     * Slot n is child n - 1, so slot 1 is the first child.
     */
    View slot(int n) {
        return ((ViewGroup) activity.findViewById(R.id.dock_container)).getChildAt(n - 1);
    }

    Intent tap(int n) {
        slot(n).performClick();
        LauncherTestSupport.idle(300);
        // Reads the started intent only after the click's work has run; the no-match test relies
        // on it being null when nothing launched.
        return LauncherTestSupport.nextStartedActivity();
    }

    @Test
    public void defaultDockSlotsLaunchTheFirstMatchingApp() {
        start();
        assertEquals(new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity"), tap(1).getComponent());
        assertEquals(new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main"), tap(4).getComponent());
    }

    @Test
    public void longPressChangesTheSlotsAppAndIcon() {
        start();
        // The long press opens the change dialog; textView15 in it opens the app picker and
        // textView16 the icon chooser.
        slot(2).performLongClick();
        Dialog change = ShadowDialog.getLatestDialog();
        change.findViewById(R.id.textView15).performClick();
        LauncherTestSupport.idle(300);
        RecyclerView picker = ShadowDialog.getLatestDialog().findViewById(R.id.recyler_view);
        // Only the rows the picker holds as children are scanned; ticking the mail row's box
        // stores the dock choice at once as "package//activity", with no save step.
        for (int i = 0; i < picker.getChildCount(); i++) {
            View row = picker.getChildAt(i);
            if (((TextView) row.findViewById(R.id.app_name)).getText().toString().equals("com.example.mail")) {
                row.findViewById(R.id.checkBox).performClick();
            }
        }
        assertEquals("com.example.mail//com.example.mail.Inbox", Constants.dock2PackName(app));
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Inbox"), tap(2).getComponent());

        change.findViewById(R.id.textView16).performClick();
        ViewGroup lay = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        FlowLayout icons = (FlowLayout) lay.getChildAt(0);
        // The icons sit in the FlowLayout that is the first child of the chooser's layout; tapping
        // the tenth must store its drawable name under DOCK_ICON_2.
        icons.getChildAt(9).performClick();
        assertEquals("dock_whatsapp", MainActivity.getSharedPreferences(app).getString("DOCK_ICON_2", ""));
    }

    @Test
    public void dockEntriesWithoutMatchDoNothingAndStoredAppsLaunchAsStored() {
        // Stored before start, so slot 3 must launch exactly the stored component instead of a
        // default match.
        Constants.setDockPack3(LauncherTestSupport.app(), "com.example.music//com.example.music.Player");
        start();
        // No installed package name holds "messaging", "sms" or "message".
        assertNull(tap(2));
        assertEquals(new ComponentName("com.example.music", "com.example.music.Player"), tap(3).getComponent());
    }
}
