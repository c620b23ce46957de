/*
 * Exercises the collections page end to end: downloading collections from a catalogue served by
 * LocalServer, naming one's own, ticking its apps, reordering or deleting collections in the edit
 * sheet, and launching, swapping or removing tiles. Collections are stored through ArrayHelper
 * under CategoryFragment.MAIN_CAT_LIST as one flat list in which each "CAT_NAME//name" header is
 * followed by its "APP_PACK//package//name" entries. The helpers open the page's dialogs, search
 * them and feed touches and drag events; each test then compares stored() and the tiles in
 * CategoryFragment.flow_lay with the expected list.
 */
package zennotec.launcher.scifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static zennotec.launcher.scifi.LauncherTestSupport.app;
import static zennotec.launcher.scifi.LauncherTestSupport.idle;
import static zennotec.launcher.scifi.LauncherTestSupport.lastStarted;
import static zennotec.launcher.scifi.LauncherTestSupport.rowWithText;
import static zennotec.launcher.scifi.LauncherTestSupport.touch;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jmedeisis.draglinearlayout.DragLinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import localserver.LocalServer;
import zennotec.launcher.scifi.utils.ArrayHelper;
import zennotec.launcher.scifi.utils.CategoryFragment;
import zennotec.launcher.scifi.utils.MyPopUpWindow;

