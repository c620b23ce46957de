/*
 * Listens for posted and removed status bar notifications and shows or hides per-app badge views
 * on the launcher's screens. A static set records which packages currently have notifications.
 * Each change then goes through showNotification, which rebinds matching rows of the all-apps list
 * and toggles the badge child of matching cells in the home layout and the category layout. Those
 * screens are reached through static fields of other fragments. Cells are matched to packages by
 * their index in saved string arrays, so each layout's child order must follow its array. onCreate
 * must run first, since it sets the context and ArrayHelper that showNotification uses.
 */
package zennotec.launcher.scifi.utils;

import android.content.Context;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import zennotec.launcher.scifi.AllAppsFragment;
import zennotec.launcher.scifi.Constants;

import com.nex3z.flowlayout.FlowLayout;

import io.github.francoiscampbell.circlelayout.CircleLayout;

import java.util.ArrayList;
import java.util.HashSet;

public class MyNotificationService extends NotificationListenerService {
   /**
    * Static and keyed by package only; a package leaves it when its last posted notification is
    * removed.
    */
   public static HashSet<String> notiCountsList = new HashSet<String>();
    public static String TAG= "MyNotificationService";
    /**
     * Application context taken in onCreate; it is null before that, and showNotification reads
     * settings through it.
     */
    Context context = null;
    ArrayHelper arrayHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        arrayHelper = new ArrayHelper(context);
    }

    int called = 0;
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        final String pack = sbn.getPackageName();
        called = called + 1;
        // A set, so repeated posts from one package keep a single entry.
        notiCountsList.add(pack);
        // false means show: matching badges are made visible.
        showNotification(pack,false);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
        String removedPackage = sbn.getPackageName();
        // The package keeps its badge while another of its notifications is still posted.
        StatusBarNotification[] posted = getActiveNotifications();
        // A null result counts as no other notifications, so the package is dropped.
        if (posted != null) for (StatusBarNotification other : posted) {
            if (removedPackage.equals(other.getPackageName())) return;
        }

        notiCountsList.remove(removedPackage);

        // Reached only when no other notification of this package is active, so badges are hidden.
        showNotification(sbn.getPackageName(),true);

    }

