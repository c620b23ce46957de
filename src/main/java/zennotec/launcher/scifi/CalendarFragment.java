/*
 * Shows a live analog clock, an event calendar and today's date text, tinted with colors from
 * Constants. onAttach keeps the context and screen size that onCreateView needs for colors and
 * padding. onCreateView starts a Timer that updates the clock every second on the UI thread, and
 * onDestroyView cancels it. doDate writes the date text once, when the view is created.
 */
package zennotec.launcher.scifi;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.leondzn.simpleanalogclock.SimpleAnalogClock;
import com.skyhope.eventcalenderlibrary.CalenderEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CalendarFragment extends Fragment {
    ConstraintLayout main_lay;
    SimpleAnalogClock simpleAnalogClock;
    Timer timer;
    Calendar calendar;
    TextView todayIs;
    CalenderEvent calendarView;
    int screenHeight, screenWidth;
    int color1, color2;
    Context context;
    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        context=c;
        // Read here so onCreateView can size the calendar padding as a percentage of the width.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.calendar_layout,container,false);

        todayIs=view.findViewById(R.id.todayIs);

        calendarView=view.findViewById(R.id.calender_v);
        color1=Constants.getColor1(context);
        color2=Constants.getColor2(context);

        todayIs.setTypeface(Constants.getTypeface(context));
        todayIs.setTextColor(color1);

        simpleAnalogClock = view.findViewById(R.id.clock);
        simpleAnalogClock.setHourTint(color1);
        simpleAnalogClock.setMinuteTint(color2);
        // A new timer for each created view; onDestroyView cancels it so the task stops once the
        // view is gone.
        timer = new Timer();
        TimerTask clockTimerTask = new TimerTask() {
            public void run() {
                // The task runs on the timer's background thread, so it checks that the fragment
                // is still attached before posting the update to the UI thread.
                if (getActivity() != null && isAdded() && context != null && simpleAnalogClock != null) {
                    getActivity().runOnUiThread(() -> {
                        calendar = Calendar.getInstance();
                        // HOUR is the 12-hour field, 0 to 11, which matches an analog face.
                        int hours = calendar.get(Calendar.HOUR);
                        int minutes = calendar.get(Calendar.MINUTE);
                        int seconds = calendar.get(Calendar.SECOND);
                        simpleAnalogClock.setTime(hours, minutes, seconds); // sets the time shown on the clock
                    });
                }
            }
        };

        // First tick after one second, then every 1000 ms.
        timer.schedule(clockTimerTask, 1000, 1000);

        // 5% of the width on each side: 1080 px gives 54 px.
        calendarView.setPadding(screenWidth*5/100,screenWidth*5/100,screenWidth*5/100,screenWidth*5/100);
        calendarView.setBackgroundColor(Constants.manipulateColor(Constants.getColor1(context),0.1f));

        main_lay=view.findViewById(R.id.main_lay);
        // Fades the layout in from transparent over 300 ms.
        main_lay.setAlpha(0f);
        main_lay.animate().alpha(1f).setDuration(300);
        doDate();
        return view;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        timer.cancel();
    }
    /**
     * Builds the weekday name, full month name and two-digit day, joined by spaces; the fifth day
     * of a month shows as 05.
     */
    public void doDate(){
        Calendar cal = Calendar.getInstance();
        Date d = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        String dayOfTheWeek = sdf.format(d.getTime());
        String day  = (String) DateFormat.format("dd",   d);
        String monthName  = (String) DateFormat.format("MMMM",   d);
        todayIs.setGravity(Gravity.CENTER);
        todayIs.setText(dayOfTheWeek+" "+monthName+" "+day);

    }
}
