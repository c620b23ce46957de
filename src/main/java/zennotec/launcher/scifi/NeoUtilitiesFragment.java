/*
 * Builds the utilities page: a content area taking 90% of the screen height above a bottom bar of
 * five icons, with an indicator box that slides under the chosen icon. Each of the first four
 * icons loads a different child fragment into the content area through redoFragment, saves its
 * slot number through Constants so the next build reopens it, plays a click sound and logs an
 * analytics event. The fifth icon opens the settings screen. onCreateView sizes every view from
 * the display pixels, tints the views with the two theme colors, and then restores the saved slot,
 * or the quick apps page in classic mode.
 */
package zennotec.launcher.scifi;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import zennotec.launcher.scifi.utils.DialerFragment;
import zennotec.launcher.scifi.utils.QuickAppsFragment;
import zennotec.launcher.settings.SettingsPage;

import java.util.ArrayList;

public class NeoUtilitiesFragment extends Fragment {


    ImageView util_1,util_2,util_3,util_4,util_5,indicatorIcon;
    RelativeLayout fragment_container;
    LinearLayout bottomLay,indicatorBox;
    Context context;

    /**
     * CURRENT_FRAGMENT holds the selected slot, numbered 1 to 5 from left to right. It starts from
     * the stored selection in onCreateView, and each of the first four icons overwrites it on tap.
     */
    int screenWidth,screenHeight,CURRENT_FRAGMENT = 0;
    /**
     * Holds only the last transaction built by redoFragment; each call starts a new one.
     */
    FragmentTransaction fragmentTransaction;
    ArrayList<Fragment> fragmentsList = new ArrayList<>();

    @Override
    public void onAttach(@NonNull Context ctx){
        super.onAttach(ctx);
        // The Constants, analytics and intent calls in this class use this stored context.
        context = ctx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.new_utilities,container,false);
        // Screen size in pixels drives every size and offset below, so the layout scales with the
        // display instead of using fixed dimensions.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        Constants.guideShow(context,true);
        // Slot saved by the last tap; at the end of this method it decides which child fragment is
        // shown first.
        CURRENT_FRAGMENT = Constants.getSelectedUtility(context);
        fragment_container = view.findViewById(R.id.fragment_container);
        bottomLay = view.findViewById(R.id.bottom_lay);
        indicatorBox = view.findViewById(R.id.indicator_box);
        indicatorIcon = view.findViewById(R.id.indicator_icon);

        util_1 = view.findViewById(R.id.util_1);
        util_2 = view.findViewById(R.id.util_2);
        util_3 = view.findViewById(R.id.util_3);
        util_4 = view.findViewById(R.id.util_4);
        util_5 = view.findViewById(R.id.util_5);



        //set animation to icons
        util_1.setY(screenHeight*20/100);
        util_2.setY(screenHeight*20/100);
        util_3.setY(screenHeight*20/100);
        util_4.setY(screenHeight*20/100);
        util_5.setY(screenHeight*20/100);

        // Each icon starts 20% of the screen height below its place and animates its translation
        // back to zero. The outer icons take 300 ms, the next pair 400 ms and the centre one 500
        // ms, so the icons settle from the edges inward.
        util_1.animate().translationY(0).setDuration(300);
        util_5.animate().translationY(0).setDuration(300);
        util_4.animate().translationY(0).setDuration(400);
        util_2.animate().translationY(0).setDuration(400);
        util_3.animate().translationY(0).setDuration(500);