int showNoti = 0;
    void showNotification(String pack,boolean isRemoved)
    {
        // A setting value of off, in any case, stops all badge updates, while the static set above
        // is still kept up to date.
        if(Constants.isNotification(context).equalsIgnoreCase("off"))
        {
            return;
        }
        // Nothing is updated while PInfo.isAppReady is false, though the set above already holds
        // the change.
        if(PInfo.isAppReady)
        {
            if(AllAppsFragment.adapter!=null&&AllAppsFragment.allAppsList!=null) {
                if (AllAppsFragment.allAppsList.size() > 0) {
                    // Every position whose package equals pack, ignoring case, is rebound, so an
                    // app listed twice gets both rows redrawn.
                    for (int j = 0; j < AllAppsFragment.allAppsList.size(); j++) {
                        if (AllAppsFragment.allAppsList.get(j).getPname().equalsIgnoreCase(pack)) {
                            AllAppsFragment.adapter.notifyItemChanged(j);
                        }
                    }
                }
            }

            showNoti = showNoti+1;
            // Used without a null check, so HomeFragment2 must have built its icon container once
            // the app is ready.
            final RelativeLayout appHolder = HomeFragment2.apps_icon_container;
            if (Constants.isHomeCircle(context))
            {
                if (appHolder.getChildCount() > 0)
                {
                    // The home-circle setting chooses the layout type; the container's first child
                    // must be of that type for the cast to succeed.
                    CircleLayout circleLayout = (CircleLayout) appHolder.getChildAt(0);
                    if (circleLayout != null)
                    {
                        // Entry i of home_array corresponds to child i of the layout; folder and
                        // contact entries are skipped but still take their index, so later
                        // positions stay aligned.
                        ArrayList<String> homeList = arrayHelper.getArray("home_array");
                        for (int i = 0; i < homeList.size(); i++) {
                            String current = homeList.get(i);
                            if(!current.contains(Constants.FOLDER_TAG)&&!current.contains(Constants.TAG_CONTACT)) {
                                // Entries start with the package before //, e.g.
                                // com.example.mail//com.example.mail.Inbox gives com.example.mail.
                                String entryPackage = current.split("//")[0];
                                if (entryPackage.equalsIgnoreCase(pack)) {
                                    if(isRemoved) {

                                        // Child 2 of an app cell is its badge; GONE hides it and
                                        // releases its space.
                                        RelativeLayout appCell = (RelativeLayout) circleLayout.getChildAt(i);
                                        // getChildAt returns null for an index past the end, so
                                        // cells with fewer than three children are skipped.
                                        if (appCell != null && appCell.getChildAt(2) != null) {
                                            if (appCell.getChildCount() > 0) {
                                                appCell.getChildAt(2).setVisibility(View.GONE);
                                            }
                                        }

                                    }
                                    else {
                                        RelativeLayout appCell = (RelativeLayout) circleLayout.getChildAt(i);
                                        if (appCell != null && appCell.getChildAt(2) != null) {
                                            if (appCell.getChildCount() > 0) {
                                                appCell.getChildAt(2).setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
            else
            {
                if (appHolder.getChildCount() > 0)
                {
                    FlowLayout flowLayout = (FlowLayout) appHolder.getChildAt(0);
                    if (flowLayout != null)
                    {
                        ArrayList<String> homeList = arrayHelper.getArray("home_array");
                        for (int i = 0; i < homeList.size(); i++) {
                            String current = homeList.get(i);
                            if(!current.contains(Constants.FOLDER_TAG)&&!current.contains(Constants.TAG_CONTACT)) {
                                String entryPackage = current.split("//")[0];
                                if (entryPackage.equalsIgnoreCase(pack)) {
                                    Log.e("found_package_@", "" + i);
                                    if(isRemoved) {

                                        RelativeLayout appCell = (RelativeLayout) flowLayout.getChildAt(i);
                                        if (appCell != null && appCell.getChildAt(2) != null) {
                                            if (appCell.getChildCount() > 0) {
                                                appCell.getChildAt(2).setVisibility(View.GONE);
                                            }
                                        }

                                    }
                                    else {
                                        RelativeLayout appCell = (RelativeLayout) flowLayout.getChildAt(i);
                                        if (appCell != null && appCell.getChildAt(2) != null) {
                                            if (appCell.getChildCount() > 0) {
                                                appCell.getChildAt(2).setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }

            // Category badges are updated only while CategoryFragment's static flow_lay exists.
            if(CategoryFragment.flow_lay!=null)
            {
                // A fresh ArrayHelper reads the category list; entries look like TYPE//value and
                // only APP_PACK entries are matched, e.g. APP_PACK//com.example.mail, with entry i
                // mapped to child i of flow_lay.
                ArrayList<String> catList = new ArrayHelper(context).getArray(CategoryFragment.MAIN_CAT_LIST);
                FlowLayout currentHolder = CategoryFragment.flow_lay;
                for (int i = 0; i < catList.size(); i++) {
                    String entry = catList.get(i);
                    String[] currentString = entry.split("//");
                    if (currentString[0].equalsIgnoreCase("APP_PACK")) {
                        if (currentString[1].equalsIgnoreCase(pack)) {
                            if(isRemoved) {

                                // In a category cell the badge is child 1 of the cell's first
                                // child, not of the cell itself.
                                LinearLayout appCell = (LinearLayout) currentHolder.getChildAt(i);

                                if (appCell != null && appCell.getChildAt(1) != null) {
                                    if (appCell.getChildCount() > 0) {
                                        ((ViewGroup) appCell.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
                                    }
                                }
                            }
                            else {

                                ViewGroup appCell = (ViewGroup) currentHolder.getChildAt(i);
                                // Requires at least two children in the cell before reaching into
                                // its first child.
                                if(appCell!=null&&appCell.getChildCount()>1&&appCell.getChildAt(1)!=null) {
                                    if (appCell.getChildAt(1) != null) {
                                        if (appCell.getChildCount() > 0) {
                                            ((RelativeLayout) appCell.getChildAt(0)).getChildAt(1).setVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }
       }
    }
}
