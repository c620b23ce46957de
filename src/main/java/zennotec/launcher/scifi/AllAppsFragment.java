/*
 * Shows the launcher's app drawer as a fast-scroll list of PInfo entries, laid out as a 4-column
 * grid or a single-column list depending on Constants.isGridMode. onCreateView builds the list,
 * adapter and layout manager, wires the drawer header icons owned by HomeFragment (grid/list
 * toggle and a popup menu), then applies the theme through setTheme. A local "LOAD_ALL_APPS_PAGE"
 * broadcast calls reArrangeList, which re-themes at once and, 500 ms later, sorts the shared list
 * by name or install date and swaps in a fresh adapter. The adapter's touch listener writes the
 * static fields that oneSecondRunnable, built in onCreate, reads, so a press held for 500 ms opens
 * the app popup while a shorter one launches the app.
 */
package zennotec.launcher.scifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.scifi.utils.LaunchApp;
import zennotec.launcher.scifi.utils.LauncherUtils;
import zennotec.launcher.scifi.utils.MyNotificationService;
import zennotec.launcher.scifi.utils.MyPopUpWindow;
import zennotec.launcher.scifi.utils.PInfo;

import com.nex3z.flowlayout.FlowLayout;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Most state is static, so the recycler, adapter, list and touch data belong to whichever instance
 * ran onCreateView or onCreate last, and other classes can reach them directly.
 */
public class AllAppsFragment extends Fragment {
    /**
     * Starts empty in onCreateView; the adapter keeps a reference to this same list, so sorting it
     * in place changes what the drawer shows once a new adapter is bound.
     */
    public static ArrayList<PInfo> allAppsList;
    public static IndexFastScrollRecyclerView recyclerView;
    public static AllAppsAdapter adapter;
    public static FlowLayout hori_flow;
    public static TextView set_as_def_text;
    /**
     * iconSize is a percentage of screen width and is overwritten from Constants.getHomeAppSize by
     * setTheme and by each new adapter.
     */
    private int iconSize = 13, textSize = 15;
    public static Typeface allAppsTypeface;

    SharedPreferences sharedPreferences;
    Context context;