        //setting view
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,screenHeight*90/100);
        // The content area gets 90% of the height and the bar gets 10%; the bar is pinned to the
        // bottom, so the two together fill the screen height.
        fragment_container.setLayoutParams(containerParams);

        RelativeLayout.LayoutParams bottomLayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,screenHeight*10/100);
        bottomLayParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLay.setLayoutParams(bottomLayParams);

        // The indicator box has the same height and bottom alignment as the bar, so moving it
        // sideways keeps it in line with the icons.
        RelativeLayout.LayoutParams indicatorBoxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,screenHeight*10/100);
        indicatorBoxParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        indicatorBox.setLayoutParams(indicatorBoxParams);

        // Each icon is 16% of the width with a 2% margin on both sides, making a 20% slot, so five
        // slots fill the width and the indicator moves in steps of 20%. On a 1080 px screen the
        // icon is 172 px and each margin 21 px, a 214 px slot, while the 20% step is 216 px.
        // Integer division can therefore make the slots and the steps differ by a few pixels.
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(screenWidth*16/100,screenWidth*16/100);
        iconLayoutParams.setMargins(screenWidth*2/100,0,screenWidth*2/100,0);
        util_1.setLayoutParams(iconLayoutParams);
        util_2.setLayoutParams(iconLayoutParams);
        util_3.setLayoutParams(iconLayoutParams);
        util_4.setLayoutParams(iconLayoutParams);
        util_5.setLayoutParams(iconLayoutParams);

        // 5% padding on every side leaves 6% of the width for the glyph inside the 16% icon.
        util_1.setPadding(screenWidth*5/100,screenWidth*5/100,screenWidth*5/100,screenWidth*5/100);
        util_2.setPadding(screenWidth*5/100,screenWidth*5/100,screenWidth*5/100,screenWidth*5/100);
        util_3.setPadding(screenWidth*5/100,screenWidth*5/100,screenWidth*5/100,screenWidth*5/100);
        util_4.setPadding(screenWidth*5/100,screenWidth*5/100,screenWidth*5/100,screenWidth*5/100);
        util_5.setPadding(screenWidth*5/100,screenWidth*5/100,screenWidth*5/100,screenWidth*5/100);

        util_1.setBackgroundResource(R.drawable.dock_settings);
            util_2.setBackgroundResource(R.drawable.dock_settings);
            util_3.setBackgroundResource(R.drawable.dock_settings);
            util_4.setBackgroundResource(R.drawable.dock_settings);
            util_5.setBackgroundResource(R.drawable.dock_settings);


        // color1 tints each icon background, and color2 tints the glyphs and the indicator.
        // MULTIPLY scales each drawable's channels by the color, so white areas take the full
        // color and dark areas stay dark.
        int color1 = Constants.getColor1(context);
        int color2 = Constants.getColor2(context);
        util_1.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        util_2.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        util_3.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        util_4.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        util_5.getBackground().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);

        util_1.setImageResource(R.drawable.ic_baseline_notes_24);
        util_1.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        util_2.setImageResource(R.drawable.dialer_icon);
        util_2.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        util_3.setImageResource(R.drawable.quick_frag_icon);
        util_3.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        util_4.setImageResource(R.drawable.calendar_icon);
        util_4.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
        util_5.setImageResource(R.drawable.ic_outline_settings_24);
        util_5.getDrawable().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);

        // The indicator is 20% wide, a full slot, so it spans the icon plus both of its margins.
        LinearLayout.LayoutParams indicatorLayoutParams = new LinearLayout.LayoutParams(screenWidth*20/100,screenWidth*20/100);
        indicatorIcon.setLayoutParams(indicatorLayoutParams);
        indicatorIcon.setBackgroundResource(R.drawable.neo_util_indicator);
        indicatorIcon.getBackground().setColorFilter(color2, PorterDuff.Mode.MULTIPLY);



        // Tapping slot 1 selects the notes page. The index is set and saved, the indicator returns
        // to offset 0, the icon shrinks to 90% and is restored 200 ms later, a click sound plays
        // and an analytics event names the utility.
        util_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CURRENT_FRAGMENT = 1;
                Constants.setSelectedUtility(context,1);
                indicatorBox.animate().translationX(0).setDuration(200);
                // animate() hands back the view's single property animator, so the X and Y scale
                // changes run together.
                util_1.animate().scaleX(0.9f);
                util_1.animate().scaleY(0.9f);
                Constants.playSound(context,R.raw.zap_click,0.03f);
                Bundle bundle = new Bundle();
                bundle.putString("utilityNeoNotes","");
                MainActivity.getFirebaseAnalytics(context).logEvent("neoUtilitiesClick",bundle);
                // Each tap builds a fresh fragment, so the previous page's state is not carried
                // over.
                redoFragment(new NeoNotes(),"notes_frad");
                // This Handler is created inside the click on the UI thread, so the scale restore
                // also runs on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        util_1.animate().scaleX(1f);
                        util_1.animate().scaleY(1f);
                    }
                },200);
            }
        });

        // Slot 2 repeats the same steps for the dialer and moves the indicator to 20% of the
        // width; the steps run in a different order but all within the same tap.
        util_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CURRENT_FRAGMENT = 2;
                Constants.setSelectedUtility(context,2);
                Constants.playSound(context,R.raw.zap_click,0.03f);
                indicatorBox.animate().translationX(screenWidth*20/100).setDuration(200);
                util_2.animate().scaleX(0.9f);
                util_2.animate().scaleY(0.9f);

                redoFragment(new DialerFragment(),"dialer_frag");
                Bundle bundle = new Bundle();
                bundle.putString("utilityDialer","");
                MainActivity.getFirebaseAnalytics(context).logEvent("neoUtilitiesClick",bundle);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        util_2.animate().scaleX(1f);
                        util_2.animate().scaleY(1f);
                    }
                },200);
            }
        });

        // Slot 3 loads the quick apps page and moves the indicator to 40% of the width.
        util_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                indicatorBox.animate().translationX(screenWidth*40/100).setDuration(200);
                Constants.playSound(context,R.raw.zap_click,0.03f);
                CURRENT_FRAGMENT = 3;
                Constants.setSelectedUtility(context,3);
                util_3.animate().scaleX(0.9f);
                util_3.animate().scaleY(0.9f);

                Bundle bundle = new Bundle();
                bundle.putString("utilityQuickLaunch","");
                MainActivity.getFirebaseAnalytics(context).logEvent("neoUtilitiesClick",bundle);
                redoFragment(new QuickAppsFragment(),"quick_frag");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        util_3.animate().scaleX(1f);
                        util_3.animate().scaleY(1f);
                    }
                },200);
            }
        });

        // Slot 4 loads the calendar and moves the indicator to 60% of the width.
        util_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CURRENT_FRAGMENT = 4;

                indicatorBox.animate().translationX(screenWidth*60/100).setDuration(200);
                util_4.animate().scaleX(0.9f);
                util_4.animate().scaleY(0.9f);

                Constants.setSelectedUtility(context,4);
                redoFragment(new CalendarFragment(),"cal_frag");

                Constants.playSound(context,R.raw.zap_click,0.03f);

                Bundle bundle = new Bundle();
                bundle.putString("utilityCalendar","");
                MainActivity.getFirebaseAnalytics(context).logEvent("neoUtilitiesClick",bundle);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        util_4.animate().scaleX(1f);
                        util_4.animate().scaleY(1f);
                    }
                },200);
            }
        });

        // Slot 5 only opens the settings screen; it leaves CURRENT_FRAGMENT, the saved slot and
        // the indicator position unchanged.
        util_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context,SettingsPage.class));
            }
        });

        // The indicator box fades in over one second each time the view is built.
        indicatorBox.setAlpha(0f);
        indicatorBox.animate().alpha(1f).setDuration(1000);

        Bundle bundle = new Bundle();
        // Logs, as text, the slot the page opened with, before classic mode is applied.
        bundle.putString("neoUtilities",CURRENT_FRAGMENT+"");
        MainActivity.getFirebaseAnalytics(context).logEvent("neoUtilities",bundle);

        // In classic mode the bar and indicator are hidden and the quick apps page fills the
        // content area, whatever slot is saved.
        if(Constants.isClassic(context)){
            indicatorBox.setVisibility(View.GONE);
            bottomLay.setVisibility(View.GONE);
            redoFragment(new QuickAppsFragment(),"quick_frag");

        }
        else {
            indicatorBox.setVisibility(View.VISIBLE);
            bottomLay.setVisibility(View.VISIBLE);

            // Otherwise the saved slot is restored with its indicator offset, and setX places the
            // box without the slide animation. Slot 5 shows an empty Fragment with the indicator
            // at 80%. Any other value, such as 0, loads no page and leaves the box where the
            // layout put it.
            if(CURRENT_FRAGMENT==1){
                redoFragment(new NeoNotes(),"notes_frad");
                indicatorBox.setX(0);
            }
            else if(CURRENT_FRAGMENT==2){
                redoFragment(new DialerFragment(),"dialer_frag");
                indicatorBox.setX(screenWidth*20/100);
            }
            else if(CURRENT_FRAGMENT==3){
                indicatorBox.setX(screenWidth*40/100);
                redoFragment(new QuickAppsFragment(),"quick_frag");
            }
            else if(CURRENT_FRAGMENT==4){
                indicatorBox.setX(screenWidth*60/100);
                redoFragment(new CalendarFragment(),"cal_frag");
            }
            else if(CURRENT_FRAGMENT==5){
                indicatorBox.setX(screenWidth*80/100);
                redoFragment(new Fragment(),"nothing");
            }

        }



    return view;
    }




    /**
     * Swaps the page in the content area through the child fragment manager, replacing whatever
     * fragment was there and tagging the new one. It does nothing when this fragment is not
     * attached or the container or context is null. commitAllowingStateLoss lets the swap run even
     * after state is saved, but the change can then be lost when state is restored.
     */
    void redoFragment(Fragment newFragment,String tag){
        if(!isAdded()){
            return;
        }
        if(fragment_container!=null && context!=null){

            fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container,newFragment,tag);
            fragmentTransaction.commitAllowingStateLoss();

        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }



}
