/*
 * Builds a launcher's long-press menus as PopupWindows assembled in code, plus a full-screen
 * dialog for choosing an app for a home slot. showPopApp creates rows with addItemSettings, and
 * shortcut rows with Constants.addItemSettings2. It sizes the popup as row count times box_height,
 * moves it back on screen when it would overflow, and grows it in with a scale animation. Edits
 * are saved through ArrayHelper, under "home_array" or the category list, and then announced by
 * local broadcasts so the home, category or all-apps page reloads. State is shared through static
 * fields: popupWindowApp holds the latest menu, isApplocked is set on each menu build, and
 * addAppsDialog is the picker the adapter closes.
 */
package zennotec.launcher.scifi.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.scifi.AllAppsFragment;
import zennotec.launcher.scifi.Constants;
import zennotec.launcher.scifi.MainActivity;
import zennotec.launcher.scifi.R;
import zennotec.launcher.settings.HiddenAppsActivity;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MyPopUpWindow {

    /**
     * Recomputed each time showPopApp builds a full app menu, from whether pName is in
     * Constants.getLockedList. It picks the lock or unlock row, and the lock row's delayed click
     * reads it at run time, so a later menu build changes what an earlier listener sees.
     */
    private static boolean isApplocked;
    /**
     * The most recently created menu. Click listeners dismiss through this field rather than a
     * local copy, so they close whichever popup is current when they fire.
     */
    public static PopupWindow popupWindowApp;
    /**
     * Set by each selectHomeApp call. AllAppsAdapter dismisses it after a home slot has been
     * replaced.
     */
    private static Dialog addAppsDialog;
    /**
     * Written and read only inside the add-to-home click, and recomputed from the list size on
     * each click.
     */
    private static boolean spaceAvailable;
    /**
     * Percentages of the screen size. box_width is the row width as a percent of the screen width, and
     * box_height is one menu row's height as a percent of the screen height. Popup heights are
     * computed as row count times box_height, so changing it resizes every menu.
     */
    private static int box_width = 50, box_height = 5;

    /**
     * Does nothing when no menu has been created yet or the current one is already closed.
     */
    public static void hidePopUpView() {
        if (popupWindowApp != null && popupWindowApp.isShowing()) {
            popupWindowApp.dismiss();
        }
    }

    /**
     * Shows the menu for one app with its top-left corner near screen point (x, y). id is an index
     * into "home_array", or into CategoryFragment.categoryApps, that the remove and change rows
     * act on. pName, lName and userHandle form the stored home entry. showOnlyRemoveLay gives a
     * one-row remove menu. Otherwise isHomeScreen, isCategory and the classic flag decide which
     * rows appear. viewToMakeVisible is made visible again 300 ms later.
     */
    public static void showPopApp(final Activity activitiy, View viewToMakeVisible, final int id, float x, float y, final String pName, final String lName, final String userHandle, boolean isHomeScreen, boolean isCategory, boolean showOnlyRemoveLay) {
        // In classic mode the accent colour becomes transparent. It is only used as the border
        // stroke, so classic menus show no visible border.
        int color = Constants.getColor1(activitiy);
        boolean isClassic = Constants.isClassic(activitiy);
        if(isClassic){
            color = Color.TRANSPARENT;
        }
        // Every size below is a percentage of these pixel dimensions, so menus scale with the
        // screen.
        int w = activitiy.getResources().getDisplayMetrics().widthPixels;
        int h = activitiy.getResources().getDisplayMetrics().heightPixels;
        Constants.hideKeyboard(activitiy);
        // The wrapper is used only by the full menu branch; the remove-only branch puts layout
        // straight into the popup.
        RelativeLayout mainLay = new RelativeLayout(activitiy);

        final LinearLayout layout = new LinearLayout(activitiy);
        if (showOnlyRemoveLay) {
            final LinearLayout remv = addItemSettings(activitiy, ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.cross_icon, null), R.string.remove_str);
            layout.addView(remv);

            // At w = 1080 the stroke is 1080 / 200 = 5 px and the corner radius is 1080 * 3 / 100
            // = 32 px.
            GradientDrawable gd = new GradientDrawable();
            if(Constants.isClassic(activitiy)){
                gd.setColor(Color.parseColor("#222222"));
            }else {
                gd.setColor(Color.parseColor("#000000"));
            }
            gd.setStroke(w / 200, color);
            gd.setCornerRadius(w * 3 / 100);
            layout.setBackground(gd);

            remv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ArrayHelper.getArray gives the saved list, the entry is taken out, and the
                    // list is saved back before the home page is told to reload.
                    ArrayHelper arrayHelper = new ArrayHelper(activitiy);
                    ArrayList<String> list = arrayHelper.getArray("home_array");
                    // id is an int, so ArrayList.remove(int) removes by index and shifts later
                    // entries down one slot; an id outside the list throws
                    // IndexOutOfBoundsException.
                    list.remove(id);
                    arrayHelper.saveArray("home_array", list);
                    sendMessageHomeApp(activitiy);
                    popupWindowApp.dismiss();
                }
            });

            // The popup is 55% of the screen wide while each row is box_width (50%) wide. The
            // height is rows times one row: at h = 2000 one row is 2000 * 5 / 100 = 100 px, so
            // this single-row menu is 100 px tall.
            int width = w * 55 / 100;
            int height = layout.getChildCount() * (h * box_height / 100);//calculate height
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new ViewGroup.LayoutParams(width, height));

            layout.setPivotX(0);
            layout.setPivotY(0);
            // The horizontal test uses 40% of the width, not the 55% popup width. At w = 1080 and
            // x = 800, 800 + 432 = 1232 > 1080, so x becomes 368 and the pivot moves to the right
            // so the scale grows from that side.
            if (x + w * 40 / 100 > w) {
                x = x - w * 40 / 100;
                layout.setPivotX(w);
            }

            // At h = 2000, y = 1900 and height = 300, 1900 + 300 > 2000, so y becomes 1600 and the
            // menu opens upward from the touch point.
            if (y + height > h) {
                y = y - height;
                layout.setPivotY(h);
            }

            // An earlier menu must be closed before the field is overwritten; otherwise it would
            // stay on screen with nothing left referring to it.
            if (popupWindowApp != null) {
                if (popupWindowApp.isShowing())
                    popupWindowApp.dismiss();
            }

            // The focusable argument is true only when the menu is shown neither on the home
            // screen nor in a category.
            popupWindowApp = new PopupWindow(layout, width, height, isCategory ? false : !isHomeScreen);
            // With START|TOP gravity, x and y are offsets from the top-left corner of the window
            // behind viewToMakeVisible.
            popupWindowApp.showAtLocation(viewToMakeVisible, Gravity.START|Gravity.TOP, (int) x, (int) y);

            Constants.playSound(activitiy, R.raw.zap_long_press, 0.05f);

            // Both axes start at 0 and animate to 1 over 300 ms about the pivot chosen above, so
            // the menu grows out of the corner nearest the touch.
            layout.setScaleY(0);
            layout.setScaleX(0);
            layout.animate()
              .scaleX(1f)// scale to 1f to make visible
              .setDuration(300);
            layout.animate()
              .scaleY(1f) // y axis transformation to 1f make the container 'strech' up ;)
              .setDuration(300);

        } else {

            GradientDrawable gd = new GradientDrawable();
            if (isClassic) {
                gd.setColor(Color.parseColor("#222222"));
            } else {
                gd.setColor(Color.parseColor("#000000"));
            }
            gd.setStroke(w / 200, color);
            gd.setCornerRadius(w * 3 / 100);
            layout.setBackground(gd);

            // The lock state decides both which lock row is built and whether shortcuts are
            // queried below.
            List<String> locked = Constants.getLockedList(activitiy);
            if (locked.contains(pName)) {
                isApplocked = true;
            } else
                isApplocked = false;

            // LauncherApps returns app shortcuts only to the default launcher, so shortcut rows
            // are skipped when this launcher is not the default, and also when the app is locked.
            if (!isApplocked && LauncherUtils.isLauncherDefault(activitiy)) {

                final LauncherApps launcher = (LauncherApps) activitiy.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                List<ShortcutInfo> shortcutList = new ArrayList<>();
                try {
                    // getShortcuts needs API 25. On older versions shortcutList stays the empty
                    // list and no shortcut rows are added.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        // The query takes dynamic, manifest and pinned shortcuts of pName. The
                        // user handle comes from the package's uid, which throws
                        // NameNotFoundException, caught below, when the package is not installed.
                        shortcutList = launcher.getShortcuts(new LauncherApps.
                            ShortcutQuery().setPackage(pName).setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC |
                            LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST |
                            LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED), UserHandle.
                            getUserHandleForUid(activitiy.getPackageManager().getPackageUid(pName, PackageManager.GET_META_DATA)));
                    }
                    if (shortcutList != null) {
                        // Only the first five shortcuts are kept. Clearing the subList removes
                        // them from the backing list, so with 8 shortcuts, indices 5 to 7 are
                        // dropped.
                        if(shortcutList.size() > 5){
                            shortcutList.subList(5, shortcutList.size()).clear();
                        }
                        for(int i=0;i<shortcutList.size();i++) {
                            final ShortcutInfo shortcutInfo = shortcutList.get(i);
                            // The icon is requested at the screen's density so it matches the
                            // device's resolution.
                            Drawable icon = launcher.getShortcutIconDrawable(shortcutInfo, activitiy.getResources().getDisplayMetrics().densityDpi);
                            final LinearLayout long_item = Constants.addItemSettings2(activitiy, icon, shortcutInfo.getShortLabel() + "");
                            layout.addView(long_item);
                            long_item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Launches the shortcut for its own user, with no source
                                    // bounds and no start options.
                                    launcher.startShortcut(shortcutInfo.getPackage(), shortcutInfo.getId(), null, null, shortcutInfo.getUserHandle());
                                    if(popupWindowApp != null){
                                        popupWindowApp.dismiss();
                                    }
                                }
                            });
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // Rows are created whether or not they are added; a row never added to layout is never
            // shown and does not count toward the height.
            final LinearLayout change_icon = addItemSettings(activitiy, ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.ic_outline_swap_horiz_24, null), R.string.change_app);
            if(isClassic && isHomeScreen) {
                layout.addView(change_icon);
                change_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the picker in replace mode (false), so the chosen app overwrites
                        // home slot id.
                        selectHomeApp(activitiy, id, false);
                        popupWindowApp.dismiss();
                    }
                });
            }

            final LinearLayout add_home = addItemSettings(activitiy, ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.ic_baseline_home_24, null), R.string.add_to_home);
            if(!isHomeScreen) {
                layout.addView(add_home);
                add_home.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayHelper arrayHelper = new ArrayHelper(activitiy);
                        ArrayList<String> list = arrayHelper.getArray("home_array");
                        // The home list is full once it holds more than 15 entries. At size 15 the
                        // add goes ahead, making 16 entries; at size 16 it is refused. The picker
                        // uses the same limit with size <= 15.
                        if (list.size() > 15) {
                            spaceAvailable = false;
                        } else {
                            spaceAvailable = true;
                        }
                        popupWindowApp.dismiss();
                        if (!spaceAvailable) {
                            Toast.makeText(activitiy, "No More Space Available", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activitiy, activitiy.getResources().getString(R.string.added_to_home), Toast.LENGTH_SHORT).show();
                            spaceAvailable = false;
                            // Home entries are stored as package, launch name and user joined by
                            // "//", the same format the picker writes.
                            String homeEntry = pName + "//" + lName + "//" + userHandle;
                            list.add(homeEntry);
                            arrayHelper.saveArray("home_array", list);
                            sendMessageHomeApp(activitiy);
                        }
                    }
                });
            }

            final LinearLayout lockLay;

            // Lock, hide, edit, info and uninstall rows each appear when off the home screen, or
            // on a classic home screen. The getParent() check keeps a row from being added twice,
            // since addView throws IllegalStateException for a view that already has a parent.
            if (isApplocked) {
                lockLay = addItemSettings(activitiy, ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.ic_baseline_unlock, null), R.string.unlock_str);
                if(!isHomeScreen) {
                    layout.addView(lockLay);
                }
                if(isClassic && lockLay.getParent() == null) {
                    layout.addView(lockLay);
                }

            } else {
                lockLay = addItemSettings(activitiy, ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.ic_baseline_lock_24, null), R.string.lock_str);
                if(!isHomeScreen) {
                    layout.addView(lockLay);
                }
                if(isClassic && lockLay.getParent() == null) {
                    layout.addView(lockLay);
                }
            }
            LinearLayout hideLay = addItemSettings(activitiy, ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.hide_icon_white, null), R.string.hide_app_str);
            if(!isHomeScreen) {
                layout.addView(hideLay);
            }
            if(isClassic && hideLay.getParent() == null) {
                layout.addView(hideLay);
            }

            LinearLayout editLay = addItemSettings(activitiy, ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.edit_icon, null), R.string.edit_app_icon);
            if(!isHomeScreen) {
                layout.addView(editLay);
            }
            if(isClassic && editLay.getParent() == null) {
                layout.addView(editLay);
            }
            editLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the package lookup fails, the label falls back to "(unknown)" instead of
                    // stopping the edit screen from opening.
                    final PackageManager pm = activitiy.getApplicationContext().getPackageManager();
                    ApplicationInfo ai = null;
                    try {
                        ai = pm.getApplicationInfo(pName, 0);
                    } catch (final PackageManager.NameNotFoundException e) {
                        // ignore
                    }
                    final String applicationName = ai != null ? pm.getApplicationLabel(ai).toString() : "(unknown)";

                    Intent intent = new Intent(activitiy, EditIconActivity.class);
                    intent.putExtra("appname", applicationName);
                    intent.putExtra("launchname",lName);
                    intent.putExtra("packagename", pName);
                    // The compareString is built in the same "ComponentInfo{package/class}" form
                    // that ComponentName.toString produces.
                    intent.putExtra("compareString", "ComponentInfo{" + pName+"/" +lName + "}");

                    activitiy.startActivity(intent);
                    if(popupWindowApp != null){
                        popupWindowApp.dismiss();
                    }
                }
            });

            final LinearLayout appInfoLay = addItemSettings(activitiy, ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.ic_baseline_info_24, null), R.string.app_info);
            if(!isHomeScreen) {
                layout.addView(appInfoLay);
            }
            if(isClassic && appInfoLay.getParent() == null) {
                layout.addView(appInfoLay);
            }

            // One remove row serves both the classic home screen and the category view. The
            // classic home case removes from "home_array", while the category case removes from
            // the category list.
            final LinearLayout removeLayout = addItemSettings(activitiy, ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.cross_icon, null), R.string.remove_str);
            if(isClassic && isHomeScreen) {
                layout.addView(removeLayout);

                removeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayHelper arrayHelper = new ArrayHelper(activitiy);
                        ArrayList<String> list = arrayHelper.getArray("home_array");
                        list.remove(id);
                        arrayHelper.saveArray("home_array", list);
                        sendMessageHomeApp(activitiy);
                        popupWindowApp.dismiss();

                    }
                });
            }
            if(isCategory) {
                layout.addView(removeLayout);

                removeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayHelper arrayHelper = new ArrayHelper(activitiy);
                        // CategoryFragment.categoryApps is a shared static list. It is changed in
                        // place, by index, and then saved whole under MAIN_CAT_LIST before the
                        // category page is told to reload.
                        CategoryFragment.categoryApps.remove(id);
                        arrayHelper.saveArray(CategoryFragment.MAIN_CAT_LIST, CategoryFragment.categoryApps);
                        sendMessageCat(activitiy);
                        popupWindowApp.dismiss();

                    }
                });
            }

            final LinearLayout uninstallLay = addItemSettings(activitiy, ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.ic_baseline_delete_outline_24, null), R.string.uninstall_str);
            if(!isHomeScreen) {
                layout.addView(uninstallLay);
            }
            if(isClassic && uninstallLay.getParent() == null) {
                layout.addView(uninstallLay);
            }


            // Computed after every row is added, so the height counts exactly the rows shown. For
            // example, a non-classic, unlocked app off the home screen with 3 shortcuts has 3 + 6
            // = 9 rows, which is 900 px at h = 2000.
            int width = w * 55 / 100;
            int height = layout.getChildCount() * (h * box_height / 100);//calculate height
            layout.setOrientation(LinearLayout.VERTICAL);


            layout.setLayoutParams(new ViewGroup.LayoutParams(width, height));

            // The 200 ms delay runs before dismissing. With a purchase the row toggles the lock.
            // Without one, unlocking still works but locking shows the purchase dialog.
            // isApplocked is read when the runnable runs, not when the listener was set.
            lockLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (popupWindowApp != null) {
                                popupWindowApp.dismiss();
                            }
                            boolean isPrime = Constants.isItemPurchased(activitiy);
                            if (isPrime) {
                                if (isApplocked) {
                                    Constants.removeFromLockedList(activitiy, pName);
                                } else {
                                    Constants.addToLockList(activitiy, pName);
                                }
                            }else {
                                if(isApplocked){
                                    Constants.removeFromLockedList(activitiy, pName);
                                }else {
                                    Constants.showPrimeDialog(activitiy);
                                }
                            }
                        }
                    }, 200);
                }
            });
            // Hiding requires a purchase. The hidden entry is package and launch name without the
            // user part, and the package list is reloaded straight away so the app disappears.
            hideLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindowApp != null) {
                        popupWindowApp.dismiss();
                    }
                    boolean isPrime = Constants.isItemPurchased(activitiy);
                    if (isPrime) {
                        String toHide = pName + "//" + lName;
                        Constants.addAppTohiddenList(activitiy, toHide);
                        MainActivity.loadPackages(activitiy);
                    } else {
                        Constants.showPrimeDialog(activitiy);
                    }
                }
            });
            // Tries the system's detail page for this package, and falls back to the general app
            // list when no activity handles that intent.
            appInfoLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The row background is cleared before the popup closes.
                            appInfoLay.setBackgroundColor(Color.TRANSPARENT);
                            if (popupWindowApp != null) {
                                popupWindowApp.dismiss();
                            }

                            Intent intent = null;
                            try {
                                //Open the specific App Info page:
                                intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + pName));
                                activitiy.startActivity(intent);

                            } catch (ActivityNotFoundException e) {
                                //Open the generic Apps page:
                                intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                activitiy.startActivity(intent);

                            }
                        }
                    }, 200);
                }
            });


            // Waits 200 ms, closes the menu and then hands the package to Constants.uninstallApp.
            uninstallLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uninstallLay.setBackgroundColor(Color.TRANSPARENT);
                            if (popupWindowApp != null) {
                                popupWindowApp.dismiss();
                            }
                            Constants.uninstallApp(activitiy, pName);
                        }
                    }, 200);
                }
            });


            // Same edge handling as the remove-only branch, repeated here because height is known
            // only after the rows are added.
            layout.setPivotX(0);
            layout.setPivotY(0);
            if (x + w * 40 / 100 > w) {
                x = x - w * 40 / 100;
                layout.setPivotX(w);
            }

            if (y + height > h) {
                y = y - height;
                layout.setPivotY(h);
            }

            if (popupWindowApp != null) {
                if (popupWindowApp.isShowing())
                    popupWindowApp.dismiss();
            }

            // The full menu is wrapped in mainLay, and the popup's content is that wrapper.
            mainLay.addView(layout);

            popupWindowApp = new PopupWindow(mainLay, width, height, isCategory ? false : !isHomeScreen);
            popupWindowApp.showAtLocation(viewToMakeVisible, Gravity.START|Gravity.TOP, (int) x, (int) y);

            Constants.playSound(activitiy, R.raw.zap_long_press, 0.04f);
            layout.setScaleY(0);
            layout.setScaleX(0);
            layout.animate()
              .scaleX(1f)// scale to 1f to make visible
              .setDuration(300);
            layout.animate()
              .scaleY(1f) // y axis transformation to 1f make the container 'strech' up ;)
              .setDuration(300);
        }

        // Both runnables run 300 ms after either branch, and at most one can act: the first for
        // non-category menus unless a home drag has started, the second for category menus unless
        // a category drag has started.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!HomeFragment2.drag_started && !isCategory) {
                    viewToMakeVisible.setVisibility(View.VISIBLE);
                }
            }
        }, 300);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!CategoryFragment.drag_started && isCategory) {
                    viewToMakeVisible.setVisibility(View.VISIBLE);
                }
            }
        }, 300);

    }

    /**
     * Builds a shortcut-style row with a plain string label. The row is a fixed 50% x 5% of the
     * screen, with a 7%-wide square icon. The text fills the rest on one line, ellipsized at the
     * end, in near-white 14 sp.
     */
    public static LinearLayout addItemSettings2(Context context, Drawable drawable, String text) {
        int w = context.getResources().getDisplayMetrics().widthPixels;
        int h = context.getResources().getDisplayMetrics().heightPixels;
        Typeface typeface = Constants.getTypeface(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(w * 50 / 100, h * 5 / 100));
        // spacing is 3% of the screen width. For example, at w = 1080 it is 32
        // px.
        int spacing = w * 3 / 100;
        linearLayout.setPadding(spacing, 0, spacing, 0);


        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w * 7 / 100, w * 7 / 100);
        imageView.setLayoutParams(params);
        imageView.setImageDrawable(drawable);


        TextView textView = new TextView(context);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.setMargins(spacing, 0, 0, 0);
        textView.setLayoutParams(params2);
        textView.setText(text);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTypeface(typeface);

        textView.setTextColor(Color.parseColor("#fbfbfb"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);


        linearLayout.addView(imageView);
        linearLayout.addView(textView);

        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        return linearLayout;
    }

    /**
     * Shows a screen-sized dialog listing AllAppsFragment.allAppsList. With showOnlyRemoveLay
     * true, checking an app appends it to "home_array"; otherwise it replaces slot id. When the
     * list is null no adapter is set and the list stays empty.
     */
    public static void selectHomeApp(Context context, int id, boolean showOnlyRemoveLay) {
        int w = context.getResources().getDisplayMetrics().widthPixels;
        int h = context.getResources().getDisplayMetrics().heightPixels;
        String icon_pack_str = Constants.getIconPackStr(context);

        addAppsDialog = new Dialog(context);
        addAppsDialog.setContentView(R.layout.home_app_select_dialog);
        // getWindow can return null, and the dialog is then shown at its default size.
        if (addAppsDialog.getWindow() != null) {
            addAppsDialog.getWindow().setLayout(w, h);
        }
        RelativeLayout main_lay = addAppsDialog.findViewById(R.id.main_lay);
        main_lay.setBackground(Constants.getBackGradient(context, true));

        // The adapter also serves as the SectionIndexer the fast-scroll view reads for its letter
        // index.
        IndexFastScrollRecyclerView allAppsTab = addAppsDialog.findViewById(R.id.recyler_view);
        allAppsTab.setLayoutManager(new LinearLayoutManager(context));

        if (AllAppsFragment.allAppsList != null) {
            AllAppsAdapter allAppsAdapter = new AllAppsAdapter(context, AllAppsFragment.allAppsList, icon_pack_str, id, showOnlyRemoveLay);
            allAppsTab.setAdapter(allAppsAdapter);
        }


        addAppsDialog.show();

    }

    /**
     * Builds one menu row sized by box_width and box_height, with a white 13 sp label from a
     * string resource. At w = 1080 and h = 2000 the row is 540 x 100 px and the icon is 64 px
     * square (1080 * 6 / 100 = 64.8, truncated).
     */
    private static LinearLayout addItemSettings(Activity activitiy, Drawable drawable, int res_id) {
        int w = activitiy.getResources().getDisplayMetrics().widthPixels;
        int h = activitiy.getResources().getDisplayMetrics().heightPixels;
        Typeface typeface = Constants.getTypeface(activitiy);
        LinearLayout linearLayout = new LinearLayout(activitiy);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(box_width * w / 100, box_height * h / 100));
        int spacing = w * 3 / 100;
        linearLayout.setPadding(spacing, 0, spacing, 0);


        ImageView imageView = new ImageView(activitiy);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w * 6 / 100, w * 6 / 100);
        imageView.setLayoutParams(params);
        imageView.setImageDrawable(drawable);
        // Multiplying by opaque white leaves the icon colours unchanged.
        imageView.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);


        TextView textView = new TextView(activitiy);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.setMargins(spacing, 0, 0, 0);
        textView.setLayoutParams(params2);
        textView.setText(res_id);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTypeface(typeface);

        linearLayout.addView(imageView);
        linearLayout.addView(textView);

        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        return linearLayout;
    }

    /**
     * The home page listens for this local action to reload its slots after "home_array" changes.
     */
    private static void sendMessageHomeApp(Context ctx) {
        Intent intent = new Intent("LOAD_HOME_FRAGMENT_2");
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    /**
     * Shows the all-apps options: sort alphabetically, sort by last installed, and open hidden
     * apps. The popup is 45% of the screen wide with three rows, so at h = 2000 it is 300 px tall.
     */
    public static void showAllAppsPopUp(final Activity activitiy, View viewToMakeVisible, float x, float y) {
        int w = activitiy.getResources().getDisplayMetrics().widthPixels;
        int h = activitiy.getResources().getDisplayMetrics().heightPixels;
        Constants.hideKeyboard(activitiy);
        LinearLayout layout = new LinearLayout(activitiy);
        layout.setBackground(Constants.getBackGradient(activitiy, true));
        final LinearLayout alphabeticArrange = addItemSettings(activitiy, ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.ic_baseline_sort_by_alpha_24, null), R.string.alphabetic_arrange);
        layout.addView(alphabeticArrange);
        final LinearLayout recentArrange = addItemSettings(activitiy, ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.ic_baseline_update_24, null), R.string.by_last_installed);
        layout.addView(recentArrange);
        final LinearLayout hiddenApps = addItemSettings(activitiy, ResourcesCompat.getDrawable(activitiy.getResources(), R.drawable.hide_icon_white, null), R.string.hidden_apps);
        layout.addView(hiddenApps);

        int width = w * 45 / 100;
        int height = layout.getChildCount() * (h * box_height / 100);//calculate height
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(width, height));

        hiddenApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindowApp != null) {
                    popupWindowApp.dismiss();
                }
                activitiy.startActivity(new Intent(activitiy, HiddenAppsActivity.class));
            }
        });
        // After 100 ms the menu closes and the sort preference is saved; both sort rows work this
        // way.
        alphabeticArrange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindowApp != null) {
                            popupWindowApp.dismiss();
                        }
                        rearrageList(activitiy, true);
                    }
                }, 100);
            }
        });
        recentArrange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindowApp != null) {
                            popupWindowApp.dismiss();
                        }
                        rearrageList(activitiy, false);
                    }
                }, 100);
            }
        });


        layout.setPivotX(0);
        layout.setPivotY(0);
        // Here x and y only choose the pivot. Unlike showPopApp, the position itself is not moved.
        if (x + w * 40 / 100 > w) {

            layout.setPivotX(w);
        }

        if (y + height > h) {

            layout.setPivotY(h);
        }


        // Always focusable, so it takes input focus while shown.
        popupWindowApp = new PopupWindow(layout, width, height, true);
        // The position is fixed whatever x and y were: at w = 1080 and h = 2000 it is (108, 140).
        popupWindowApp.showAtLocation(viewToMakeVisible, Gravity.START|Gravity.TOP, w * 10 / 100, h * 7 / 100);

        layout.setScaleY(0);
        layout.setScaleX(0);
        layout.animate()
          .scaleX(1f)// scale to 1f to make visible
          .setDuration(300);
        layout.animate()
          .scaleY(1f) // y axis transformation to 1f make the container 'strech' up ;)
          .setDuration(300);
    }

    /**
     * Stores the sort order (true for alphabetical, false for install date) and broadcasts so the
     * all-apps page rebuilds with it.
     */
    private static void rearrageList(Context context, boolean isAlphabetic) {
        if (isAlphabetic) {
            Constants.setAlphaOrDate(context, true);
        } else {
            Constants.setAlphaOrDate(context, false);
        }

        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("LOAD_ALL_APPS_PAGE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The category page reloads on this action after CategoryFragment.categoryApps is saved.
     */
    private static void sendMessageCat(Context ctx) {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("LOAD_CATEGORY_PAGE");
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    /**
     * Loads one app icon off the UI thread with Constants.getAppIcon in doInBackground, and sets
     * it on the given ImageView in onPostExecute, which runs on the UI thread. The String result
     * is always null.
     */
    private static class setImage extends AsyncTask<String, Void, String> {

        Context context;
        String iconPackStr, pname, lname;
        ImageView imageView;
        Drawable icon;

        private setImage(Context context, String pname, String lname, String iconPack, ImageView imageView) {
            this.context = context;
            this.pname = pname;
            this.lname = lname;
            this.iconPackStr = iconPack;
            this.imageView = imageView;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... arg0) {
            icon = Constants.getAppIcon(context, pname, lname, iconPackStr);

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {

            imageView.setImageDrawable(icon);
        }
    }

    /**
     * Lists installed apps with a checkbox each for the home-slot picker, and provides letter
     * sections for fast scrolling.
     */
    private static class AllAppsAdapter extends RecyclerView.Adapter<AllAppsAdapter.MyViewHolder> implements SectionIndexer {


        private List<PInfo> appsInfos;
        private Context context;
        ArrayHelper arrayHelper;
        Typeface typeface;
        private String iconPackStr;
        private ArrayList<Integer> mSectionPositions;
        /**
         * The home slot overwritten in replace mode.
         */
        private int location;
        /**
         * True means checking an app appends it to the home list, false means it replaces slot
         * location.
         */
        boolean isQuickSettings;

        public AllAppsAdapter(Context context, ArrayList<PInfo> appsInfos, String iconPackStr, int location, boolean isQuickSettings) {
            this.appsInfos = appsInfos;
            this.context = context;
            this.iconPackStr = iconPackStr;
            this.location = location;
            arrayHelper = new ArrayHelper(context);
            this.typeface = Constants.getTypeface(context);
            this.isQuickSettings = isQuickSettings;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_apps_select_single, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {

            PInfo pInfo = appsInfos.get(position);
            final String pname = pInfo.getPname();
            final String lname = pInfo.getLaunchName();
            final String userCode = pInfo.getUser_hash_code() + "";

            // A new task is started on every bind, so scrolling starts one icon load per row
            // shown.
            new setImage(context, pname, lname, iconPackStr, holder.app_icon).execute();

            holder.app_name.setText(pInfo.getAppname());

            // A new listener is set on every bind, on a checkbox cleared of the state a recycled
            // row held for another app; only a change to checked does anything.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(false);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        if(isQuickSettings){

                            String homeEntry = pname + "//" + lname + "//" + userCode;

                            ArrayList<String> list = arrayHelper.getArray("home_array");
                            // The same capacity rule as the menu's add row: adding is allowed
                            // while the list holds 15 or fewer entries.
                            if (list.size() <= 15) {
                                list.add(homeEntry);
                                arrayHelper.saveArray("home_array", list);
                                // The list is saved at once, while the reload broadcast and toast
                                // follow 1000 ms later.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        sendMessageHomeApp(context);
                                        Toast.makeText(context, context.getString(R.string.added_to_home), Toast.LENGTH_SHORT).show();
                                    }
                                }, 1000);
                            } else {
                                Toast.makeText(context, "No More Space Available", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            String homeEntry = pname + "//" + lname + "//" + userCode;
                            ArrayList<String> list = arrayHelper.getArray("home_array");
                            // set replaces the entry in place without changing the list size, so
                            // location must already be a valid index.
                            list.set(location, homeEntry);
                            arrayHelper.saveArray("home_array", list);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    sendMessageHomeApp(context);
                                    if (addAppsDialog != null && addAppsDialog.isShowing()) {
                                        addAppsDialog.dismiss();
                                    }
                                }
                            }, 1000);
                        }
                    }
                }
            });

        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public int getItemCount() {
            return appsInfos.size();
        }

        @Override
        public int getSectionForPosition(int position) {
            // Always 0, so every position reports the first section.
            return 0;
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // mSectionPositions is filled only by getSections, which must have run before this
            // method is called.
            return mSectionPositions.get(sectionIndex);
        }

        /**
         * Creates one section for each distinct uppercased first letter, recording the index of
         * the first app with that letter. For example, "apple", "Avocado" and "bee" give A at 0
         * and B at 2. Each empty name adds its own "##" entry without the duplicate check.
         */
        @Override
        public Object[] getSections() {
            List<String> sections = new ArrayList<>(26);
            mSectionPositions = new ArrayList<>(26);
            if (appsInfos != null && appsInfos.size() > 0) {
                int size = appsInfos.size();
                for (int i = 0; i < size; i++) {

                    if (appsInfos.get(i).getAppname().length() > 0) {
                        String section = String.valueOf(appsInfos.get(i).getAppname().charAt(0)).toUpperCase();
                        if (!sections.contains(section)) {
                            sections.add(section);
                            mSectionPositions.add(i);
                        }
                    } else {
                        sections.add("##");
                        mSectionPositions.add(i);
                    }


                }
                return sections.toArray(new String[0]);
            } else {
                return new String[0];
            }


        }

        //ViewHolder Class
        public class MyViewHolder extends RecyclerView.ViewHolder {

            public ImageView app_icon;
            public TextView app_name;
            public ConstraintLayout single_list;
            public CheckBox checkBox;

            /**
             * Looks up the row's views once per holder. As an inner class it can apply the
             * adapter's typeface to the name.
             */
            public MyViewHolder(View view) {
                super(view);

                app_icon = view.findViewById(R.id.app_icon);
                app_name = view.findViewById(R.id.app_name);
                single_list = view.findViewById(R.id.single_list);
                checkBox = view.findViewById(R.id.checkBox);

                app_name.setTypeface(typeface);


            }
        }
    }
}
