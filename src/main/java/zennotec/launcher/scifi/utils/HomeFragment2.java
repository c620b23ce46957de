/*
 * Builds the second home page and keeps it in step with settings. onAttach keeps the context,
 * onCreate registers two local receivers that onDestroy removes, and onCreateView binds the static
 * views, wires the box clicks, shows the ringer mode, and then calls loadApps, loadWidget and
 * loadWeather. loadApps rebuilds the grid from scratch each time. A cell's long press starts a
 * drag, and onDrag swaps two home_array entries on drop and rebuilds again. The static loadWeather
 * and showUtilities act on the views bound by the latest onCreateView and return early if none are
 * bound.
 */
package zennotec.launcher.scifi.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nex3z.flowlayout.FlowLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Collections;

import io.github.francoiscampbell.circlelayout.CircleLayout;
import zennotec.launcher.scifi.AllAppsFragment;
import zennotec.launcher.scifi.Constants;
import zennotec.launcher.scifi.HomeFragment;
import zennotec.launcher.scifi.MainActivity;
import zennotec.launcher.scifi.R;
import zennotec.launcher.scifi.neowidgets.HomeInfoWidget;
import zennotec.launcher.scifi.neowidgets.JokesFragment;
import zennotec.launcher.scifi.neowidgets.TimeWeatherWidget;
import zennotec.launcher.settings.SettingsPage;

/**
 * Home apps page shown in HomeFragment's home-2 container by the fingerprint button. It draws the
 * "home_array" apps (entries "pkg//launchName[//userCode]") as a FlowLayout grid, or on a
 * CircleLayout when Constants.isHomeCircle, plus four boxes around a figure, a divider and the
 * home widget chosen by Constants.getHomeWidget. The views are static because HomeFragment,
 * MainActivity and MyNotificationService animate and fill them.
 */
public class HomeFragment2 extends Fragment {

    /** Child 0 is the FlowLayout/CircleLayout; each cell is a RelativeLayout whose child 2 is the
     * notification badge, in home_array order (MyNotificationService relies on both). */
    public static RelativeLayout apps_icon_container;
    /**
     * Bound in onCreateView. showUtilities moves them aside, and loadApps restyles them without
     * resetting their positions.
     */
    public static View box1, box2, box3, box4, second_box_1, iron_man_lay, other_widgets, search_lay, search_box;
    public static ImageView sound_icon;
    public static TextView sound_text;
    /**
     * Package-private; filled only by loadWeather.
     */
    static TextView weather_text, city_text, apps_count_text;
    /**
     * Cleared on each long press and set when that press's drag reports ACTION_DRAG_STARTED.
     */
    public static boolean drag_started = false;
    /**
     * Set by showUtilities and never cleared in this class.
     */
    public static boolean UTILITY_SHOWING = false;

    /**
     * Taken in onAttach; it stays null before that, which loadApps checks for.
     */
    Context context;
    ArrayHelper arrayHelper;
    /**
     * Screen size in pixels, the basis of every percentage size in loadApps.
     */
    int w, h;
    /**
     * Raw coordinates of the last ACTION_DOWN on any cell, passed to the popup so it opens at the
     * finger.
     */
    float touchX, touchY;
    /**
     * Starts at -1 so the first loadWidget call commits a fragment, unless the stored choice is
     * itself -1.
     */
    int shownWidget = -1;

