/*
 * Shows app categories on a launcher page as headed groups of app tiles, and lets the user fetch,
 * create, reorder, fill and delete those categories. All state lives in categoryApps, a flat list
 * of strings. Each "CAT_NAME//name" header is followed by its "APP_PACK//package//category"
 * entries. The list is loaded from and saved to storage under MAIN_CAT_LIST through ArrayHelper,
 * and loadFragment rebuilds flow_lay from it after each edit. Categories arrive from
 * HttpPostRequest, from the custom-name dialog or from the app picker in addAppsToCCategory. A
 * long press on a tile starts a drag, and onDrag swaps the two entries on drop; tile view ids are
 * indexes into categoryApps.
 */
package zennotec.launcher.scifi.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.scifi.AllAppsFragment;
import zennotec.launcher.scifi.Constants;
import zennotec.launcher.scifi.MainActivity;
import zennotec.launcher.scifi.R;
import zennotec.launcher.settings.SettingsPage;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jmedeisis.draglinearlayout.DragLinearLayout;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment implements View.OnDragListener{
    /**
     * Bar holding the edit and add buttons, pinned to the bottom of the page by onCreateView.
     */
    RelativeLayout bottom_lay;
    /**
     * Static, so these views belong to the class rather than to one fragment instance;
     * onCreateView reassigns them on every inflation and applyChanges restyles them.
     */
    public static ImageView create_collection,edit_cat_button;
    public static TextView center_item ;
    /**
     * Read again in each loadFragment; when true, tiles show the first letter of the app label in
     * place of the icon.
     */
    boolean hideAppIcons=false;
    /**
     * Display size in pixels, taken in onCreateView. Almost every size in this class is a
     * percentage of these, e.g. 5% of a 1080-pixel width is 54 px.
     */
    int screenWidth,screenHeight;

    /**
     * The one list behind the page, in display order. Each header entry comes first, and the app
     * entries filed under it follow; loadFragment may append the launch name as a fourth field of
     * an app entry.
     */
    public static ArrayList<String> categoryApps;
    /**
     * Storage key under which ArrayHelper saves and loads categoryApps.
     */
    public static String MAIN_CAT_LIST="MAIN_CAT_LIST";
    public static FlowLayout flow_lay;
    Context context;
    Typeface typeface;
    ArrayHelper arrayHelper;
    LinearLayout mainLay;
    ScrollView scrollView;
    String iconPackStr;
    long startTime;
    /**
     * Set false as a long press turns into a drag, and true once the platform reports
     * ACTION_DRAG_STARTED to a tile.
     */
    public static boolean drag_started=false ;
    /**
     * oneSecondRunnable turns a held tile into a drag. It is posted 500 ms after ACTION_DOWN and
     * removed on an early release, on movement past the slop, or on cancel.
     */
    Runnable oneSecondRunnable,twoSecondRunnable;
    Handler oneSecondHandler,twoSecondHandler;
    long endtime;
    /**
     * Raw screen coordinates of the last ACTION_DOWN on a tile. They anchor the 25-pixel move slop
     * and place the popup.
     */
    float initialX,initialY;
    boolean touchedNow=false;
    /**
     * Translated display names of the 16 built-in categories. Index i must match collectionKeys[i]
     * and the request branch for i in showCollectionDialog.
     */
    public ArrayList<String> collectionNamesArray;
    Drawable appBackIcon;
    /**
     * Incremented once for each finished HttpPostRequest, whether it succeeded or failed.
     */
    int finishedRequests=0;
    /**
     * Package and launch name of the tile last touched. Its touch listener writes them so that
     * oneSecondRunnable can hand them to the popup.
     */
    String pNameGlobal="";
    String lNameGlobal="";
    String globalUserHandle="";
    /**
     * First drag location seen over a still tile, in that tile's coordinates. A value of 0 means
     * nothing is recorded yet, and both fields go back to 0 on drop and on drag end.
     */
    float orignalPointX=0,orignalPointY=0;

    Animation translateAnimation;
    String url="http://catalog.example/apps/index.php/app/social_pk";
    /**
     * First field of each app entry; TAG_CAT at 118 is the first field of each header.
     */
    String TAG_PACK="APP_PACK";
    String TAG_REMOVER="TAG_REMOVER";
    /**
     * View tags that mark a tile as resting or as being dragged. Tags are compared with ==, which
     * matches because each tile is tagged with these very String objects.
     */
    String STILL_VIEW="CAT_STILL_VIEW";
    String DRAG_VIEW="CAT_DRAG_VIEW";
    String TAG_CAT="CAT_NAME";
    /**
     * Index and view of the tile last touched. viewGlobal is the view that oneSecondRunnable
     * drags.
     */
    int locationGLobal=0;
    View viewGlobal=null;
    /**
     * Entries checked in the app picker. A new list replaces it each time an AllAppsAdapter is
     * built, and the Done button inserts its contents after the chosen header.
     */
    ArrayList<String> appsToAddList ;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this. context = context;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy, so the page hears reload requests for the
        // whole life of the fragment.
        LocalBroadcastManager.getInstance(context).registerReceiver(reload_page,new IntentFilter("LOAD_CATEGORY_PAGE"));
        oneSecondHandler= new Handler();
        // Runs on the main thread 500 ms after a finger goes down on a tile, unless the touch
        // listener removes it first. It opens the app popup at the touch point and starts a
        // platform drag with the tile itself as local state, so onDrag can read the tile's id and
        // tag. Hiding the tile and tagging it DRAG_VIEW marks it as the one being moved.
        oneSecondRunnable=new Runnable() {
            @Override
            public void run() {
                drag_started=false ;
                if(getActivity()!=null){
                    MyPopUpWindow.showPopApp(getActivity(),viewGlobal,viewGlobal.getId(),initialX,initialY,pNameGlobal,lNameGlobal,globalUserHandle,false,true,false);
                }
                MyDragShadowBuilder shadowBuilder = new MyDragShadowBuilder(viewGlobal);
                viewGlobal.startDrag(null, shadowBuilder, viewGlobal, 0);
                viewGlobal.setVisibility(View.INVISIBLE);
                viewGlobal.setTag(DRAG_VIEW);
            }
        };
        twoSecondHandler=new Handler();
        twoSecondRunnable=new Runnable() {
            @Override
            public void run() {
            }
        };
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
            if(reload_page!=null){
                // Any exception from unregistering is swallowed, so destruction still completes.
                try {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(reload_page);
                }catch (Exception ignored){

                }
            }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the fixed parts of the page and sizes them from the display, but adds no tiles.
        // flow_lay is filled by loadFragment, which runs after the LOAD_CATEGORY_PAGE broadcast, a
        // finished request or an edit.
        View root = inflater.inflate(R.layout.category_fragment, container, false);
        typeface= Constants.getTypeface(context);
        arrayHelper=new ArrayHelper(context);
        screenWidth=getResources().getDisplayMetrics().widthPixels;
        screenHeight=getResources().getDisplayMetrics().heightPixels;
        categoryApps =new ArrayList<>();
        collectionNamesArray=new ArrayList<>();
        // Order matters: row i of the collection dialog shows this name and requests the English
        // key at index i.
        collectionNamesArray.add(getString(R.string.category_social));
        collectionNamesArray.add(getString(R.string.category_media));
        collectionNamesArray.add(getString(R.string.category_video));
        collectionNamesArray.add(getString(R.string.category_games));
        collectionNamesArray.add(getString(R.string.category_shopping));
        collectionNamesArray.add(getString(R.string.category_kids));
        collectionNamesArray.add(getString(R.string.category_lifestyle));
        collectionNamesArray.add(getString(R.string.category_music));
        collectionNamesArray.add(getString(R.string.category_photos));
        collectionNamesArray.add(getString(R.string.category_productivity));
        collectionNamesArray.add(getString(R.string.category_tools));
        collectionNamesArray.add(getString(R.string.category_buisness));
        collectionNamesArray.add(getString(R.string.category_communication));
        collectionNamesArray.add(getString(R.string.category_entertainment));
        collectionNamesArray.add(getString(R.string.category_transport));
        collectionNamesArray.add(getString(R.string.category_personalization));
        scrollView=root.findViewById(R.id.scrollView2);
        iconPackStr=Constants.getIconPackStr(context);


        edit_cat_button =root.findViewById(R.id.edit_cat_button);
        create_collection=root.findViewById(R.id.add_image);
        bottom_lay=root.findViewById(R.id.bottom_lay);
        center_item=root.findViewById(R.id.center_item);
        mainLay=root.findViewById(R.id.linearLayout);
        ArrayHelper arrayHelper1=new ArrayHelper(context);
        categoryApps.clear();
        // Starts from the saved list so that edits made before the first redraw work on stored
        // data.
        categoryApps.addAll(arrayHelper1.getArray(MAIN_CAT_LIST));
        flow_lay=root.findViewById(R.id.flow_lay);

        // The bar sits 2% of the screen height above the bottom, e.g. 48 px on a display 2400 px
        // high.
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(0,0,0,screenHeight*2/100);
        bottom_lay.setLayoutParams(params);

        // Thin centre line, 60% of the width long and width/200 thick: 648 × 5 px on a
        // 1080-pixel-wide display, using integer division.
        RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(screenWidth*60/100,screenWidth/200);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        center_item.setLayoutParams(params1);

        // The two buttons are squares 14% of the width on each side of the centre line, 151 px at
        // 1080, with a 5% outer margin.
        RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(screenWidth*14/100,screenWidth*14/100);
        params2.addRule(RelativeLayout.CENTER_VERTICAL);
        params2.addRule(RelativeLayout.START_OF,center_item.getId());
        params2.setMargins(screenWidth*5/100,0,0,0);
        edit_cat_button.setLayoutParams(params2);
        RelativeLayout.LayoutParams params3=new RelativeLayout.LayoutParams(screenWidth*14/100,screenWidth*14/100);
        params3.addRule(RelativeLayout.END_OF,center_item.getId());
        params3.addRule(RelativeLayout.CENTER_VERTICAL);
        params3.setMargins(0,0,screenWidth*5/100,0);
        create_collection.setLayoutParams(params3);

        edit_cat_button.setPadding(screenWidth*4/100,screenWidth*4/100,screenWidth*4/100,screenWidth*4/100);
        create_collection.setPadding(screenWidth*3/100,screenWidth*3/100,screenWidth*3/100,screenWidth*3/100);

        // A press shrinks the button to 90% over 100 ms. The dialog and the click sound come only
        // in the end action, after the shrink completes, which also restores the size.
        create_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                create_collection.animate().scaleX(.9f).scaleY(.9f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        create_collection.animate().scaleX(1f).scaleY(1f);
                        showCollectionDialog();
                        Constants.playSound(context, R.raw.zap_click,.06f);
                    }
                }).setDuration(100);
            }
        });

        edit_cat_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_cat_button.animate().scaleX(.9f).scaleY(.9f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        edit_cat_button.animate().scaleX(1f).scaleY(1f);
                        // Passing false opens the sheet for editing without first regrouping and
                        // saving the list.
                        editCategory(false);
                        Constants.playSound(context, R.raw.zap_click,.06f);
                    }
                }).setDuration(100);
            }
        });

        // Seeds the page with one category on the very first run.
        firsTimeAddCat();

        GestureSwipeListenerApps gestureSwipeListener = new GestureSwipeListenerApps(context);
        final GestureDetector gestureDetector = new GestureDetector(context, gestureSwipeListener);
        // Touches on empty parts of the page go to the gesture detector. Returning true keeps the
        // rest of each gesture coming, which the detector needs to recognise double taps and long
        // presses.
        mainLay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        return root;
    }
    /**
     * Double tap locks the screen through lock(), a long press opens SettingsPage, and flings are
     * ignored; the other callbacks keep the default behaviour.
     */
    public class GestureSwipeListenerApps extends GestureDetector.SimpleOnGestureListener {
        final Context myContext;
        public GestureSwipeListenerApps(Context context) {
            super();
            myContext = context;
        }
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            lock();
            return super.onDoubleTap(e);
        }
        @Override
        public void onLongPress(MotionEvent e) {
            Intent intent= new Intent(context, SettingsPage.class);
            startActivity(intent);
            super.onLongPress(e);
        }
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }
    /**
     * When the accessibility service is enabled, broadcasts "lock" through sendMessageService.
     * Otherwise it shows the dialog asking the user to enable the service, but only while an
     * activity is attached.
     */
    private void lock() {
        boolean enabled = Constants.isAccessibilityServiceEnabled(context, MyAccService.class);
        if (enabled) {
            sendMessageService(context,"lock");
        }else {
            if(getActivity()!=null){
                Constants.showAccessibilityDialog(getActivity());
            }

        }
    }
    /**
     * Sends the message in the "key" extra of a "do_stuff" intent. LocalBroadcastManager delivers
     * it only to receivers registered through LocalBroadcastManager in this process.
     */
    private static void sendMessageService(Context context, String message) {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("do_stuff");
        intent.putExtra("key", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    /**
     * View animation that scales around the view's centre over 300 ms. Fill-after keeps the end
     * scale, so a press to 0.95 stays shrunk until the release animation scales it from 0.95 back
     * to 1. The layout size is unchanged, since view animations affect drawing only.
     */
    void scaleAnimate(View view, float fromX,float toX,float fromY,float toY){
        ScaleAnimation animation = new ScaleAnimation(
                fromX, toX , // Start and end values for the X axis scaling
                fromY, toY, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
        animation.setDuration(300);
        animation.setFillAfter(true); // keep the scaled size after the animation
        animation.setFillEnabled(true);
        view.startAnimation(animation); // Start animating the view
    }
    /**
     * On the very first call, fetches the Music category. The flag is written before the request
     * starts, so a failed or empty request is not retried on later launches.
     */
    void firsTimeAddCat(){
        SharedPreferences preferences=context.getSharedPreferences("mypref",Context.MODE_PRIVATE);
        boolean isFirstLaunch=preferences.getBoolean("cat_first_launch", true);
        if(isFirstLaunch){
            preferences.edit().putBoolean("cat_first_launch",false).apply();
            new HttpPostRequest("Music").execute(url);
        }

    }
    /**
     * Each LOAD_CATEGORY_PAGE broadcast reapplies the theme and rebuilds the tiles.
     */
    private BroadcastReceiver reload_page =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            applyChanges();
        }
    };
    /**
     * Restyles the bottom buttons and the centre line from the current settings and then rebuilds
     * the tiles. It does nothing while context is null or the fragment is not added.
     */
    void applyChanges(){
        if(context==null)return;
        if(!isAdded())return;
        int color1=Constants.getColor1(context);
        int color2=Constants.getColor2(context);
        // Classic mode ignores the theme colours and draws in white.
        if(Constants.isClassic(context)){
            color1=Color.WHITE;color2=Color.WHITE;
        }
        iconPackStr=Constants.getIconPackStr(context);
        typeface=Constants.getTypeface(context);
        create_collection.setImageResource(R.drawable.ic_baseline_add_24);
        edit_cat_button.setImageResource(R.drawable.ic_baseline_edit_24);
        if(Constants.isClassic(context)){
            // In classic mode both buttons share one oval drawable, white or grey when monochrome,
            // with dark icons. Otherwise each button takes the dock background tinted color1, with
            // icons tinted color2.
            GradientDrawable gradientDrawable=new GradientDrawable();
            gradientDrawable.setColor(Color.WHITE);
            gradientDrawable.setShape(GradientDrawable.OVAL);
            if(Constants.isMonoChrome(context)){
                gradientDrawable.setColor(Color.parseColor("#b5b3b3"));
            }
            create_collection.setBackground(gradientDrawable);
            edit_cat_button.setBackground(gradientDrawable);
            create_collection.getDrawable().setColorFilter(Color.parseColor("#111111"), PorterDuff.Mode.MULTIPLY);
            edit_cat_button.getDrawable().setColorFilter(Color.parseColor("#111111"), PorterDuff.Mode.MULTIPLY);
            center_item.setBackgroundColor(Color.TRANSPARENT);
            Constants.setWallpaperColorSynch(context,false);

        }else {
            create_collection.setBackgroundResource(R.drawable.dock_settings);
            edit_cat_button.setBackgroundResource(R.drawable.dock_settings);
            create_collection.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
            edit_cat_button.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
            create_collection.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
            edit_cat_button.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
            center_item.setBackgroundColor(color2);
            Constants.setWallpaperColorSynch(context,true);
        }
        loadFragment();
    }
    /**
     * Opens a bottom sheet with one draggable row per category header, in list order. App entries
     * are set aside in pack_names. Each row swap reorders catNames, and applyCHangeEditCat then
     * regroups, saves and redraws at once. With applyAndClose true, the current grouping is
     * applied and saved before the sheet is shown; delete uses this to reopen the sheet with fresh
     * rows.
     */
    @SuppressLint("ResourceAsColor")
    void editCategory(boolean applyAndClose){
        BottomSheetDialog bottomSheetDialog=new BottomSheetDialog(context);
        Constants.getColor1(context);
        int color2=Constants.getColor2(context);
        if(Constants.isClassic(context))color2=Color.WHITE;
        Typeface typeface=Constants.getTypeface(context);

        // An empty list gets a toast in place of the sheet.
        if(categoryApps.size()==0){
            Toast.makeText(context,getString(R.string.no_cat_added), Toast.LENGTH_SHORT).show();
            return;
        }
        DragLinearLayout dragLinearLayout=new DragLinearLayout(context);
        dragLinearLayout.setOrientation(DragLinearLayout.VERTICAL);
        bottomSheetDialog.setContentView(dragLinearLayout);
        dragLinearLayout.setPadding(screenWidth*2/100,screenWidth*2/100,screenWidth*2/100,screenWidth*2/100);
        dragLinearLayout.setBackground(Constants.getBackGradient(context,true));

        ArrayList<String> pack_names=new ArrayList<>();
        ArrayList<String> catNames=new ArrayList<>();
        for(int i=0;i<categoryApps.size();i++){
            String categories = categoryApps.get(i);
            String[] split = categories.split("//");
            // Only headers become rows; every other entry is kept aside so it can be regrouped
            // under its header later.
            if(split[0].equalsIgnoreCase(TAG_CAT)){
                LinearLayout linearLayout=new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0,screenWidth/100,0,screenWidth/100);
                linearLayout.setLayoutParams(params);
                linearLayout.setPadding(screenWidth*3/100,screenWidth*3/100,screenWidth*3/100,screenWidth*3/100);
                dragLinearLayout.addView(linearLayout);

                ImageView drag=new ImageView(context);
                drag.setImageResource(R.drawable.drag_reorder_white);
                drag.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
                LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams(screenWidth*6/100,screenWidth*7/100);
                params2.setMargins(screenWidth*2/100,0,screenWidth*5/100,0);
                drag.setLayoutParams(params2);
                linearLayout.addView(drag);
                linearLayout.setElevation(1f);

                String name=split[1];
                TextView textView=new TextView(context);
                textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth*48/100,ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setTextColor(Color.parseColor("#fbfbfb"));
                textView.setTypeface(typeface);
                linearLayout.addView(textView);
                // Stored keys are untranslated. Built-in keys are shown in the current language,
                // and anything else, such as a custom name, is shown as stored; matching ignores
                // case.
                if(name.equalsIgnoreCase("Social")){
                    textView.setText(context.getString(R.string.category_social));
                }else if(name.equalsIgnoreCase("Media")){
                    textView.setText(context.getString(R.string.category_media));
                }else if(name.equalsIgnoreCase("Video")){
                    textView.setText(context.getString(R.string.category_video));
                }else if(name.equalsIgnoreCase("Games")){
                    textView.setText(context.getString(R.string.category_games));
                }else if(name.equalsIgnoreCase("Shopping")){
                    textView.setText(context.getString(R.string.category_shopping));
                }else if(name.equalsIgnoreCase("Kids")){
                    textView.setText(context.getString(R.string.category_kids));
                }else if(name.equalsIgnoreCase("LifeStyle")){
                    textView.setText(context.getString(R.string.category_lifestyle));
                }else if(name.equalsIgnoreCase("Music")){
                    textView.setText(context.getString(R.string.category_music));
                }else if(name.equalsIgnoreCase("Photos")){
                    textView.setText(context.getString(R.string.category_photos));
                }else if(name.equalsIgnoreCase("Productivity")){
                    textView.setText(context.getString(R.string.category_productivity));
                }else if(name.equalsIgnoreCase("Tools")){
                    textView.setText(context.getString(R.string.category_tools));
                }else if(name.equalsIgnoreCase("Business")){
                    textView.setText(context.getString(R.string.category_buisness));
                }else if(name.equalsIgnoreCase("Communication")){
                    textView.setText(context.getString(R.string.category_communication));
                }else if(name.equalsIgnoreCase("Entertainment")){
                    textView.setText(context.getString(R.string.category_entertainment));
                }else if(name.equalsIgnoreCase("Transport")){
                    textView.setText(context.getString(R.string.category_transport));
                }else if(name.equalsIgnoreCase("Personalisation")){
                    textView.setText(context.getString(R.string.category_personalization));
                }else textView.setText(name);


                ImageView delete=new ImageView(context);
                delete.setImageResource(R.drawable.ic_baseline_delete_outline_24);
                delete.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
                LinearLayout.LayoutParams params1=new LinearLayout.LayoutParams(screenWidth*10/100,screenWidth*5/100);
                params1.setMargins(0,0,screenWidth*2/100,0);
                delete.setLayoutParams(params1);

                // Pencil button that opens the app picker for this category.
                ImageView editButton=new ImageView(context);
                editButton.setImageResource(R.drawable.ic_baseline_delete_outline_24);
                editButton.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
                LinearLayout.LayoutParams params3=new LinearLayout.LayoutParams(screenWidth*10/100,screenWidth*5/100);
                params3.setMargins(0,0,screenWidth*2/100,0);
                editButton.setLayoutParams(params3);
                editButton.setImageResource(R.drawable.edit_icon);
                editButton.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
                linearLayout.addView(editButton);

                linearLayout.addView(delete);
                // Only the handle starts a row drag, so taps on the edit and delete buttons still
                // reach them.
                dragLinearLayout.setViewDraggable(linearLayout, drag);
                // Removes the header and every entry whose second field equals the category name,
                // and every entry whose third field does, which are the apps filed under it;
                // matching ignores case. After saving, editCategory(true) regroups the rest and
                // shows a fresh sheet, and the page is redrawn.
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Iterator<String> iterator=categoryApps.iterator();
                        while (iterator.hasNext()){
                            String next = iterator.next();
                            String[] split1 = next.split("//");
                            if(split1[1].equalsIgnoreCase(split[1])){
                                iterator.remove();
                            }
                            if(split1.length==3){
                                if(split1[2].equalsIgnoreCase(split[1])){
                                    iterator.remove();
                                }
                            }
                        }
                        arrayHelper.saveArray(MAIN_CAT_LIST, categoryApps);
                        bottomSheetDialog.dismiss();
                        editCategory(true);
                        loadFragment();
                        Toast.makeText(context, "Category Removed", Toast.LENGTH_SHORT).show();
                    }
                });

                // finalI is the header's index in categoryApps, so finalI+1 is the slot just after
                // it, where addAppsToCCategory inserts the picked apps.
                int finalI = i;
                editButton.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View view) {
                        String name=split[1];
                        addAppsToCCategory(name,finalI+1);
                        bottomSheetDialog.dismiss();
                    }
                });

                // catNames holds only the two-field header form, and its order is the order
                // applyCHangeEditCat writes.
                catNames.add(TAG_CAT+"//"+split[1]);
            }else {
                // App entries keep their current relative order, which applyCHangeEditCat keeps
                // within each category.
                pack_names.add(categoryApps.get(i));
            }
        }
        // The library reports each swap with the rows' positions in the layout. Rows were added
        // one per header in catNames order, so those positions are catNames indexes, and each swap
        // is saved at once.
        dragLinearLayout.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
            @Override
            public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
                Collections.swap(catNames,firstPosition,secondPosition);
                applyCHangeEditCat(catNames,pack_names);
            }
        });
        TextView textView = new TextView(context);
        textView.setText(getString(R.string.save_changes));
        textView.setTypeface(typeface);
        dragLinearLayout.addView(textView);
        textView.setTextColor(Color.parseColor("#fbfbfb"));
        textView.setTextColor(color2);
        textView.setPadding(screenWidth*3/100,screenWidth*3/100,screenWidth*3/100,screenWidth*3/100);

        LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, screenHeight*3/100, 0, 0);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        textView.setVisibility(View.VISIBLE);
        if(applyAndClose){
            applyCHangeEditCat(catNames,pack_names);
            bottomSheetDialog.dismiss();
        }

        textView.setVisibility(View.GONE);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyCHangeEditCat(catNames,pack_names);
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.show();
    }
    /**
     * Rebuilds categoryApps as each header in cat_names order, followed by every pack entry whose
     * third field names that header, ignoring case. For headers [B, A], with P1 filed under A and
     * P2 under B, the result is [CAT_NAME//B, P2, CAT_NAME//A, P1]. An entry whose category
     * matches no header is dropped, and one matching two headers that differ only in case is kept
     * under both.
     */
    void applyCHangeEditCat(ArrayList<String> cat_names,ArrayList<String> pack_names){
        ArrayList<String> collections=new ArrayList<>();
        for(int i=0;i<cat_names.size();i++){
            String catName = cat_names.get(i);
            String[] headerFields = catName.split("//");
            collections.add(catName);
            for(int j=0;j<pack_names.size();j++){
                String packEntry = pack_names.get(j);
                String[] packFields = packEntry.split("//");
                // packFields[2] requires every package entry to have at least three fields.
                Log.e("splits",packFields[2]+"   "+headerFields[1]);
                if(packFields[2].equalsIgnoreCase(headerFields[1])){
                    collections.add(packEntry);
                }
            }
        }
        // The list is changed in place, because other code holds this same static list.
        categoryApps.clear();
        categoryApps.addAll(collections);

        arrayHelper.saveArray(MAIN_CAT_LIST, categoryApps);
        loadFragment();
    }
    /**
     * Reloads categoryApps from storage and redraws flow_lay in three passes. The first marks the
     * indexes of hidden entries, the second appends launch names taken from
     * AllAppsFragment.allAppsList, and the third builds a header row or an app tile for each
     * entry. Nothing is drawn while allAppsList is null. The appended launch names live only in
     * memory until a later save writes them out.
     */
    void loadFragment(){
        hideAppIcons=Constants.isHideAppIcon(context);
            int color1= Constants.getColor1(context);
            Constants.getColor1(context);
            if(Constants.isClassic(context)){color1=Color.WHITE;}
            appBackIcon=Constants.getAppBack(context);
            // Hidden-list entries are "<package>//...". Matching apps keep their entry, so every
            // save still holds them, and only get no tile.
            ArrayList<String> hiddenList=Constants.getHiddenList(context);
            HashSet<Integer> hiddenEntries=new HashSet<>();
            flow_lay.removeAllViews();
            categoryApps.clear();
            categoryApps.addAll(arrayHelper.getArray(MAIN_CAT_LIST));
            // Field 1 of each entry, the package or category name, is compared with the first
            // field of each hidden-list entry. A match records the entry's index, which the tile
            // pass then checks.
            for(int i=categoryApps.size()-1;i>=0;i--){
                String entry = categoryApps.get(i);
                String[] splits = entry.split("//");
                if(splits.length>0){
                    String searchKey = splits[1];
                    for (String s : hiddenList) {
                        String[] split1 = s.split("//");
                        if(searchKey.equalsIgnoreCase(split1[0])){
                            hiddenEntries.add(i);
                            Log.e("split_hide",split1[1]);
                            break;
                        }
                    }
                }
            }

            // Each listed app's launch name is appended as a fourth field to every entry for its
            // package that does not already contain that name; contains is a substring test on the
            // whole entry. For example, "APP_PACK//com.a//Music" becomes
            // "APP_PACK//com.a//Music//com.a.Main". An app listed with two launch names gets both,
            // and the tile uses split[3], the first.
            if(AllAppsFragment.allAppsList !=null){
                for(int i = 0; i< AllAppsFragment.allAppsList.size(); i++){
                    PInfo pInfo = AllAppsFragment.allAppsList.get(i);
                    String launchName = pInfo.getLaunchName();
                    String pname = pInfo.getPname();

                    for(int j = 0; j< categoryApps.size(); j++){
                        String[] split = categoryApps.get(j).split("//");
                        String pkname = split[1];
                        if(pkname.equalsIgnoreCase(pname)&&!categoryApps.get(j).contains(launchName)){
                            String replaceWith=categoryApps.get(j)+"//"+launchName;
                            categoryApps.set(j,replaceWith);
                        }
                    }

                }
                    // Icon size as a percentage of screen width; a value of 15 gives 162 px
                    // squares on a 1080-pixel-wide display.
                    int appIconSize= Constants.getHomeAppSize(context);
                    for(int i = 0; i< categoryApps.size(); i++) {
                        String entry = categoryApps.get(i);
                        Log.e("cat_apps", entry+"");
                        String[] split = entry.split("//");
                        // A header becomes a row holding the category title, at 20 sp in color1.
                        if (split[0].equalsIgnoreCase(TAG_CAT)){
                            RelativeLayout relativeLayout=new RelativeLayout(context);
                            relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                            String name=split[1];
                            TextView textView=new TextView(context);
                            textView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                            textView.setPadding(screenWidth*5/100,screenWidth*2/100,screenWidth*5/100,screenWidth*2/100);
                            if(name.equalsIgnoreCase("Social")){
                                textView.setText(context.getString(R.string.category_social));
                            }else if(name.equalsIgnoreCase("Media")){
                                textView.setText(context.getString(R.string.category_media));
                            }else if(name.equalsIgnoreCase("Video")){
                                textView.setText(context.getString(R.string.category_video));
                            }else if(name.equalsIgnoreCase("Games")){
                                textView.setText(context.getString(R.string.category_games));
                            }else if(name.equalsIgnoreCase("Shopping")){
                                textView.setText(context.getString(R.string.category_shopping));
                            }else if(name.equalsIgnoreCase("Kids")){
                                textView.setText(context.getString(R.string.category_kids));
                            }else if(name.equalsIgnoreCase("LifeStyle")){
                                textView.setText(context.getString(R.string.category_lifestyle));
                            }else if(name.equalsIgnoreCase("Music")){
                                textView.setText(context.getString(R.string.category_music));
                            }else if(name.equalsIgnoreCase("Photos")){
                                textView.setText(context.getString(R.string.category_photos));
                            }else if(name.equalsIgnoreCase("Productivity")){
                                textView.setText(context.getString(R.string.category_productivity));
                            }else if(name.equalsIgnoreCase("Tools")){
                                textView.setText(context.getString(R.string.category_tools));
                            }else if(name.equalsIgnoreCase("Business")){
                                textView.setText(context.getString(R.string.category_buisness));
                            }else if(name.equalsIgnoreCase("Communication")){
                                textView.setText(context.getString(R.string.category_communication));
                            }else if(name.equalsIgnoreCase("Entertainment")){
                                textView.setText(context.getString(R.string.category_entertainment));
                            }else if(name.equalsIgnoreCase("Transport")){
                                textView.setText(context.getString(R.string.category_transport));
                            }else if(name.equalsIgnoreCase("Personalisation")){
                                textView.setText(context.getString(R.string.category_personalization));
                            }else textView.setText(name);

                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
                            textView.setTextColor(color1);
                            textView.setTypeface(typeface);
                            Button add=new Button(context);
                            add.setText(context.getString(R.string.add_str));
                            RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                            params1.addRule(RelativeLayout.ALIGN_PARENT_END);
                            params1.addRule(RelativeLayout.CENTER_VERTICAL);
                            add.setLayoutParams(params1);
                            relativeLayout.addView(textView);
                            int finalI = i;
                            add.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int afterClick=finalI+1;
                                    String pkg=TAG_PACK+"//com.sbi.lotusintouch";
                                    ArrayList<String> addList=new ArrayList<>();
                                    addList.add(pkg);
                                    addList.add(pkg);
                                    addList.add(pkg);
                                    addList.add(pkg);
                                    addList.add(pkg);
                                    for(int x=afterClick;x<categoryApps.size();x++){
                                        String s = categoryApps.get(x);
                                        addList.add(s);
                                    }
                                    categoryApps.subList(afterClick,categoryApps.size()).clear();
                                    categoryApps.addAll(addList);
                                    loadFragment();

                                }
                            });
                            flow_lay.addView(relativeLayout);
                        }else {
                            Log.e("categoryApps_a",categoryApps.get(i)+"");
                            // For app entries, field 1 is the package name used for the install
                            // check, the label lookup and launching.
                            String name=split[1];
                            // Apps that are no longer installed or are hidden keep their entry but get no tile.
                            if(Constants.isPackageExisted(context,name)&&!hiddenEntries.contains(i)){
                                LinearLayout linearLayout1=new LinearLayout(context);
                                linearLayout1.setOrientation(LinearLayout.VERTICAL);
                                linearLayout1.setGravity(Gravity.CENTER);

                                // Each tile is 20% of the screen width, 216 px at 1080, with a top
                                // margin of 1% of the height.
                                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(screenWidth*20/100,ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.setMargins(0, screenHeight/100, 0, 0);
                                linearLayout1.setLayoutParams(params);
                                RelativeLayout layout=new RelativeLayout(context);
                                layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

                                ImageView appicon =new ImageView(context);
                                RelativeLayout.LayoutParams params4=new RelativeLayout.LayoutParams(appIconSize*screenWidth/100,appIconSize*screenWidth/100);
                                params4.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                appicon.setLayoutParams(params4);

                                appicon.setPadding(screenWidth/100,screenWidth/100,screenWidth/100,screenWidth/100);
                                // With "no_back" the icon gets 2% padding and no background.
                                // Otherwise it sits on the themed app background tinted color1,
                                // with 3% padding.
                                if(Constants.whichAppBack(context).equalsIgnoreCase("no_back")){
                                    appicon.setPadding(screenWidth*2/100,screenWidth*2/100,screenWidth*2/100,screenWidth*2/100);
                                }else {
                                    appicon.setBackground(appBackIcon);
                                    appicon.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
                                    appicon.setPadding(screenWidth*3/100,screenWidth*3/100,screenWidth*3/100,screenWidth*3/100);
                                }
                                String lname="";
                                // Only entries with a fourth field, the launch name appended
                                // above, get a tile. An app that is installed but missing from
                                // allAppsList is skipped.
                                if(split.length>3){
                                    lname = split[3];
                                    if(lname!=null){
                                        appicon.setImageDrawable(Constants.getAppIcon(context,name,lname,iconPackStr));
                                    }else {
                                        appicon.setImageDrawable(Constants.getAppIcon(context,name,"",iconPackStr));
                                    }
                                    PackageManager packageManager= context.getApplicationContext().getPackageManager();
                                    ApplicationInfo applicationInfo = null;
                                    // If the package lookup fails, the label shows "(unknown)".
                                    try { applicationInfo = packageManager.getApplicationInfo(name, 0); } catch (PackageManager.NameNotFoundException ignored) { }
                                    final String applicationName = applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo).toString() : "(unknown)";

                                    TextView textView=new TextView(context);
                                    textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                                    textView.setGravity(Gravity.CENTER);
                                    textView.setPadding(screenWidth/100,screenWidth/100,screenWidth/100,screenWidth/100);
                                    textView.setText(applicationName);
                                    textView.setMaxLines(2);
                                    textView.setTypeface(typeface);
                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                                    textView.setTextColor(Color.WHITE);

                                    // With icons hidden, the letter badge built below takes the
                                    // icon's place in the same layout.
                                    if(!hideAppIcons)layout.addView(appicon);

                                    linearLayout1.addView(layout);
                                    linearLayout1.addView(textView);
                                    flow_lay.addView(linearLayout1);
                                    // The tile's id is its index in categoryApps. onDrag uses the
                                    // ids of the dragged and target tiles as list indexes, so they
                                    // hold only until the list next changes.
                                    linearLayout1.setId(i);
                                    // STILL_VIEW marks the tile as a drop target, and the fragment
                                    // is the drag listener for every tile.
                                    linearLayout1.setTag(STILL_VIEW);
                                    linearLayout1.setOnDragListener(this);
                                    String finalLName = lname;
                                    int finalI1 = i;
                                    ImageView notification =new ImageView(context);
                                    // The dot is placed just left of the icon's right edge: with a
                                    // 162-pixel icon at 1080 wide, the left margin is 162 - 5 =
                                    // 157 px.
                                    RelativeLayout.LayoutParams params5=new RelativeLayout.LayoutParams(Constants.getNotificationSize(context)*screenWidth/100,Constants.getNotificationSize(context)*screenWidth/100);
                                    params5.setMargins((appIconSize*screenWidth/100)-(screenWidth/200),0,0, appIconSize/2);
                                    notification.setLayoutParams(params5);
                                    notification.setImageDrawable(Constants.getNotificationIcon(context));
                                    // With notifications on, the dot is visible only for packages
                                    // in MyNotificationService.notiCountsList; with them off it is
                                    // not attached.
                                    if(Constants.isNotification(context).equalsIgnoreCase("on")){
                                        layout.addView(notification);
                                        if(MyNotificationService.notiCountsList!=null){
                                            if(MyNotificationService.notiCountsList.contains(name)){
                                                notification.setVisibility(View.VISIBLE);
                                            }else notification.setVisibility(View.INVISIBLE);
                                        }else notification.setVisibility(View.INVISIBLE);

                                    }else {
                                        layout.removeView(notification);
                                    }
                                    // Each event first records this tile's package, launch name,
                                    // index and view in the shared fields read by
                                    // oneSecondRunnable. ACTION_DOWN shrinks the icon and
                                    // schedules the long press for 500 ms. ACTION_UP restores the
                                    // icon, and under 600 ms after the down it cancels the long
                                    // press and launches the app. Moving more than 25 raw pixels
                                    // from the down point cancels the long press.
                                    linearLayout1.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View view, MotionEvent ev) {
                                            pNameGlobal=name;
                                            lNameGlobal= finalLName;
                                            locationGLobal=finalI1;
                                            viewGlobal=linearLayout1;
                                            if(ev.getAction() == MotionEvent.ACTION_DOWN) {
                                                startTime = System.currentTimeMillis();
                                                touchedNow = true;
                                                scaleAnimate(appicon,1f,.95f,1f,.95f);
                                                if (touchedNow) {touchedNow = false;oneSecondHandler.postDelayed(oneSecondRunnable, 500);}
                                                initialY = ev.getRawY();
                                                initialX = ev.getRawX();
                                            }
                                            if (ev.getAction() == MotionEvent.ACTION_UP) {
                                                touchedNow = false;
                                                scaleAnimate(appicon, .95f, 1f, .95f, 1f);
                                                endtime = System.currentTimeMillis();
                                                long diff = endtime - startTime;
                                                // For example, a release 300 ms after the down
                                                // launches the app and cancels the pending drag.
                                                if (diff < 600) {
                                                    oneSecondHandler.removeCallbacks(oneSecondRunnable);
                                                    LaunchApp.launcheActivity(context, name, finalLName,null,view);
                                                }
                                                if (diff < 1200) {twoSecondHandler.removeCallbacks(twoSecondRunnable);}
                                            }
                                            if(ev.getAction() == MotionEvent.ACTION_MOVE){
                                                float locX=ev.getRawX();
                                                float locY=ev.getRawY();
                                                // Movement is measured on each axis separately: a
                                                // finger going from x=400 to x=430 exceeds the
                                                // 25-pixel slop and cancels the long press.
                                                float slop=25;
                                                if(locX>initialX+slop||locX<initialX-slop){
                                                    oneSecondHandler.removeCallbacks(oneSecondRunnable);
                                                }else if(locY>initialY+slop||locY<initialY-slop){
                                                    oneSecondHandler.removeCallbacks(oneSecondRunnable);
                                                }
                                            }
                                            // A cancelled gesture, such as one taken over by a
                                            // scrolling parent, drops any pending long press.
                                            if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                                                oneSecondHandler.removeCallbacks(oneSecondRunnable);
                                                twoSecondHandler.removeCallbacks(twoSecondRunnable);
                                            }
                                            // Returning true claims the whole gesture, so the tile
                                            // receives the move, up and cancel events it relies
                                            // on.
                                            return true;
                                        }
                                    });
                                    // The badge shows the first character of the label in color2
                                    // on the app background tinted color1; its text size is 22 sp
                                    // and it has the icon's size.
                                    if(hideAppIcons){
                                        TextView textView1=new TextView(context);
                                        textView1.setText(applicationName.charAt(0)+"");
                                        textView1.setLayoutParams(params4);
                                        textView1.setGravity(Gravity.CENTER);
                                        textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
                                        layout.addView(textView1);
                                        textView1.setTextColor(Constants.getColor2(context));
                                        textView1.setShadowLayer(0, 0, 0, Constants.getColor2(context));
                                        textView.setTextColor(Constants.getColor2(context));
                                        textView.setShadowLayer(0, 0, 0, Constants.getColor2(context));
                                        textView1.setTypeface(Constants.getTypeface(context));
                                        if(Constants.whichAppBack(context).equalsIgnoreCase("no_back")){
                                            textView1.setBackgroundResource(R.drawable.app_back_6);
                                            textView1.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
                                        }else {
                                            textView1.setBackground(appBackIcon);
                                        }
                                        textView1.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
                                    }
                                }
                            }
                        }
                }
            }

    }

    /**
     * Drag listener shared by every tile. The local state is the dragged tile, tagged DRAG_VIEW by
     * oneSecondRunnable, and view is the tile receiving the event. Entering a still tile slides it
     * toward the dragged tile's slot and leaving slides it back. A drop swaps the two entries, and
     * ACTION_DRAG_ENDED shows the dragged tile again. Returning true for every event keeps each
     * tile receiving events for the whole drag.
     */
    @Override
    public boolean onDrag(View view, DragEvent event) {
        View droppingView=(View) event.getLocalState();

        ViewGroup container = (ViewGroup) view.getParent();
        switch (event.getAction()){
            case DragEvent.ACTION_DRAG_STARTED:
                drag_started=true;
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                // Location events matter only over a still tile while a tile is being dragged.
                if(droppingView.getTag()==DRAG_VIEW&&view.getTag()==STILL_VIEW){
                    // The first location reported sets the reference point, with 0 standing for
                    // unset.
                    if(orignalPointX==0) {
                        orignalPointX=event.getX();
                    }
                    if(orignalPointY==0) {
                        orignalPointY=event.getY();
                    }
                    // Moving more than 2% of the screen width from that point on either axis, 21
                    // px at 1080 with integer division, closes the popup opened by the long press.
                    float slop=screenWidth*2/100;
                    float locX=orignalPointX;
                    float locY=orignalPointY;
                    Log.e("locc",event.getX()+"  "+event.getY() );
                    if(event.getX()>locX+slop || event.getX()<locX-slop){
                            MyPopUpWindow.hidePopUpView();
                    }else if(event.getY()>locY+slop || event.getY()<locY-slop){
                        MyPopUpWindow.hidePopUpView();
                    }
                }
                break;
            case DragEvent.ACTION_DROP:
                // Clears the reference point so the next drag records a fresh one.
                orignalPointX=0;orignalPointY=0;
                // Each entry takes the other's category, and then the two swap places, so each app
                // lands under the category of the slot it moves into. With target
                // "APP_PACK//a//Music//la" at 3 and dragged "APP_PACK//b//Games" at 7, index 3
                // ends as "APP_PACK//b//Music" and index 7 as "APP_PACK//a//Games". Fields after
                // the third, such as launch names, are dropped here and added back by
                // loadFragment.
                if(view.getTag()==STILL_VIEW&&droppingView.getTag()==DRAG_VIEW){
                    String targetEntry=categoryApps.get(view.getId());
                    String draggedEntry=categoryApps.get(droppingView.getId());
                    String[] split = targetEntry.split("//");
                    String[] split2 = draggedEntry.split("//");
                    String replaceWith=split[0]+"//"+split[1]+"//"+split2[2];
                    String replaceWith2=split2[0]+"//"+split2[1]+"//"+split[2];
                    Log.e("stillViewStr",replaceWith);
                    categoryApps.set(view.getId(),replaceWith);
                    categoryApps.set(droppingView.getId(),replaceWith2);

                    Collections.swap (categoryApps, view.getId(), droppingView.getId()) ;

                    // Resetting the tag here stops the ACTION_DRAG_ENDED handler from changing the
                    // dragged tile again.
                    droppingView.setTag(STILL_VIEW);
                    arrayHelper.saveArray(MAIN_CAT_LIST, categoryApps);
                    loadFragment();
                }
                // Dropping on a view tagged TAG_REMOVER deletes the dragged entry at its index,
                // then saves and redraws.
                if(droppingView.getTag()==DRAG_VIEW&&view.getTag()==TAG_REMOVER){
                    categoryApps.remove(droppingView.getId());
                    arrayHelper.saveArray(MAIN_CAT_LIST, categoryApps);
                    loadFragment();
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                orignalPointX=0;orignalPointY=0;
                // Posted to run after the current event dispatch. A tile still tagged DRAG_VIEW,
                // one not dropped on another tile, is shown again and marked still; after a swap
                // the drop handler has already reset the tag.
                final View draggedView = (View) event.getLocalState();
                draggedView.post(new Runnable() {
                    @Override
                    public void run() {
                        if(draggedView.getTag()==DRAG_VIEW){
                            draggedView.setVisibility(View.VISIBLE);
                            draggedView.setTag(STILL_VIEW);
                        }
                    }
                });
                break;
            // Entering a still tile starts the slide animation, and entering the remover tints it
            // red until ACTION_DRAG_EXITED tints it white.
            case DragEvent.ACTION_DRAG_ENTERED:
                if(view.getTag()==STILL_VIEW&&droppingView.getTag()==DRAG_VIEW){
                    gotoDraggedViewLocation(droppingView,droppingView,view);
                }
                if(droppingView.getTag()==DRAG_VIEW&&view.getTag()==TAG_REMOVER){
                    ((ImageView)view).getDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
                }
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                if(view.getTag()==STILL_VIEW&&droppingView.getTag()==DRAG_VIEW){
                    comeBackToStillView(droppingView,droppingView,view);
                }
                if(droppingView.getTag()==DRAG_VIEW&&view.getTag()==TAG_REMOVER){
                    ((ImageView)view).getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                }
                break;
            default:
                break;
        }
        return true;
    }
    /**
     * Slides target from its own slot onto view's slot over 200 ms and holds it there. Callers
     * pass the dragged tile as both view and reference, so xDiff and yDiff are zero and the offset
     * is the distance from target to view. With the dragged tile at x=100 and target at x=300,
     * target moves by -200 and is drawn at x=100. Fill-after keeps it there until another
     * animation on it starts.
     */
    void gotoDraggedViewLocation(View view,View reference,View target) {

        int[] posRef = new int[2];
        reference.getLocationInWindow(posRef);
        int[] pos1 = new int[2];
        view.getLocationInWindow(pos1);
        int xDiff = posRef[0] - pos1[0];
        int yDiff = posRef[1] - pos1[1];

        // get Destination Point
        int[] posDest = new int[2];
        target.getLocationInWindow(posDest);
        int[] pos2 = new int[2];
        view.getLocationInWindow(pos2);
        // get finish location difference
        int xDiffDest = posDest[0] - pos1[0];
        int yDiffDest = posDest[1] - pos2[1];

        translateAnimation = new TranslateAnimation(0, xDiff - xDiffDest, 0, yDiff - yDiffDest);
        translateAnimation.setDuration(200);
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);
        translateAnimation.setFillEnabled(true);
        target.startAnimation(translateAnimation);
    }

    /**
     * Reverse of gotoDraggedViewLocation: starts target at the dragged tile's slot and slides it
     * back to zero offset over 200 ms, so a tile the drag has left returns to its own place.
     */
    void comeBackToStillView(View view,View reference,View target) {

        int[] posRef = new int[2];
        reference.getLocationInWindow(posRef);
        int[] pos1 = new int[2];
        view.getLocationInWindow(pos1);
        int xDiff = posRef[0] - pos1[0];
        int yDiff = posRef[1] - pos1[1];

        // get Destination Point
        int[] posDest = new int[2];
        target.getLocationInWindow(posDest);
        int[] pos2 = new int[2];
        view.getLocationInWindow(pos2);
        // get finish location difference
        int xDiffDest = posDest[0] - pos1[0];
        int yDiffDest = posDest[1] - pos2[1];

        translateAnimation = new TranslateAnimation(xDiff - xDiffDest,0,  yDiff - yDiffDest,0);
        translateAnimation.setDuration(200);
        translateAnimation.setFillAfter(true);
        target.startAnimation(translateAnimation);
    }
    /**
     * Dialog with a "new category" row and the 16 built-in categories. Tapping a built-in row
     * fetches that category with HttpPostRequest, unless its header is already in categoryApps;
     * the request runs in the background while the dialog stays open. The new row closes this
     * dialog and opens a name prompt.
     */
    void showCollectionDialog(){
        Constants.getColor1(context);
        int color2 = Constants.getColor2(context);
        Dialog allAppsNames=new Dialog(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        allAppsNames.setContentView(linearLayout);
        ScrollView scrollView1=new ScrollView(context);
        linearLayout.addView(scrollView1);
        LinearLayout linearLayout1 = new LinearLayout(context);
        linearLayout1.setOrientation(LinearLayout.VERTICAL);
        linearLayout1.setPadding(screenWidth*2/100,screenWidth*2/100,screenWidth*2/100,screenWidth*2/100);
        linearLayout.setBackground(Constants.getBackGradient(context,true));
        scrollView1.addView(linearLayout1);
        LinearLayout linearLayout2 = new LinearLayout(context);
        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, screenWidth/100, 0, screenWidth/100);
        linearLayout2.setLayoutParams(params);

        TextView textView2=new TextView(context);
        LinearLayout.LayoutParams params1 =new LinearLayout.LayoutParams( screenWidth*70/100, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.setMargins(0, screenWidth/100, 0, screenWidth/100);
        textView2.setLayoutParams(params1);

        textView2.setPadding(screenWidth*3/100,screenWidth*3/100,screenWidth*3/100,screenWidth*3/100);
        textView2.setText(getString(R.string.new_cat));
        textView2.setTypeface(typeface);
        textView2.setTextColor(Color.WHITE);linearLayout2.addView(textView2);

        ImageView addimg=new ImageView(context);addimg.setImageResource(R.drawable.ic_baseline_add_24);
        addimg.setLayoutParams(new LinearLayout.LayoutParams( screenWidth*10/100,screenWidth*6/100));
        addimg.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        if(Constants.isClassic(context)){addimg.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);}
        linearLayout2.addView(addimg);
        linearLayout1.addView(linearLayout2);
        // The stored header keys of rows 0..15, as the requests below store them.
        String[] collectionKeys={"Social","Media","Video","Games","Shopping","Kids","LifeStyle","Music","Photos",
                "Productivity","Tools","Business","Communication","Entertainment","Transport","Personalisation"};
        // One tappable row per built-in category, with the translated name and a plus icon.
        for(int i=0;i<collectionNamesArray.size();i++){
            String s = collectionNamesArray.get(i);
            LinearLayout linearLayout3 = new LinearLayout(context);
            LinearLayout.LayoutParams params2 =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params2.setMargins(0, screenWidth/100, 0, screenWidth/100);
            linearLayout3.setLayoutParams(params2);
            linearLayout3.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout3.setGravity(Gravity.CENTER_VERTICAL);

            TextView textView=new TextView(context);
            LinearLayout.LayoutParams params3 =new LinearLayout.LayoutParams( screenWidth*70/100, ViewGroup.LayoutParams.WRAP_CONTENT);
            params3.setMargins(0, screenWidth/100, 0, screenWidth/100);
            textView.setLayoutParams(params3);

            textView.setPadding(screenWidth*3/100,screenWidth*3/100,screenWidth*3/100,screenWidth*3/100);
            textView.setText(s);
            textView.setTextColor(Color.parseColor("#fbfbfb"));
            textView.setTypeface(typeface);textView.setTextColor(Color.WHITE);
            ImageView addImage=new ImageView(context);addImage.setImageResource(R.drawable.ic_baseline_add_24);
            addImage.setLayoutParams(new LinearLayout.LayoutParams( screenWidth*10/100,screenWidth*6/100));
            addImage.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
            if(Constants.isClassic(context)){addImage.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);}
           linearLayout3.addView(textView);
            linearLayout3.addView(addImage);
            linearLayout3.setBackground(new GradientDrawable());
            linearLayout3.setElevation(1f);
            int finalI = i;
            linearLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The check is against the stored key, not the translated name shown.
                    if(!categoryApps.contains(TAG_CAT+"//"+collectionKeys[finalI])){
                        Toast.makeText(context, getString(R.string.fetching_category), Toast.LENGTH_SHORT).show();
                        // Branch i requests the same English key as collectionKeys[i].
                        // HttpPostRequest stores that key as the header name, which is why the
                        // duplicate check above uses it.
                        if(finalI==0){
                            new HttpPostRequest("Social").execute(url);
                        } else if(finalI==1){
                            new HttpPostRequest("Media").execute(url);
                        } else if(finalI==2){
                            new HttpPostRequest("Video").execute(url);
                        } else if(finalI==3){
                            new HttpPostRequest("Games").execute(url);
                        } else if(finalI==4){
                            new HttpPostRequest("Shopping").execute(url);
                        } else if(finalI==5){
                            new HttpPostRequest("Kids").execute(url);
                        } else if(finalI==6){
                            new HttpPostRequest("LifeStyle").execute(url);
                        } else if(finalI==7){
                            new HttpPostRequest("Music").execute(url);
                        } else if(finalI==8){
                            new HttpPostRequest("Photos").execute(url);
                        }  else if(finalI==9){
                            new HttpPostRequest("Productivity").execute(url);
                        } else if(finalI==10){
                            new HttpPostRequest("Tools").execute(url);
                        } else if(finalI==11){
                            new HttpPostRequest("Business").execute(url);
                        } else if(finalI==12){
                            new HttpPostRequest("Communication").execute(url);
                        } else if(finalI==13){
                            new HttpPostRequest("Entertainment").execute(url);
                        } else if(finalI==14){
                            new HttpPostRequest("Transport").execute(url);
                        } else if(finalI==15){
                            new HttpPostRequest("Personalisation").execute(url);
                        }

                    }else {
                        Toast.makeText(context, "Category Already Exist", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            linearLayout1.addView(linearLayout3);
        }
        // Opens a prompt for a custom name in place of this dialog.
        linearLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allAppsNames.dismiss();
                Dialog dialog=new Dialog(context);
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                dialog.setContentView(linearLayout);
                linearLayout.setBackground(Constants.getBackGradient(context,true));
                int pad=screenWidth*5/100;
                linearLayout.setPadding(pad,pad,pad,pad);
                EditText editText=new EditText(context);
                editText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth*60/100,ViewGroup.LayoutParams.WRAP_CONTENT));
                editText.setTypeface(typeface);
                TextView textView=new TextView(context);
                LinearLayout.LayoutParams params2 =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params2.setMargins(pad,pad,pad,pad);
                textView.setLayoutParams(params2);
                textView.setText(getString(R.string.add_collection));
                textView.setGravity(Gravity.CENTER);
                textView.setTypeface(typeface);
                textView.setTextColor(color2);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty field does nothing. A name is refused only when it exactly
                        // equals, case included, one of the 16 translated built-in names; a name
                        // already used by another custom header is added again as a second header.
                        if(editText.length()>0){
                            if(!collectionNamesArray.contains(editText.getText().toString())){
                                // The custom header goes at the end of the list with no apps; apps
                                // are added later from the edit sheet.
                                categoryApps.add(TAG_CAT+"//"+editText.getText().toString());
                                ArrayHelper arrayHelper=new ArrayHelper(context);
                                arrayHelper.saveArray(MAIN_CAT_LIST, categoryApps);
                                loadFragment();
                                dialog.dismiss();
                            }else {
                                Toast.makeText(context, "Please choose a different name",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                linearLayout.addView(editText);
                linearLayout.addView(textView);
                dialog.show();
            }
        });
        allAppsNames.show();
    }
    /**
     * Opens a full-screen picker of all apps for category cat_name, where position is the index
     * just after that category's header. AllAppsAdapter collects picks in appsToAddList, and Done
     * inserts them at position before the rest of the list, then saves and redraws. For
     * [CAT_NAME//A, P1, CAT_NAME//B, P2] and category B, position is 3; picking X and Y gives
     * [CAT_NAME//A, P1, CAT_NAME//B, X, Y, P2].
     */
    void addAppsToCCategory(String cat_name,int position){
        Dialog dialog=new Dialog(context,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.all_apps_selection);
        // Drops picks left over from an earlier picker.
        if(appsToAddList!=null)appsToAddList.clear();
        RelativeLayout main_lay=dialog.findViewById(R.id.main_lay);
        main_lay.setBackground(Constants.getBackGradient(context,true));
        RecyclerView recyler_view=dialog.findViewById(R.id.recyler_view);
        recyler_view.setLayoutManager(new LinearLayoutManager(context));
        // With allAppsList null no adapter is set, so the list is empty and Done finds no picks.
        if(AllAppsFragment.allAppsList !=null){
            recyler_view.setAdapter(new AllAppsAdapter(context, AllAppsFragment.allAppsList,cat_name,position));
        }
        TextView done=dialog.findViewById(R.id.save_button);
        done.setBackground(new GradientDrawable());
        done.setTypeface(typeface);
        done.setTextColor(Constants.getColor2(context));
        done.setBackgroundColor(Color.TRANSPARENT);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(appsToAddList!=null){
                    if(appsToAddList.size()>0){
                            // Moves the tail of the list after the picks, so the picks sit
                            // directly after the header.
                            for(int i=position;i<categoryApps.size();i++){
                                appsToAddList.add(categoryApps.get(i));
                            }
                            // subList(...).clear() removes the tail from categoryApps in place.
                            // The tail was already copied into appsToAddList, so appending that
                            // list puts the tail back after the picks.
                            categoryApps.subList(position,categoryApps.size()).clear();
                            categoryApps.addAll(appsToAddList);
                        arrayHelper.saveArray(MAIN_CAT_LIST, categoryApps);
                        loadFragment();
                        appsToAddList.clear();
                        Toast.makeText(context, "Apps Added", Toast.LENGTH_SHORT).show();
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                    }else {
                        Toast.makeText(context, "Please Select Apps to Add", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        dialog.show();
    }
    /**
     * Shows every app with a checkbox in the picker. Checking a row adds
     * "APP_PACK//package//cat_name" to the fragment's appsToAddList, and unchecking removes one
     * equal entry. It also serves as a SectionIndexer keyed by the first letter of each app name.
     */
    public class AllAppsAdapter extends RecyclerView.Adapter<AllAppsAdapter.MyViewHolder> implements SectionIndexer {
        private List<PInfo> appsInfos;
        private Context context;
        private ArrayList<Integer> mSectionPositions;
        private String cat_name;
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView app_icon;
            public TextView app_name;
            public ConstraintLayout single_list;
            public CheckBox checkBox;
            public MyViewHolder(View view) {
                super(view);
                app_icon = view.findViewById(R.id.app_icon);
                app_name = view.findViewById(R.id.app_name);
                single_list = view.findViewById(R.id.single_list);
                checkBox=view.findViewById(R.id.checkBox);
                app_name.setTypeface(typeface);
            }

        }
        private int posAfterClick;
        public AllAppsAdapter(Context context, ArrayList<PInfo> appsList, String cat_name, int posAfterClick) {
            this.appsInfos = appsList;
            this.context=context;
            this.cat_name=cat_name;
            this.posAfterClick=posAfterClick;
            // A fresh list per adapter, so each picker starts with no picks.
            appsToAddList=new ArrayList<>();
        }
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.app_single_linear_selection, parent, false);

            return new AllAppsAdapter.MyViewHolder(itemView);
        }
        @Override
        public void onBindViewHolder(AllAppsAdapter.MyViewHolder holder, int position) {
            final PInfo appsInfo = appsInfos.get(position);
            final String pname = appsInfo.getPname();
            final String lname = appsInfo.getLaunchName();
            // The icon loads in the background and appears once the task finishes.
            new setImage(context,pname,lname,iconPackStr,holder.app_icon).execute();
            holder.app_name.setText(appsInfo.getAppname());
            holder.checkBox.setButtonTintList(ColorStateList.valueOf(Constants.getColor2(context)));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if(isChecked){
                        // The entry already carries the target category as its third field, the
                        // form applyCHangeEditCat and the drop swap expect.
                        String replaceWith = TAG_PACK+"//"+pname+"//"+cat_name;
                        appsToAddList.add(replaceWith);

                    }else {
                        String replaceWith = TAG_PACK+"//"+pname+"//"+cat_name;
                        appsToAddList.remove(replaceWith);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return appsInfos.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Using the position as the view type means a holder is reused only for the same row, so
         * each checkbox keeps its own app's state while the list scrolls.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Builds sections from the upper-cased first letter of each app name and records the first
         * index at which each letter appears; apps named Alpha, Atlas and Beta give sections A and
         * B at positions 0 and 2. Each empty name adds its own "##" section, so that label can
         * repeat.
         */
        @Override
        public Object[] getSections() {
            List<String> sections = new ArrayList<>(26);
            mSectionPositions = new ArrayList<>(26);
            if(appsInfos==null|| appsInfos.size()<=0) return new String[0];
            for (int i = 0, size = appsInfos.size(); i < size; i++) {
                if(appsInfos.get(i).getAppname().length()>0){
                    String section = String.valueOf( appsInfos.get(i).getAppname().charAt(0)).toUpperCase();
                    if (!sections.contains(section)) {
                        sections.add(section);
                        mSectionPositions.add(i);
                    }
                }else {
                    sections.add("##");
                    mSectionPositions.add(i);
                }
            }
            return sections.toArray(new String[0]);

        }
        @Override
        public int getPositionForSection(int sectionIndex) {
            return mSectionPositions.get(sectionIndex);
        }
        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }
    }
    /**
     * Loads one app icon in doInBackground, off the main thread, and sets it on the ImageView in
     * onPostExecute, on the main thread.
     */
    private class setImage extends AsyncTask<String, Void, String> {
        Context context;
        String pname,lname,iconPackStr;
        Drawable icon;ImageView imageView;
        private setImage(Context context, String pname,String lname,String iconPackStr,ImageView imageView) {
            this.context=context;this.pname=pname; this.lname=lname;this.iconPackStr=iconPackStr;this.imageView=imageView;
        }
        @Override
        protected void onPreExecute() {}
        @Override
        protected String doInBackground(String... params) {
            icon= Constants.getAppIcon(context,pname,lname,iconPackStr);
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            imageView.setImageDrawable(icon);
        }
        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
    /**
     * Drag shadow drawn at one and a half times the tile's size, with the finger at its centre. A
     * 120 × 160 tile gives a 180 × 240 shadow touched at (90, 120), drawn with the canvas scaled
     * by 180/120 = 1.5 on each axis.
     */
    private static class MyDragShadowBuilder extends View.DragShadowBuilder {
        private Point mScaleFactor;
        public MyDragShadowBuilder(View v) {
            super(v);
        }
        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {
            int width;
            int height;

            // The shadow is one and a half times the size of the view
            width = getView().getWidth()+(getView().getWidth()/2);
            height = getView().getHeight()+(getView().getHeight()/2);
            size.set(width, height);

            // Remembered for scaling the canvas in onDrawShadow
            mScaleFactor = size;

            // Sets the touch point's position to be in the middle of the drag shadow
            touch.set(width / 2, height / 2);
        }
        @Override
        public void onDrawShadow(Canvas canvas) {

            // Scales the Canvas up to match the size of the drag shadow.
            canvas.scale(
                    (float)mScaleFactor.x / getView().getWidth(),
                    (float)mScaleFactor.y / getView().getHeight()
            );

            // Draws the original content of the view, scaled up to match the drag shadow.
            getView().draw(canvas);
        }
    }


    /**
     * One fetch of a built-in category. doInBackground posts a multipart form with a "category"
     * field to the URL passed to execute and returns the response body, or null on any failure.
     * onPostExecute, on the main thread, keeps the listed packages that are installed. If any
     * remain, it appends a header and one entry per package to categoryApps, saves and redraws.
     */
    public class HttpPostRequest extends AsyncTask<String,Void,String> {
        OkHttpClient client=new OkHttpClient();
        String category="";
        HashSet<String> hashSet=new HashSet<>();
        ArrayList<String> tempList=new ArrayList<>();
        public HttpPostRequest(String category) {
            this.category=category;
        }

        @Override
        protected String doInBackground(String... params) {
            // The category name is sent as a multipart form field, not in the URL.
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("category", category)
                    .build();
            Request.Builder builder=new Request.Builder();
            builder.url(params[0]);
            builder.post(requestBody);
            Request request=builder.build();

            String result=null;
            try {
                // execute blocks this background thread until the response arrives; any exception
                // here leaves result null.
                Response response = client.newCall(request).execute();
                result = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both collections belong to this request and are reset when it starts.
            hashSet.clear();
            tempList.clear();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Counted before the result is checked, so failures are counted too.
            finishedRequests++;
            // A null body produces a toast only while the fragment is still added.
            if(s==null){
                if(isAdded()&& context !=null){
                    Toast.makeText(context, getString(R.string.some_went_wring), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            Log.e("server_result",s);
            try {
                JSONObject jsonObject=new JSONObject(s);
                // getString and getJSONArray throw JSONException when a key is missing, so a
                // response lacking error, message or social_pakageid is dropped by the catch below
                // and nothing is added.
                jsonObject.getString("error");
                jsonObject.getString("message");
                JSONArray category_array=jsonObject.getJSONArray("social_pakageid");
                if(category_array!=null){
                    for(int i=0;i<category_array.length();i++){
                        JSONObject packageEntry=category_array.getJSONObject(i);
                        String packageName = packageEntry.getString("packageid");
                        Log.e("category_from_server",packageName);
                        // Only packages that Constants.isPackageExisted accepts are kept. The set
                        // removes duplicates but does not keep the server's order, so the entries
                        // come out in hash-set order.
                        if(Constants.isPackageExisted(context,packageName)){
                            hashSet.add(packageName);
                        }
                    }
                    // If none of the listed apps are installed, the category is not added at all.
                    if(hashSet.size()==0){
                        Toast.makeText(context, R.string.no_apps_found_cat, Toast.LENGTH_SHORT).show();
                    }else {
                        ArrayList<String> pkgList = new ArrayList<>();
                        pkgList.addAll(hashSet);
                        // For "Music" with installed packages a and b, this builds
                        // [CAT_NAME//Music, APP_PACK//a//Music, APP_PACK//b//Music].
                        tempList.add(TAG_CAT+"//"+category);
                        for(int i=0;i<pkgList.size();i++){
                            String packageName = pkgList.get(i);
                            String packageNameTag=TAG_PACK+"//"+packageName+"//"+category;
                            tempList.add(packageNameTag);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("newCatAdded","new_cat_added");
                        // Logs a categoryAdded analytics event through MainActivity for each
                        // category added.
                        MainActivity.getFirebaseAnalytics(context).logEvent("categoryAdded",bundle);

                        // The new category goes after all existing ones, and the whole list is
                        // saved at once.
                        categoryApps.addAll(tempList);
                        ArrayHelper arrayHelper1=new ArrayHelper(context);
                        arrayHelper1.saveArray(MAIN_CAT_LIST, categoryApps);
                        if(context !=null && isAdded()){
                            Toast.makeText(context, getString(R.string.cat_added_succes), Toast.LENGTH_SHORT).show();
                        }
                        loadFragment();
                        if(getActivity()!=null){
                            // An ad load follows a successful add, but only while an activity is
                            // attached.
                            Constants.loadAd(getActivity());
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