    /**
     * isRecyclerGrid is read when view holders are created, so it must match the layout manager
     * before any adapter is bound.
     */
    boolean showAppNameText = true, isRecyclerGrid = true;
    /**
     * Any "LOAD_ALL_APPS_PAGE" broadcast reloads the drawer; the receiver is registered in
     * onCreate and removed in onDestroy.
     */
    private BroadcastReceiver reload_page = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reArrangeList();
        }
    };

    /**
     * color1 tints backgrounds (icon backdrops, letter badges, the default-launcher banner);
     * color2 tints text and the header icon.
     */
    int color1, color2;
    String iconPackStr = "";
    /**
     * "no_back" means icons get no backdrop drawable; any other value makes onBindViewHolder set
     * appBackIcon behind each icon.
     */
    private String whichBack = "no_back";
    private Drawable appBackIcon;
    /**
     * Screen height and width in pixels, set in onCreateView; every size in this file is a
     * percentage of one of them, and both are 0 until then.
     */
    int h, w;

    public AllAppsFragment() {
    }

    /**
     * The context is kept here because onCreate needs it to register the receiver, and onAttach
     * always runs before onCreate.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration uses the same context that onDestroy later unregisters with, so the
        // receiver lives from creation to destruction.
        LocalBroadcastManager.getInstance(context).registerReceiver(reload_page, new IntentFilter("LOAD_ALL_APPS_PAGE"));

        // Built in onCreate on the main thread, so postDelayed runnables also run on the main
        // thread and can touch views.
        oneSecondHandler = new Handler();
        oneSecondRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable fires 500 ms after a touch, by which time the fragment may be
                // detached; the null check avoids showing a popup without an activity.
                if (getActivity() != null) {
                    // Every argument comes from the static fields the adapter's touch listener
                    // filled on the last touch, so the popup describes the item that was pressed.
                    MyPopUpWindow.showPopApp(getActivity(), viewGlobal, locationGLobal, initialX, initialY, pNameGlobal, lNameGlobal, userhandlercode, false, false,false);
                }

            }
        };

        twoSecondHandler = new Handler();
        twoSecondRunnable = new Runnable() {
            @Override
            public void run() {

            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate so the destroyed fragment no longer receives
        // reload broadcasts.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(reload_page);
    }

    /**
     * Runs setTheme immediately, then posts the sort and adapter swap 500 ms later on a Handler
     * for the calling thread; recyclerView must already exist or setTheme fails.
     */
    void reArrangeList() {
        setTheme();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Alphabetical mode sorts by name ascending, ignoring case; otherwise install
                // dates are compared with o2 first, so the newest app comes first, e.g. dates 5, 9
                // and 7 order as 9, 7, 5.
                if (Constants.isAlphaOrDate(context)) {
                    Collections.sort(allAppsList, new Comparator<PInfo>() {
                        @Override
                        public int compare(PInfo o1, PInfo o2) {
                            return o1.getAppname().compareToIgnoreCase(o2.getAppname());
                        }
                    });
                } else {
                    Collections.sort(allAppsList, new Comparator<PInfo>() {
                        @Override
                        public int compare(PInfo o1, PInfo o2) {
                            return o2.getInstallDate().compareTo(o1.getInstallDate());
                        }
                    });
                }

                // The index bar is only shown for alphabetical order, because its sections come
                // from first letters and would be out of order for a date sort.
                if (Constants.isAlphaOrDate(context)) {
                    recyclerView.setIndexBarVisibility(true);
                } else {
                    recyclerView.setIndexBarVisibility(false);
                }

                // A new adapter is needed because its constructor re-reads the icon size, backdrop
                // and hide-icon settings and its holders size themselves at creation; clearing
                // first makes the recycler drop holders built with old settings.
                recyclerView.setAdapter(null);
                adapter = new AllAppsAdapter(context, allAppsList);
                recyclerView.setAdapter(adapter);

            }
        }, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When this launcher is not the default, a banner is shown and the bottom padding grows
        // from 2% to 6% of height (40 to 120 px on a 2000 px screen) so the last row clears the
        // banner; both branches also reset top padding to 0.
        if(LauncherUtils.isLauncherDefault(context)){
            set_as_def_text.setVisibility(View.GONE);
            recyclerView.setPadding(0,0,0,h*2/100);
        }else{
            set_as_def_text.setVisibility(View.VISIBLE);
            set_as_def_text.setBackgroundColor(Constants.manipulateColor(color1,0.2f));
            recyclerView.setPadding(0,0,0,h*6/100);
            set_as_def_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the banner lets the user pick the default launcher again.
                    LauncherUtils.resetPreferredLauncherAndOpenChooser(context);
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters below: preferences, screen size and theme values must be read before any
        // holder is created, and setTheme runs last because it needs recyclerView.
        View view = inflater.inflate(R.layout.all_apps_fragment, container, false);
        sharedPreferences = MainActivity.getSharedPreferences(context);

        w = context.getResources().getDisplayMetrics().widthPixels;
        h = context.getResources().getDisplayMetrics().heightPixels;

        // A fresh empty list replaces the static one on every view creation, so earlier entries
        // are dropped.
        allAppsList = new ArrayList<>();

        iconPackStr = Constants.getIconPackStr(context);
        allAppsTypeface = Constants.getTypeface(context);

        hori_flow = view.findViewById(R.id.hori_flow);
        adapter = new AllAppsAdapter(context, allAppsList);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter);
        set_as_def_text = view.findViewById(R.id.set_as_def_text);
        // The sliding layout is told about this recycler only if HomeFragment has already created
        // it.
        if (HomeFragment.sliding_layout != null) {
            HomeFragment.sliding_layout.setScrollableView(recyclerView);
        }
        isRecyclerGrid = Constants.isGridMode(context);
        if (isRecyclerGrid) {
            // Four columns; with each grid cell 22% of screen width, a row uses 88% of the width
            // plus cell padding.
            GridLayoutManager gridlayoutmanager = new GridLayoutManager(context, 4);
            recyclerView.setLayoutManager(gridlayoutmanager);

        } else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(linearLayoutManager);
        }

        // 2% of screen height above and below the list, e.g. 40 px each on a 2000 px tall screen.
        recyclerView.setPadding(0, h * 2 / 100, 0, h * 2 / 100);


        color1 = Constants.getColor1(context);
        color2 = Constants.getColor2(context);


        if (HomeFragment.app_drawer_right_icon != null) {
            // When the header icon exists, the layout manager is chosen again here together with
            // the matching icon.
            if (Constants.isGridMode(context)) {


                HomeFragment.app_drawer_right_icon.setImageResource(R.drawable.ic_baseline_grid_view_24);
                // MULTIPLY tints the white icon with color2; in the classic theme the second
                // setColorFilter replaces it with a fixed dark tint.
                HomeFragment.app_drawer_right_icon.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);

                if (Constants.isClassic(context)){
                    HomeFragment.app_drawer_right_icon.getDrawable().setColorFilter(Color.parseColor("#222222"), PorterDuff.Mode.MULTIPLY);
                }

                GridLayoutManager gridlayoutmanager = new GridLayoutManager(context, 4);
                recyclerView.setLayoutManager(gridlayoutmanager);
            } else {
                HomeFragment.app_drawer_right_icon.setImageResource(R.drawable.ic_baseline_format_list_bulleted_24);
                HomeFragment.app_drawer_right_icon.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);

                if (Constants.isClassic(context)){
                    HomeFragment.app_drawer_right_icon.getDrawable().setColorFilter(Color.parseColor("#222222"), PorterDuff.Mode.MULTIPLY);
                }

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(linearLayoutManager);
            }

            // The toggle shrinks the icon for 100 ms, then in the end action restores it, flips
            // the persisted mode, swaps the icon, and rebinds the list with a new layout manager
            // and adapter.
            HomeFragment.app_drawer_right_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    HomeFragment.app_drawer_right_icon.animate().scaleX(0.9f).scaleY(0.9f).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            HomeFragment.app_drawer_right_icon.animate().scaleX(1f).scaleY(1f);
                            Constants.playSound(context, R.raw.zap_click_2, 0.04f);
                            // Reads the persisted mode, not isRecyclerGrid, to decide which way to
                            // flip; isRecyclerGrid is updated before the new adapter exists
                            // because the new holders read it.
                            if (Constants.isGridMode(context)) {
                                Constants.setAllAppsMode(context, false);
                                isRecyclerGrid = false;
                                HomeFragment.app_drawer_right_icon.setImageResource(R.drawable.ic_baseline_format_list_bulleted_24);
                                HomeFragment.app_drawer_right_icon.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);

                                if (Constants.isClassic(context)){
                                    HomeFragment.app_drawer_right_icon.getDrawable().setColorFilter(Color.parseColor("#222222"), PorterDuff.Mode.MULTIPLY);
                                }

                                // Removing child views and binding a new adapter makes every
                                // holder be inflated again with the layout for the new mode.
                                recyclerView.removeAllViews();
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                                recyclerView.setLayoutManager(linearLayoutManager);
                                adapter = new AllAppsAdapter(context, allAppsList);
                                recyclerView.setAdapter(adapter);
                            } else {
                                isRecyclerGrid = true;
                                HomeFragment.app_drawer_right_icon.setImageResource(R.drawable.ic_baseline_grid_view_24);
                                HomeFragment.app_drawer_right_icon.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);

                                if (Constants.isClassic(context)){
                                    HomeFragment.app_drawer_right_icon.getDrawable().setColorFilter(Color.parseColor("#222222"), PorterDuff.Mode.MULTIPLY);
                                }
                                Constants.setAllAppsMode(context, true);
                                recyclerView.removeAllViews();
                                GridLayoutManager gridlayoutmanager = new GridLayoutManager(context, 4);
                                recyclerView.setLayoutManager(gridlayoutmanager);
                                adapter = new AllAppsAdapter(context, allAppsList);
                                recyclerView.setAdapter(adapter);
                            }
                        }
                    }).setDuration(100);
                }
            });

            if (HomeFragment.app_drawer_left_icon != null) {
                // Plays a sound at once, then after the 100 ms shrink opens the drawer popup
                // anchored to the tapped view, offset by 3% of width and 2% of height.
                HomeFragment.app_drawer_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Constants.playSound(context, R.raw.zap_click_2, 0.04f);
                        HomeFragment.app_drawer_left_icon.animate().scaleX(0.9f).scaleY(0.9f).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                HomeFragment.app_drawer_left_icon.animate().scaleX(1f).scaleY(1f);
                                if (getActivity() != null) {
                                    MyPopUpWindow.showAllAppsPopUp(getActivity(), view, w * 3 / 100, h * 2 / 100);
                                }
                            }
                        }).setDuration(100);
                    }
                });
            }
        }

        // Applies fonts, colours and index-bar styling now that recyclerView and hori_flow are
        // assigned.
        setTheme();

        return view;
    }

    /**
     * Re-reads all theme values into fields, then restyles existing views; adapters and holders
     * created after this call pick up the new values.
     */
    void setTheme() {
        whichBack = Constants.whichAppBack(context);
        appBackIcon = Constants.getAppBack(context);
        iconSize = Constants.getHomeAppSize(context);

        color1 = Constants.getColor1(context);
        color2 = Constants.getColor2(context);

        iconPackStr = Constants.getIconPackStr(context);
        allAppsTypeface = Constants.getTypeface(context);

        // Every child of hori_flow is cast to TextView, so the flow layout may only hold
        // TextViews; the classic theme uses white text with a dark shadow, otherwise color2.
        if (hori_flow != null) {
            int count = hori_flow.getChildCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    TextView tempTV = (TextView) hori_flow.getChildAt(i);
                    if (tempTV != null) {
                        tempTV.setTypeface(allAppsTypeface);

                        if (Constants.isClassic(context)){
                            tempTV.setTextColor(Color.WHITE);
                            tempTV.setShadowLayer(1, 1, 1, Color.parseColor("#111111"));
                        } else {
                            tempTV.setTextColor(color2);
                        }
                    }
                }
            }
        }

        // The index bar gets a transparent background, no margin, 14-size letters and the drawer's
        // typeface.
        recyclerView.setIndexBarTransparentValue(0);
        recyclerView.setIndexbarMargin(0);
        recyclerView.setIndexTextSize(14);
        recyclerView.setTypeface(Constants.getTypeface(context));
    }

    /**
     * Last position that was animated; comparing against it tells whether the list is moving down
     * or up.
     */
    int lastPosition = -1;

    /**
     * Called on every bind. An empty or "Default Animation" setting means no animation; other
     * names choose an animation resource.
     */
    void checkAnimation(int position, View viewToAnimate) {
        try {
            String all_apps_animation_type = sharedPreferences.getString("APP_DRAWER_ANIM", "");
            if (!all_apps_animation_type.equalsIgnoreCase("") && !all_apps_animation_type.equalsIgnoreCase("Default Animation")) {
                if (all_apps_animation_type.equalsIgnoreCase("Up Down Animation")) {
                    // Only this type depends on direction: binding 12 after 11 plays
                    // up_from_bottom, binding 3 after 12 plays down_from_top; the other types use
                    // the same resource either way.
                    Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
                    viewToAnimate.startAnimation(animation);
                    lastPosition = position;
                } else if (all_apps_animation_type.equalsIgnoreCase("Come In Left Animation")) {
                    Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.come_from_left : R.anim.come_from_left);
                    viewToAnimate.startAnimation(animation);
                    lastPosition = position;
                } else if (all_apps_animation_type.equalsIgnoreCase("Zoom In Animation")) {
                    Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.zoom_in_aim : R.anim.zoom_in_aim);
                    viewToAnimate.startAnimation(animation);
                    lastPosition = position;
                } else if (all_apps_animation_type.equalsIgnoreCase("Zoom Out Animation")) {
                    Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.zoom_out_anim : R.anim.zoom_out_anim);
                    viewToAnimate.startAnimation(animation);
                    lastPosition = position;
                } else if (all_apps_animation_type.equalsIgnoreCase("Alpha Zoom Animation")) {
                    Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.alpha_zoom_anim : R.anim.alpha_zoom_anim);
                    viewToAnimate.startAnimation(animation);
                    lastPosition = position;
                }
            }
        } catch (Exception e) {
        }
    }

    //******************** RECYCLERVIEW ADAPTER STARTS ********************//

    public static String pNameGlobal = "", userhandlercode, lNameGlobal = "";
    /**
     * The static touch fields are rewritten on every touch event of any item and read by
     * oneSecondRunnable, so only one pending popup is tracked at a time.
     */
    public static int locationGLobal;
    public static float initialX, initialY;

    /**
     * Created in onCreate; each new fragment instance replaces both handlers and runnables.
     */
    public static Handler oneSecondHandler, twoSecondHandler;
    public static Runnable oneSecondRunnable, twoSecondRunnable;

    /**
     * Besides binding rows, the adapter acts as a SectionIndexer, which feeds the letters and jump
     * targets of the fast-scroll index bar.
     */
    public class AllAppsAdapter extends RecyclerView.Adapter<AllAppsAdapter.MyViewHolder> implements SectionIndexer  {

        /**
         * All sizing and colouring happens once, when the holder is created, using the fields
         * current at that moment; later setting changes need a new adapter to take effect.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView, noti_icon;
            public TextView textview1, bigText;
            public LinearLayout singleList;

            public MyViewHolder(View v) {
                super(v);
                imageView = v.findViewById(R.id.appicon);
                textview1 = v.findViewById(R.id.textview1);
                singleList = v.findViewById(R.id.mainlay);
                noti_icon = v.findViewById(R.id.noti_icon);
                bigText = v.findViewById(R.id.bigText);

                // Square icon of iconSize percent of width, e.g. iconSize 13 on a 1080 px screen
                // gives 140 px.
                RelativeLayout.LayoutParams iconlp = new RelativeLayout.LayoutParams(iconSize * w / 100, iconSize * w / 100);
                imageView.setLayoutParams(iconlp);

                if (isRecyclerGrid) {
                    textview1.setPadding(0, h * 2 / 100, 0, 0);
                } else {
                    textview1.setPadding(h * 2 / 100, 0, 0, 0);
                }

                // The badge is sized as a percentage of width and placed at the icon's right edge
                // minus half a percent: 140 − 5 = 135 px from the left and 32 px from the top on a
                // 1080 px screen.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Constants.getNotificationSize(context) * w / 100, Constants.getNotificationSize(context) * w / 100);
                lp.setMargins(iconSize * w / 100 - w / 200, w * 3 / 100, 0, 0);
                noti_icon.setLayoutParams(lp);
                noti_icon.setImageDrawable(Constants.getNotificationIcon(context));

                textview1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                textview1.setTypeface(allAppsTypeface);

                if (isRecyclerGrid) {
                    // Grid cells are 22% of width (237 px on 1080 px); list rows keep their
                    // inflated width and get an extra 5% left padding instead.
                    ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(w * 22 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
                    singleList.setLayoutParams(lp2);
                    singleList.setPadding(0, h * 3 / 100, w * 3 / 100, 0);
                } else {
                    singleList.setPadding(w * 5 / 100, h * 3 / 100, w * 3 / 100, 0);
                }

                // With icons hidden, bigText takes the icon's size and shows the app's first
                // letter; without a backdrop setting it gets its own shape tinted with color1.
                if (hideAppIcons) {
                    textview1.setTextColor(color2);
                    bigText.setTextColor(color2);
                    bigText.setShadowLayer(0, 0, 0, color2);
                    bigText.setVisibility(View.VISIBLE);
                    bigText.setLayoutParams(iconlp);
                    bigText.setGravity(Gravity.CENTER);
                    bigText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                    if (WHICH_BACK.equalsIgnoreCase("no_back")) {
                        bigText.setBackgroundResource(R.drawable.app_back_6);
                        bigText.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
                    }
                } else {
                    textview1.setTextColor(Color.parseColor("#fbfbfb"));
                    bigText.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Points at the list passed in, normally the shared allAppsList, rather than a copy.
         */
        private List<PInfo> appsInfos;
        private Context context;

        private boolean hideAppIcons = false;
        private String WHICH_BACK = "";

        /**
         * Takes a snapshot of the backdrop, icon size and hide-icon settings; it also rewrites the
         * outer fragment's whichBack, appBackIcon and iconSize, which the holders read.
         */
        public AllAppsAdapter(Context mContext, ArrayList<PInfo> appsInfos) {
            this.appsInfos = appsInfos;
            context = mContext;

            Constants.whichAppBack(context);
            whichBack = Constants.whichAppBack(context);
            appBackIcon = Constants.getAppBack(context);
            iconSize = Constants.getHomeAppSize(context);
            hideAppIcons = Constants.isHideAppIcon(context);
            WHICH_BACK = Constants.whichAppBack(context);
        }

        @NotNull
        @Override
        public MyViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            View itemView;
            // The item layout depends on isRecyclerGrid at creation time, which is why mode
            // changes bind a new adapter instead of reusing holders.
            if (isRecyclerGrid) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_apps_single, parent, false);
            } else {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_apps_single_list, parent, false);
            }

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            final PInfo app = appsInfos.get(position);
            holder.textview1.setText(app.getAppname());

            // Without a backdrop the icon gets 1% padding; with one, the shared backdrop drawable
            // is tinted with color1 and the icon is inset by 3% on every side.
            if (whichBack.equalsIgnoreCase("no_back")) {
                holder.imageView.setPadding(w / 100, w * 1 / 100, w * 1 / 100, w * 1 / 100);
            } else {
                holder.imageView.setBackground(appBackIcon);
                holder.imageView.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
                holder.imageView.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
            }

            // Hidden icons show only the first character of the name; an empty name skips setting
            // the letter.
            if (hideAppIcons) {
                if (app.getAppname().length() > 0) {
                    char ch = app.getAppname().charAt(0);
                    holder.bigText.setText(ch + "");
                }
            } else {
                holder.imageView.setImageDrawable(app.getIcon());
            }


            // Holding for 500 ms opens the app popup; a quick tap launches the app
            holder.singleList.setOnTouchListener(new View.OnTouchListener() {


                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // These writes happen on every event, before the action checks, so the
                    // runnable posted on ACTION_DOWN reads this item's data.
                    pNameGlobal = app.getPname();
                    lNameGlobal = app.getLaunchName();
                    userhandlercode = app.getUser_hash_code() + "";
                    locationGLobal = position;
                    viewGlobal = holder.singleList;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // touchedNow is set and cleared within this block, so the runnable is
                        // posted once per ACTION_DOWN; the raw touch point is stored for the 25 px
                        // movement test.
                        startTime = System.currentTimeMillis();
                        touchedNow = true;
                        scaleAnimate(holder.singleList, 1.0f, 0.95f, 1.0f, 0.95f);
                        if (touchedNow) {
                            touchedNow = false;
                            oneSecondHandler.postDelayed(oneSecondRunnable, 500);
                        }

                        initialY = event.getRawY();
                        initialX = event.getRawX();
                    }

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        touchedNow = false;
                        endtime = System.currentTimeMillis();
                        long timeElapsed = endtime - startTime;
                        // A press shorter than 500 ms counts as a tap: the pending long-press
                        // popup is cancelled and the app is launched. The popup fires at 500 ms,
                        // so a longer press only shows the popup.
                        if (timeElapsed < 500) {
                            oneSecondHandler.removeCallbacks(oneSecondRunnable);
                            scaleAnimate(holder.singleList, 0.95f, 1.0f, 0.95f, 1.0f);
                            Log.e("package_name", app.getPname());
                            LaunchApp.launcheActivity(context, app.getPname(), app.getLaunchName(), null, v);

                        }
                        // Presses up to 1200 ms restore the shrunk item; a longer press leaves it
                        // at 0.95 scale, because fillAfter keeps the last animation's end state.
                        if (timeElapsed < 1200) {
                            twoSecondHandler.removeCallbacks(twoSecondRunnable);
                            scaleAnimate(holder.singleList, 0.95f, 1.0f, 0.95f, 1.0f);
                        }
                    }

                    // Moving more than 25 px on either axis from the press point cancels the
                    // pending popup, e.g. down at x=300 and a move to 330; each move also restarts
                    // the scale-up animation.
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        float currentX = event.getRawX();
                        float currentY = event.getRawY();

                        if ((currentX > initialX + 25) || (currentX < initialX - 25)) {
                            oneSecondHandler.removeCallbacks(oneSecondRunnable);
                        } else if ((currentY > initialY + 25) || (currentY < initialY - 25)) {
                            oneSecondHandler.removeCallbacks(oneSecondRunnable);
                        }
                        scaleAnimate(holder.singleList, 0.95f, 1.0f, 0.95f, 1.0f);
                    }
                    // A cancelled gesture, such as the list taking over to scroll, drops both
                    // pending runnables and restores the item's size.
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        oneSecondHandler.removeCallbacks(oneSecondRunnable);
                        twoSecondHandler.removeCallbacks(twoSecondRunnable);
                        scaleAnimate(holder.singleList, 0.95f, 1.0f, 0.95f, 1.0f);
                    }
                    // Returning true consumes every event, so the launch and popup logic above
                    // takes the place of click and long-click listeners on singleList.
                    return true;
                }
            });


            if (showAppNameText) {
                holder.textview1.setVisibility(View.VISIBLE);
            } else {
                holder.textview1.setVisibility(View.GONE);
            }

            // When notifications are on, the badge appears only if the package is in the service's
            // count list; when off, the badge keeps whatever visibility the holder already had.
            if (Constants.isNotification(context).equalsIgnoreCase("on")) {
                holder.noti_icon.setVisibility(View.GONE);
                if (MyNotificationService.notiCountsList.contains(app.getPname())) {
                    holder.noti_icon.setVisibility(View.VISIBLE);
                } else {
                    holder.noti_icon.setVisibility(View.GONE);
                }
            }

            //apply animations
            checkAnimation(position, holder.itemView);
        }

        @Override
        public int getItemCount() {
            return appsInfos.size();
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        private ArrayList<Integer> mSectionPositions;


        /**
         * Walks the list in order and records one section per new upper-cased first letter with
         * the index where it first appears; ["apple","Bank","bus","Camera"] gives A, B, C at 0, 1,
         * 3. Each empty name adds its own "##" entry.
         */
        @Override
        public Object[] getSections() {
            List<String> sections = new ArrayList<>(26);
            // Filled here and read by getPositionForSection, so getSections must run before any
            // section lookup.
            mSectionPositions = new ArrayList<>(26);
            if (appsInfos != null && appsInfos.size() > 0) {
                for (int i = 0, size = appsInfos.size(); i < size; i++) {
                    if (appsInfos.get(i).getAppname().length() > 0) {
                        final String section = String.valueOf(appsInfos.get(i).getAppname().charAt(0)).toUpperCase();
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
            }else{
                return new String[]{};
            }

        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            return mSectionPositions.get(sectionIndex);
        }

        /**
         * Every position maps to section 0.
         */
        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }
    }


    /**
     * Scales around the view's centre over 300 ms; fillAfter keeps the final scale until the next
     * animation starts on that view.
     */
    public static void scaleAnimate(View view, float fromX, float toX, float fromY, float toY) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillEnabled(true);
        view.startAnimation(scaleAnimation);
    }

    /**
     * Press and release times shared by all items, used to tell a tap (under 500 ms) from a long
     * press.
     */
    public static long startTime = 0, endtime = 0;
    public static boolean touchedNow = false;
    public static View viewGlobal;


    /**
     * The drag shadow is drawn larger than the view it copies.
     */
    private static class MyDragShadowBuilder extends View.DragShadowBuilder {

        private Point mScaleFactor;

        // Defines the constructor for myDragShadowBuilder
        public MyDragShadowBuilder(View v) {

            // Stores the View parameter passed to myDragShadowBuilder.
            super(v);

        }

        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            // Width grows by half the width, and so does height, e.g. a 200×300 view gives a
            // 300×400 shadow with its touch point at 150,200.
            int width = getView().getWidth();
            int height = getView().getHeight();
            width = width + getView().getWidth() / 2;
            height = height + getView().getWidth() / 2;

            // Sets the size parameter's width and height values. These get back to the system
            // through the size parameter.
            outShadowSize.set(width, height);

            // Sets the touch point's position to be in the middle of the drag shadow
            mScaleFactor = outShadowSize;
            // mScaleFactor keeps the shadow size, which the system asks for before it calls
            // onDrawShadow.
            outShadowTouchPoint.set(width / 2, height / 2);
        }


        @Override
        public void onDrawShadow(Canvas canvas) {
            //add the scale
            canvas.scale((float) mScaleFactor.x / getView().getWidth(), (float) mScaleFactor.y / getView().getHeight());
            // The canvas was scaled by shadow size over view size (1.5 and 1.33 in the example),
            // so the view is drawn stretched to fill the shadow.
            getView().draw(canvas);
        }

    }

}