    /**
     * Rebuilds the grid when another screen changes the home apps.
     */
    private final BroadcastReceiver reload_page = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadApps();
        }
    };
    /**
     * Swaps the widget when the home widget setting changes.
     */
    private final BroadcastReceiver apply_theme_widget = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadWidget();
        }
    };

    /**
     * The framework recreates fragments through this no-argument constructor.
     */
    public HomeFragment2() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Needed because onCreate, which runs after this, registers receivers through the context.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, not its view's, so both handlers guard against
        // a missing view or detachment.
        LocalBroadcastManager.getInstance(context).registerReceiver(reload_page, new IntentFilter(ApplyChanges.LOAD_HOME_FRAGMENT_2));
        LocalBroadcastManager.getInstance(context).registerReceiver(apply_theme_widget, new IntentFilter("apply_theme_widget"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(reload_page);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(apply_theme_widget);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each inflation rebinds the static fields, so static callers always reach the newest
        // views.
        View root = inflater.inflate(R.layout.main_home_fragment, container, false);
        arrayHelper = new ArrayHelper(context);
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;

        apps_icon_container = root.findViewById(R.id.apps_icon_container);
        search_lay = root.findViewById(R.id.search_lay);
        search_box = root.findViewById(R.id.search_box);
        other_widgets = root.findViewById(R.id.other_widgets);
        box1 = root.findViewById(R.id.sound_box);
        box2 = root.findViewById(R.id.home2_weather_box);
        box3 = root.findViewById(R.id.home2_apps_box);
        box4 = root.findViewById(R.id.home2_settings_box);
        iron_man_lay = root.findViewById(R.id.iron_man_lay);
        second_box_1 = root.findViewById(R.id.second_box_1);
        sound_icon = root.findViewById(R.id.sound_icon);
        sound_text = root.findViewById(R.id.sound_text);
        weather_text = root.findViewById(R.id.home2_temp);
        city_text = root.findViewById(R.id.home2_city);
        apps_count_text = root.findViewById(R.id.home2_apps_count);

        // The search bar opens HomeFragment's top search panel, closing the drawer first.
        search_box.setOnClickListener(v -> {
            // HomeFragment's views may not exist yet, so nothing happens until they do.
            if (HomeFragment.dragtoplay != null) {
                if (HomeFragment.sliding_layout != null) {
                    HomeFragment.sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                HomeFragment.dragtoplay.openTopView(true);
            }
        });
        box2.setOnClickListener(v -> HomeFragment.showWeatherDialog(context));
        box3.setOnClickListener(v -> {
            if (HomeFragment.sliding_layout != null) {
                // Expands HomeFragment's sliding panel, the same one the search box collapses.
                HomeFragment.sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });
        box4.setOnClickListener(v -> context.startActivity(new Intent(context, SettingsPage.class)));

        // The ringer receiver in MainActivity only reports changes, so the current mode is shown here.
        int mode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
        // Silent and vibrate swap both text and icon; normal sets only the text and keeps the
        // layout's icon.
        if (mode == AudioManager.RINGER_MODE_SILENT) {
            sound_text.setText(R.string.silent_text);
            sound_icon.setImageResource(R.drawable.def_volume_silent);
        } else if (mode == AudioManager.RINGER_MODE_VIBRATE) {
            sound_text.setText(R.string.vibrate_text);
            sound_icon.setImageResource(R.drawable.def_volume_vibrate);
        } else {
            sound_text.setText(R.string.normal_text);
        }

        // Runs after the bindings above, because loadApps and loadWeather use those static views.
        loadApps();
        loadWidget();
        loadWeather(context, Constants.getCityName(context));
        return root;
    }

    /**
     * Puts the widget fragment chosen by Constants.getHomeWidget into other_widgets: 0 time and
     * weather, 1 phone info, 2 jokes, 3 analog clock, 4 circle. Replaced only when the choice changed.
     */
    void loadWidget() {
        // A broadcast can arrive after detachment, when getChildFragmentManager would throw.
        if (!isAdded()) {
            return;
        }
        int which = Constants.getHomeWidget(context);
        if (which == shownWidget) {
            return;
        }
        shownWidget = which;
        Fragment f;
        switch (which) {
            case 1: f = new HomeInfoWidget(); break;
            case 2: f = new JokesFragment(); break;
            case 3: f = new AnalogClockWidget(); break;
            case 4: f = new CircleWidget(); break;
            default: f = new TimeWeatherWidget(); break;
        }
        // Allowing state loss lets a broadcast that arrives after the state is saved still swap
        // the widget, where commit would throw.
        getChildFragmentManager().beginTransaction().replace(R.id.other_widgets, f, "home_2_widget").commitAllowingStateLoss();
    }

    /**
     * Applies the theme colours and rebuilds the grid from "home_array". Only the grid is rebuilt,
     * so the boxes keep whatever position HomeFragment has animated them to.
     */
    void loadApps() {
        // Also reached from the receiver, possibly before a view exists or after detachment.
        if (apps_icon_container == null || context == null || !isAdded()) {
            return;
        }
        int color1 = Constants.getColor1(context);
        int color2 = Constants.getColor2(context);
        // Classic mode ignores both theme colours and uses white.
        if (Constants.isClassic(context)) {
            color1 = Color.WHITE;
            color2 = Color.WHITE;
        }
        Typeface typeface = Constants.getTypeface(context);
        // Corner radius is 3% of the width, for example 32 px on 1080.
        for (View box : new View[]{box1, box2, box3, box4, search_box}) {
            box.setBackground(boxBack(color1, w * 3 / 100));
        }
        ((TextView) search_box).setTypeface(typeface);
        second_box_1.setBackgroundColor(color2);
        sound_icon.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        ((ImageView) box4.findViewById(R.id.home2_settings_icon)).getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        // Placeholder figure: one solid circle in colour2 with a colour1 ring.
        GradientDrawable fig = new GradientDrawable();
        fig.setShape(GradientDrawable.OVAL);
        fig.setColor(Constants.manipulateColor(color2, 0.6f));
        // Ring width is 1% of the screen width.
        fig.setStroke(w / 100, color1);
        ((ImageView) iron_man_lay.findViewById(R.id.home_fig)).setImageDrawable(fig);
        // If the drawer list is not loaded yet, the count keeps its previous text.
        if (AllAppsFragment.allAppsList != null) {
            apps_count_text.setText(AllAppsFragment.allAppsList.size() + "");
        }

        ViewGroup holder;
        // The circle gets a centred square 85% of the width; the flow grid spans the width and
        // wraps its height.
        if (Constants.isHomeCircle(context)) {
            holder = new CircleLayout(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w * 85 / 100, w * 85 / 100);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            holder.setLayoutParams(params);
        } else {
            holder = new FlowLayout(context);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
            holder.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
            holder.setPadding(w * 4 / 100, 0, w * 4 / 100, 0);
        }
        // Clearing first makes the new holder child 0 again.
        apps_icon_container.removeAllViews();
        apps_icon_container.addView(holder);

        ArrayList<String> homeList = arrayHelper.getArray("home_array");
        boolean hideAppIcons = Constants.isHideAppIcon(context);
        boolean noBack = Constants.whichAppBack(context).equalsIgnoreCase("no_back");
        String iconPackStr = Constants.getIconPackStr(context);
        // Icon size is a percent of the screen width, e.g. 15 on 1080 px gives 162 px.
        int iconSize = Constants.getHomeAppSize(context) * w / 100;
        int badgeSize = Constants.getNotificationSize(context) * w / 100;
        // Narrower cells on the circle, where up to 16 share the circumference.
        int cellWidth = holder instanceof CircleLayout ? w * 17 / 100 : w * 22 / 100;
        for (int i = 0; i < homeList.size(); i++) {
            // "com.app//com.app.Main//10" gives package com.app, launch name com.app.Main and user
            // code "10". Missing parts default to an empty launch name and user "0".
            String[] split = homeList.get(i).split("//");
            final String pkg = split[0];
            final String lName = split.length > 1 ? split[1] : "";
            final String userCode = split.length > 2 ? split[2] : "0";
            // Folder and contact entries still get a cell so cell i stays home_array entry i.
            final boolean isTag = homeList.get(i).contains(Constants.FOLDER_TAG) || homeList.get(i).contains(Constants.TAG_CONTACT);

            RelativeLayout cell = new RelativeLayout(context);
            cell.setLayoutParams(new ViewGroup.MarginLayoutParams(cellWidth, -2));
            cell.setPadding(0, h / 100, 0, h / 100);
            // onDrag reads this id as the cell's index into home_array, so ids must match list
            // positions.
            cell.setId(i);

            String label = lName;
            // Apps use their installed label; folder and contact entries, and packages that are
            // not found, keep the launch name.
            if (!isTag) {
                PackageManager pm = context.getPackageManager();
                try {
                    ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                    label = pm.getApplicationLabel(info).toString();
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }

            // Child 0: the icon, or in hidden-icon mode the first letter of the label.
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
            iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            View icon;
            if (hideAppIcons || isTag) {
                TextView letter = new TextView(context);
                // An empty label leaves the letter blank rather than calling charAt(0).
                letter.setText(label.length() > 0 ? label.charAt(0) + "" : "");
                letter.setGravity(Gravity.CENTER);
                letter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                letter.setTextColor(color2);
                letter.setTypeface(typeface);
                icon = letter;
            } else {
                ImageView image = new ImageView(context);
                image.setImageDrawable(Constants.getAppIcon(context, pkg, lName, iconPackStr));
                icon = image;
            }
            // A fresh id lets the label be placed below the icon with a BELOW rule.
            icon.setId(View.generateViewId());
            icon.setLayoutParams(iconParams);
            // Without a background style, only letter cells get a tinted shape; image icons get
            // only padding.
            if (noBack) {
                icon.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
                if (hideAppIcons || isTag) {
                    icon.setBackgroundResource(R.drawable.app_back_6);
                    icon.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
                }
            } else {
                icon.setBackground(Constants.getAppBack(context));
                icon.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
                icon.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
            }
            cell.addView(icon);

            // Child 1: the label.
            TextView name = new TextView(context);
            RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(-1, -2);
            nameParams.addRule(RelativeLayout.BELOW, icon.getId());
            name.setLayoutParams(nameParams);
            name.setGravity(Gravity.CENTER);
            name.setText(label);
            name.setMaxLines(1);
            name.setTypeface(typeface);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // In hidden-icon mode the label matches the letter colour.
            name.setTextColor(hideAppIcons ? color2 : Color.WHITE);
            cell.addView(name);

            // Child 2: the notification badge at the icon's right edge, toggled by MyNotificationService.
            ImageView badge = new ImageView(context);
            RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(badgeSize, badgeSize);
            // The left margin makes the badge's right edge meet the icon's right edge. On 1080 px
            // with a 237 px cell, a 162 px icon and a 54 px badge, the margin is (237+162)/2-54 =
            // 145.
            badgeParams.setMargins((cellWidth + iconSize) / 2 - badgeSize, 0, 0, 0);
            badge.setLayoutParams(badgeParams);
            badge.setImageDrawable(Constants.getNotificationIcon(context));
            // Shown only while notifications are "on" and the package has a count.
            badge.setVisibility(Constants.isNotification(context).equalsIgnoreCase("on")
                    && MyNotificationService.notiCountsList != null
                    && MyNotificationService.notiCountsList.contains(pkg) ? View.VISIBLE : View.GONE);
            cell.addView(badge);

            // Returning false leaves the event to the click and long-click listeners.
            cell.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchX = event.getRawX();
                    touchY = event.getRawY();
                }
                return false;
            });
            // Folder and contact cells have no click action; they respond only to long press.
            if (!isTag) {
                cell.setOnClickListener(v -> LaunchApp.launcheActivity(context, pkg, lName,
                        Constants.getUserHandle(Integer.parseInt(userCode)), v));
            }
            // Long press: the app popup, then a drag that swaps two home entries when dropped on
            // another cell. The full home menu (change app, remove, ...) exists only in classic
            // mode, so elsewhere, and for folder/contact cells, the popup is the single Remove row.
            final int index = i;
            final boolean onlyRemove = isTag || !Constants.isClassic(context);
            // The popup opens and the drag starts together; the cell is hidden until
            // ACTION_DRAG_ENDED makes it visible again.
            cell.setOnLongClickListener(v -> {
                drag_started = false;
                if (getActivity() != null) {
                    MyPopUpWindow.showPopApp(getActivity(), v, index, touchX, touchY, pkg, lName, userCode, true, false, onlyRemove);
                }
                // The cell itself is the local state, which is how onDrag recognises the dragged
                // view.
                v.startDrag(null, new View.DragShadowBuilder(v), v, 0);
                v.setVisibility(View.INVISIBLE);
                return true;
            });
            // Every cell is a drop target for every drag.
            cell.setOnDragListener(this::onDrag);
            holder.addView(cell);
        }
    }

    /**
     * Returning true for every event, including ACTION_DRAG_STARTED, keeps each cell receiving the
     * rest of the drag's events.
     */
    boolean onDrag(View view, DragEvent event) {
        View dragged = (View) event.getLocalState();
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                drag_started = true;
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                // Entering another cell closes the popup; hovering over the dragged cell itself
                // keeps it open.
                if (view != dragged) {
                    MyPopUpWindow.hidePopUpView();
                }
                break;
            case DragEvent.ACTION_DROP:
                // A drop onto the dragged cell itself changes nothing.
                if (dragged != null && view != dragged) {
                    // Reloaded from storage, so the swap applies to the saved order.
                    ArrayList<String> list = arrayHelper.getArray("home_array");
                    // Ids are indices from the last build, and the check skips them if the stored
                    // list has since shrunk.
                    if (view.getId() < list.size() && dragged.getId() < list.size()) {
                        // Dropping cell 2 onto cell 5 exchanges entries 2 and 5; the other entries
                        // keep their places.
                        Collections.swap(list, view.getId(), dragged.getId());
                        arrayHelper.saveArray("home_array", list);
                        // Posted so the cells are removed only after this drop event finishes
                        // dispatching to them.
                        view.post(this::loadApps);
                    }
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                if (dragged != null) {
                    // Every cell receives DRAG_ENDED, and the dragged cell is shown again whether
                    // or not the drop succeeded.
                    dragged.setVisibility(View.VISIBLE);
                }
                break;
        }
        return true;
    }

    static GradientDrawable boxBack(int color, float radius) {
        GradientDrawable gd = new GradientDrawable();
        // Quarter-opaque black fill with a 2 px ring in the theme colour.
        gd.setColor(Color.parseColor("#40000000"));
        gd.setStroke(2, color);
        gd.setCornerRadius(radius);
        return gd;
    }

    /**
     * Shows the stored weather (nothing is fetched here, MyWeatherData fetches). Does nothing when
     * the page has not been created.
     */
    public static void loadWeather(Context context, String cityName) {
        if (context == null || weather_text == null) {
            return;
        }
        // Shows the stored temperature followed by the unit the settings choose.
        weather_text.setText(Constants.getTemperature(context) + (Constants.isCelcius(context) ? "°C" : "°F"));
        city_text.setText(cityName);
    }

    /**
     * Moves the home views aside for the utilities page and opens it (page 4). MainActivity.onResume
     * puts every view back when UTILITY_SHOWING is set.
     */
    public static void showUtilities(Context context) {
        if (apps_icon_container == null || HomeFragment.maha_main_home == null) {
            return;
        }
        // Set before the animations start, so the flag is already up while they run.
        UTILITY_SHOWING = true;
        int w = context.getResources().getDisplayMetrics().widthPixels;
        int h = context.getResources().getDisplayMetrics().heightPixels;
        // The main home fades over 600 ms while the other views move over 300 ms.
        HomeFragment.maha_main_home.animate().alpha(0).setDuration(600);
        apps_icon_container.animate().translationY(h / 2f).setDuration(200);
        box1.animate().translationX(-w / 2f).setDuration(300);
        box2.animate().translationX(-w / 2f).setDuration(300);
        box3.animate().translationX(w / 2f).setDuration(300);
        box4.animate().translationX(w / 2f).setDuration(300);
        second_box_1.animate().scaleX(0).setDuration(300);
        search_lay.animate().translationY(-h / 5f).setDuration(300);
        search_box.animate().translationY(-h / 5f).setDuration(300);
        HomeFragment.progress_bar_test.animate().alpha(0).setDuration(300);
        HomeFragment.battery_text.animate().alpha(0).setDuration(300);
        HomeFragment.top_lines_lay.animate().alpha(0).setDuration(300);
        HomeFragment.drag_layout.animate().translationY(h / 10f).setDuration(300);
        // animate() returns the same animator for a view, so the X and Y scaling below run
        // together.
        iron_man_lay.animate().scaleX(0).setDuration(300);
        iron_man_lay.animate().scaleY(0).setDuration(300);
        HomeFragment.goodMorningText.animate().alpha(0).setDuration(300);
        HomeFragment.bottom_lines_lay.animate().rotationX(90).setDuration(300);
        // Joins the rotation above on the same animator; the page changes only when this animation
        // ends.
        HomeFragment.bottom_lines_lay.animate().scaleX(0).withEndAction(() -> {
            if (MainActivity.viewPager != null) {
                MainActivity.viewPager.setCurrentItem(4, true);
            }
        }).setDuration(300);
    }
}