/** Jobs 37-40 on the collections page: downloading, creating, filling, reordering, deleting and using collections. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsJobsTest {

    /**
     * App entries in the trimmed form stored() returns: Work holds mail and camera, Play holds the
     * game.
     */
    private static final String MAIL = "APP_PACK//com.example.mail//Work", CAMERA = "APP_PACK//com.example.camera//Work",
            GAME = "APP_PACK//com.example.game//Play";

    /** The launcher used before (its first-run download done), with the example apps and these stored collections. */
    private static MainActivity launcher(String... collections) throws Exception {
        LauncherTestSupport.installExampleApps();
        // With cat_first_launch false the start stores no first-run collection, so the list begins
        // exactly as given; the first test leaves the flag unset and gets Music.
        app().getSharedPreferences("mypref", Context.MODE_PRIVATE).edit().putBoolean("cat_first_launch", false).commit();
        new ArrayHelper(app()).saveArray(CategoryFragment.MAIN_CAT_LIST, new ArrayList<>(Arrays.asList(collections)));
        return LauncherTestSupport.startLauncher().get();
    }

    /** The stored entries without the launch names the page adds to app entries it saves. */
    private static List<String> stored() {
        List<String> entries = new ArrayList<>();
        for (String entry : new ArrayHelper(app()).getArray(CategoryFragment.MAIN_CAT_LIST)) {
            String[] fields = entry.split("//");
            // Entries of more than three fields lose their last one: "APP_PACK//p//Work//X" splits
            // into four and becomes "APP_PACK//p//Work", while "CAT_NAME//Work" (two fields) is
            // kept whole.
            entries.add(fields.length > 3 ? entry.substring(0, entry.lastIndexOf("//")) : entry);
        }
        return entries;
    }

    private static View find(View root, Predicate<View> wanted) {
        // Depth-first search in child order that returns the first match, the root itself
        // included, or null; a view that is not a ViewGroup ends the loop at once.
        if (wanted.test(root)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), wanted);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the page button and returns the window it opened. */
    private static View open(View button) {
        button.performClick();
        idle(300);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Taps the + dialog's row of that collection name and lets the download run. */
    private static void download(String name) {
        rowWithText(open(CategoryFragment.create_collection), name).performClick();
        idle(300);
    }

    /** From the + button, "new category", the name typed and "add collection"; the name dialog. */
    private static Dialog addCollectionNamed(String name) {
        // The new-category row opens a name dialog; its first EditText gets the name and the view
        // reading the add-collection string is clicked, and the dialog is returned so a test can
        // check whether it stayed open.
        rowWithText(open(CategoryFragment.create_collection), app().getString(R.string.new_cat)).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) find(nameDialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText(name);
        find(nameDialog.getWindow().getDecorView(), v -> v instanceof TextView
                && app().getString(R.string.add_collection).equals(((TextView) v).getText().toString())).performClick();
        return nameDialog;
    }

    /** The edit sheet's pencil on the collection's header: the full-screen app picker. */
    private static View appPicker(String collection) {
        ViewGroup header = (ViewGroup) rowWithText(open(CategoryFragment.edit_cat_button), collection);
        // In a header row the third child is the pencil that opens the picker; the fourth, used in
        // the reorder test, deletes the collection.
        header.getChildAt(2).performClick();
        idle(300);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Holds the tile until its long-press fires (the system drag then cancels the touch). */
    private static View hold(int index) {
        // Tiles carry their place in the stored list as view id: in the swap test id 1 is MAIL, 2
        // CAMERA and 4 GAME, ids 0 and 3 being the two headers.
        View tile = CategoryFragment.flow_lay.findViewById(index);
        touch(tile, MotionEvent.ACTION_DOWN, 5, 5);
        // Waiting 600 lets the long-press timeout pass while the finger is down; the cancel then
        // ends the touch.
        idle(600);
        touch(tile, MotionEvent.ACTION_CANCEL, 5, 5);
        return tile;
    }

    /** The system's drag event of the action for the dragged view, delivered to the target tile. */
    private static void drag(View target, int action, View dragged) {
        // The event is obtained by reflection and its action and local state, the dragged tile,
        // are set directly before dispatch.
        DragEvent event = ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain");
        ReflectionHelpers.setField(event, "mAction", action);
        ReflectionHelpers.setField(event, "mLocalState", dragged);
        target.dispatchDragEvent(event);
    }

    @Test
    public void firstStartDownloadsMusicAndThePlusDialogDownloadsTheChosenCollection() throws Exception {
        // The start stores the Music collection fetched from the local server; only its header is
        // checked to come first, the apps inside it are compared as a set.
        LocalServer.startOnce();
        LauncherTestSupport.installExampleApps();
        MainActivity activity = LauncherTestSupport.startLauncher().get();
        List<String> music = Arrays.asList("CAT_NAME//Music", "APP_PACK//com.example.music//Music", "APP_PACK//com.android.chrome//Music");
        assertEquals(music.get(0), stored().get(0));
        assertEquals(new HashSet<>(music), new HashSet<>(stored()));

        download(activity.getString(R.string.category_games));
        // Music's three entries take indexes 0 to 2, so the Games header and its game follow at 3
        // and 4.
        assertEquals(Arrays.asList("CAT_NAME//Games", "APP_PACK//com.example.game//Games"), stored().subList(3, 5));
        assertEquals(activity.getString(R.string.cat_added_succes), ShadowToast.getTextOfLatestToast());
        // Headers count as tiles too: Music gives 3 (header and two apps) and Games 2 (header and
        // game).
        assertEquals(2 + 3, CategoryFragment.flow_lay.getChildCount());
    }

    @Test
    public void catalogueRefusesAPresentCollectionAndOneWithoutInstalledApps() throws Exception {
        LocalServer.startOnce();
        MainActivity activity = launcher("CAT_NAME//LifeStyle", "APP_PACK//com.example.music//LifeStyle");
        download(activity.getString(R.string.category_lifestyle));
        assertEquals("Category Already Exist", ShadowToast.getTextOfLatestToast());
        download(activity.getString(R.string.category_video));
        assertEquals(activity.getString(R.string.no_apps_found_cat), ShadowToast.getTextOfLatestToast());
        // Neither refused download added anything, so only the two seeded LifeStyle entries
        // remain.
        assertEquals(2, stored().size());
    }

    @Test
    public void twoCollectionsTappedInQuickSuccessionAreEachAddedOnce() throws Exception {
        LocalServer.startOnce();
        MainActivity activity = launcher();
        View dialog = open(CategoryFragment.create_collection);
        rowWithText(dialog, activity.getString(R.string.category_games)).performClick();
        // Both rows are tapped before idling, so both downloads are pending at once; the size
        // check after the set check rules out an entry added twice.
        rowWithText(dialog, activity.getString(R.string.category_music)).performClick();
        idle(300);
        assertEquals(new HashSet<>(Arrays.asList("CAT_NAME//Games", "APP_PACK//com.example.game//Games", "CAT_NAME//Music",
                "APP_PACK//com.example.music//Music", "APP_PACK//com.android.chrome//Music")), new HashSet<>(stored()));
        assertEquals(5, stored().size());
    }

    @Test
    public void ownCollectionIsCreatedAndGetsTheTickedApps() throws Exception {
        launcher();
        addCollectionNamed("Work");
        assertEquals(Arrays.asList("CAT_NAME//Work"), stored());

        View picker = appPicker("Work");
        RecyclerView apps = picker.findViewById(R.id.recyler_view);
        // Picker rows follow AllAppsFragment.allAppsList, so ticking positions 0 and 1 must store
        // those two packages, in that order, under Work.
        apps.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkBox).performClick();
        apps.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkBox).performClick();
        picker.findViewById(R.id.save_button).performClick();

        assertEquals(Arrays.asList("CAT_NAME//Work", "APP_PACK//" + AllAppsFragment.allAppsList.get(0).getPname() + "//Work",
                "APP_PACK//" + AllAppsFragment.allAppsList.get(1).getPname() + "//Work"), stored());
        assertEquals(3, CategoryFragment.flow_lay.getChildCount());
    }

    @Test
    public void collectionsAreReorderedByDraggingAndDeletedWithTheirApps() throws Exception {
        launcher("CAT_NAME//Work", MAIL, "CAT_NAME//Play", GAME);
        View sheet = open(CategoryFragment.edit_cat_button);
        DragLinearLayout rows = (DragLinearLayout) find(sheet, v -> v instanceof DragLinearLayout);
        ((ViewGroup) rows.getChildAt(0)).getChildAt(0).performLongClick();
        // The long click on the row's first child starts the drag; moving two row heights down
        // carries Work past Play, and each header's app entries move with it in storage.
        touch(rows, MotionEvent.ACTION_MOVE, 10, 10);
        touch(rows, MotionEvent.ACTION_MOVE, 10, 10 + 2 * rows.getChildAt(0).getHeight());
        touch(rows, MotionEvent.ACTION_UP, 10, 10 + 2 * rows.getChildAt(0).getHeight());
        assertEquals(Arrays.asList("CAT_NAME//Play", GAME, "CAT_NAME//Work", MAIL), stored());

        ((ViewGroup) rowWithText(sheet, "Work")).getChildAt(3).performClick();
        // Deleting Work removes its header and also the mail entry that belonged to it.
        assertEquals(Arrays.asList("CAT_NAME//Play", GAME), stored());
        assertEquals("Category Removed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collectionTilesLaunchSwapByDragAndAreRemovedFromThePopup() throws Exception {
        MainActivity activity = launcher("CAT_NAME//Work", MAIL, CAMERA, "CAT_NAME//Play", GAME);
        View mail = CategoryFragment.flow_lay.findViewById(1);
        touch(mail, MotionEvent.ACTION_DOWN, 5, 5);
        touch(mail, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Inbox"), lastStarted(activity).getComponent());

        // The game tile is held until its long-press tags it for dragging, then dropped on the
        // mail tile: the two apps trade places and each takes the collection name of its new slot.
        View game = hold(4);
        assertEquals("CAT_DRAG_VIEW", game.getTag());
        drag(mail, DragEvent.ACTION_DRAG_STARTED, game);
        drag(mail, DragEvent.ACTION_DROP, game);
        assertEquals(Arrays.asList("CAT_NAME//Work", "APP_PACK//com.example.game//Work", CAMERA, "CAT_NAME//Play",
                "APP_PACK//com.example.mail//Play"), stored());

        // Holding camera's tile opens the app popup; its remove row drops only that entry and
        // leaves the swapped ones as they were.
        hold(2);
        rowWithText(MyPopUpWindow.popupWindowApp.getContentView(), app().getString(R.string.remove_str)).performClick();
        idle(100);
        assertEquals(Arrays.asList("CAT_NAME//Work", "APP_PACK//com.example.game//Work", "CAT_NAME//Play",
                "APP_PACK//com.example.mail//Play"), stored());
    }

    @Test
    public void emptyOrBuiltInNamesNoTickedAppsAndNothingToEditAreRefused() throws Exception {
        launcher();
        CategoryFragment.edit_cat_button.performClick();
        idle(300);
        assertEquals(app().getString(R.string.no_cat_added), ShadowToast.getTextOfLatestToast());

        // An empty name leaves the name dialog showing; a name equal to the built-in music
        // category string is refused with a toast, and neither stores anything.
        assertTrue(addCollectionNamed("").isShowing());
        addCollectionNamed(app().getString(R.string.category_music));
        assertEquals("Please choose a different name", ShadowToast.getTextOfLatestToast());
        assertTrue(stored().isEmpty());

        addCollectionNamed("Work");
        // Saving the picker with nothing ticked is refused, and the new empty collection stays
        // stored.
        appPicker("Work").findViewById(R.id.save_button).performClick();
        assertEquals("Please Select Apps to Add", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("CAT_NAME//Work"), stored());
    }

    @Test
    public void hiddenAppsLeaveTheirCollectionEvenSideBySideAndStayStored() throws Exception {
        Constants.addAppTohiddenList(app(), "com.example.mail//com.example.mail.Inbox");
        Constants.addAppTohiddenList(app(), "com.example.camera//com.example.camera.Shoot");
        launcher("CAT_NAME//Work", MAIL, CAMERA, "APP_PACK//com.example.game//Work");
        // Mail and camera are both hidden, so of Work's four stored entries only the header and
        // the game become tiles.
        assertEquals(2, CategoryFragment.flow_lay.getChildCount());
        // Tile ids index categoryApps, so the second tile must lead to the game's entry, not to
        // either hidden app beside it.
        assertTrue(CategoryFragment.categoryApps.get(CategoryFragment.flow_lay.getChildAt(1).getId()).startsWith("APP_PACK//com.example.game//"));
        addCollectionNamed("Play");
        // Adding Play rewrites the list, yet the hidden entries keep their places in storage.
        assertEquals(Arrays.asList("CAT_NAME//Work", MAIL, CAMERA, "APP_PACK//com.example.game//Work", "CAT_NAME//Play"), stored());
    }
}
