/*
 * A fragment that shows an analog clock and a one-line date, themed from the colours and the
 * classic/non-classic mode that Constants reads through the attached context. onAttach must run
 * first, since onCreateView and doDate use the stored context. onCreateView inflates the layout
 * and either clears the backgrounds or tints them. It then starts a Timer that pushes the current
 * time to the clock once a second, and writes the date text once through doDate. Each onResume
 * replays a horizontal grow animation on the outer layout, and onDestroyView cancels the timer.
 */
package zennotec.launcher.scifi.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import zennotec.launcher.scifi.Constants;
import zennotec.launcher.scifi.R;

import com.leondzn.simpleanalogclock.SimpleAnalogClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AnalogClockWidget extends Fragment {

    /**
     * Set in onAttach and read by onCreateView, the timer guard and doDate.
     */
    Context context;
    int w,h;
    SimpleAnalogClock simpleAnalogClock;
    TextView todayIs;
    Calendar calendar;
    int color1,color2;
    ConstraintLayout main_lay;
    RelativeLayout ana_home,ana_1;
    /**
     * A new Timer is created in each onCreateView and cancelled in onDestroyView, so each view
     * lifetime owns one timer thread.
     */
    Timer timer;
    ImageView mic_icon;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context=context;
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
    }


    @Override
    public void onResume() {
        super.onResume();

        // The scale resets to 0 before animating to 1 over 500 ms, so the grow plays on every
        // resume, not just the first.
        ana_home.setScaleX(0);
        ana_home.animate().scaleX(1).setDuration(500);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is not attached here because the fragment manager adds the returned view
        // itself.
        View view = inflater.inflate(R.layout.analog_clock_widget, container, false);

        simpleAnalogClock=view.findViewById(R.id.clock);
        todayIs=view.findViewById(R.id.todayIs);
        main_lay=view.findViewById(R.id.main_lay);
        ana_home=view.findViewById(R.id.ana_home);
        ana_1=view.findViewById(R.id.ana_1);

        color1= Constants.getColor1(context);
        color2=Constants.getColor2(context);

        // Classic mode drops all three backgrounds. Otherwise each drawable gets a MULTIPLY
        // filter: its pixels are multiplied by a colour from Constants.manipulateColor, so white
        // areas take that colour and black areas stay black.
        if (Constants.isClassic(context)){
            ana_home.setBackground(null);
            main_lay.setBackground(null);
            ana_1.setBackground(null);
        }else{
            ana_home.setBackgroundResource(R.drawable.ana_clock_wings_home);
            main_lay.setBackgroundResource(R.drawable.ana_clock_home);
            ana_1.setBackgroundResource(R.drawable.ana_clock_home_1);
            ana_home.getBackground().setColorFilter(Constants.manipulateColor(color2,0.8f), PorterDuff.Mode.MULTIPLY);
            main_lay.getBackground().setColorFilter(Constants.manipulateColor(color1,0.8f), PorterDuff.Mode.MULTIPLY);
            ana_1.getBackground().setColorFilter(Constants.manipulateColor(color1,0.5f), PorterDuff.Mode.MULTIPLY);

        }

        mic_icon=view.findViewById(R.id.mic_icon);

        simpleAnalogClock.setHourTint(color1);
        simpleAnalogClock.setMinuteTint(color2);

        // In non-classic mode the clock face is removed, so only the hands draw over the themed
        // backgrounds.
        if (!Constants.isClassic(context)){
            simpleAnalogClock.setFaceDrawable(null);
        }

        todayIs.setTypeface(Constants.getTypeface(context));

        // The first tick comes after 1000 ms and then every 1000 ms on the Timer's own thread,
        // which is why the view update is posted with runOnUiThread.
        timer=new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A tick can still fire after the fragment detaches but before cancel runs; this
                // check skips those ticks.
                if (getActivity()!=null&&isAdded()&&context!=null&&simpleAnalogClock!=null){
                    getActivity().runOnUiThread(() -> {
                        calendar = Calendar.getInstance();
                        // Calendar.HOUR is the 12-hour field (0–11), so 15:20:05 is passed as 3,
                        // 20, 5. This local h shadows the screen-height field.
                        int h = calendar.get(Calendar.HOUR);
                        int m = calendar.get(Calendar.MINUTE);
                        int s = calendar.get(Calendar.SECOND);
                        simpleAnalogClock.setTime(h, m, s);
                    });
                }
            }
        },1000,1000);

        // The date is written only here, so it is not refreshed while the view stays alive.
        doDate();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the background ticks of the timer this view started; without this the timer thread
        // would keep running after the view is gone.
        timer.cancel();
    }

    /**
     * Builds "day month dd" from the current time, for example "Monday March 05". Day names come
     * from SimpleDateFormat in the default locale, and the month and day from android DateFormat.
     */
    public void doDate(){
        Calendar cal = Calendar.getInstance();
        Date mDate = cal.getTime();
        String dayName = new SimpleDateFormat("EEEE").format(mDate.getTime());
        String shortDay = new SimpleDateFormat("EEE").format(mDate.getTime());
        String date_ = (String) DateFormat.format("dd", mDate);
        String monthName = (String) DateFormat.format("MMMM", mDate);
        String year_ = String.valueOf(cal.get(Calendar.YEAR));

        todayIs.setGravity(Gravity.CENTER);
        todayIs.setText(dayName+" "+monthName+" "+date_);
        todayIs.setTextColor(color2);

        // Only classic mode forces 20sp; otherwise the size from the layout is kept.
        if (Constants.isClassic(context)){
            todayIs.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        }

    }

}
