/*
 * A fragment that shows a clock, a date line, a seven-day strip and the stored temperature and
 * city, styled with the app's theme colors and typeface. onCreateView binds the views to static
 * fields, draws weather, theme and time, and starts a timer that refreshes the clock every ten
 * seconds. onResume redraws the date, strip and clock, and redraws the weather on every eleventh
 * resume. The static updateTime and loadAndShowWeather work through the static fields, so they
 * only act once a view has been inflated. A local broadcast reapplies the theme, and onDestroy
 * unregisters it and cancels the timer.
 */
package zennotec.launcher.scifi.neowidgets;

import static zennotec.launcher.scifi.Constants.getCityName;
import static zennotec.launcher.scifi.Constants.getColor1;
import static zennotec.launcher.scifi.Constants.getColor2;
import static zennotec.launcher.scifi.Constants.getTemperature;
import static zennotec.launcher.scifi.Constants.getTypeface;
import static zennotec.launcher.scifi.Constants.isCelcius;
import static zennotec.launcher.scifi.Constants.isClassic;
import static zennotec.launcher.scifi.Constants.manipulateColor;
import static zennotec.launcher.scifi.Constants.neoTheme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zennotec.launcher.scifi.AllAppsFragment;
import zennotec.launcher.scifi.Constants;
import zennotec.launcher.scifi.HomeFragment;
import zennotec.launcher.scifi.R;
import zennotec.launcher.scifi.utils.LaunchApp;
import zennotec.launcher.scifi.utils.PInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TimeWeatherWidget extends Fragment {
    Context context;
    /**
     * Static so the static methods below can reach the most recently inflated view; each
     * onCreateView replaces them, and a null bigTimeText means no view exists yet.
     */
    public static TextView bigTimeText;
    public static ImageView weather_icon;
    public static TextView celciusText;
    public static TextView dateText;
    public static TextView city_text;
    public static TextView weather_text;
    public static TextView ampmText;
    public static TextView stark_indus;
    public static LinearLayout dates_lay;
    public static LinearLayout dates_lay_2;
    int screenWidth, screenHeight;
    /**
     * Recomputed on every updateTime call from the 12-hour setting.
     */
    public static boolean time24 = false;
    public static Calendar calendar;
    ConstraintLayout mainLay;
    Timer timer;
    /**
     * Registered in onCreate and unregistered in onDestroy, so theme broadcasts restyle the widget
     * for the fragment's whole life.
     */
    private BroadcastReceiver apply_theme_widget = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            applyTheme();
        }
    };
    /**
     * Counts resumes: it reaches 11 on the eleventh resume, which redraws the weather and resets
     * it to 0, so weather redraws on every eleventh resume.
     */
    int updateWeather = 0;

    @Override
    public void onResume() {
        super.onResume();
        // Redraws date and time that may have gone stale while the fragment was paused.
        doDate();
        updateTime(context);
        updateWeather++;
        if (updateWeather > 10) {
            updateWeather = 0;
            loadAndShowWeather(context, getCityName(context));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(apply_theme_widget,
                new IntentFilter("apply_theme_widget"));
        // Used for the day-strip height, its text margins and the classic bottom padding.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters with the context stored in onAttach; the receiver was registered with
        // requireContext in onCreate.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(apply_theme_widget);
        if (timer != null)
            timer.cancel();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.time_weather_widget, container, false);

        mainLay = view.findViewById(R.id.mainLay);
        bigTimeText = view.findViewById(R.id.textView14);
        weather_icon = view.findViewById(R.id.weather_icon);
        celciusText = view.findViewById(R.id.textView2);
        dateText = view.findViewById(R.id.textView3);
        city_text = view.findViewById(R.id.city_text);
        weather_text = view.findViewById(R.id.textView1);
        ampmText = view.findViewById(R.id.textView6);
        stark_indus = view.findViewById(R.id.stark_indus);
        dates_lay = view.findViewById(R.id.dates_lay);
        dates_lay_2 = view.findViewById(R.id.dates_lay_2);

        // The strip height is 8% of the screen height, e.g. 2000 px gives 160 px; both strips
        // share this one params object.
        RelativeLayout.LayoutParams dayStripParams = new
                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight * 8 / 100);
        dates_lay.setLayoutParams(dayStripParams);
        dates_lay_2.setLayoutParams(dayStripParams);

        // applyTheme and updateTime need every view field found above, so this order must follow
        // the lookups.
        loadAndShowWeather(context, getCityName(context));
        applyTheme();
        updateTime(context);

        // Launches the first app whose package name contains "calendar"; nothing happens if the
        // app list is not loaded yet or no package matches.
        dates_lay.setOnClickListener(v -> {
            if (AllAppsFragment.allAppsList == null)
                return;
            ArrayList<PInfo> list = AllAppsFragment.allAppsList;
            for (int i = 0; i < list.size(); i++) {
                PInfo app = list.get(i);
                if (app.getPname().contains("calendar")) {
                    LaunchApp.launcheActivity(context, app.getPname(), app.getLaunchName(), app.get_userHandle(), v);
                    break;
                }
            }
        });

        // The clock uses the same calendar lookup as the day strip.
        bigTimeText.setOnClickListener(v -> {
            if (AllAppsFragment.allAppsList == null)
                return;
            ArrayList<PInfo> list = AllAppsFragment.allAppsList;
            for (int i = 0; i < list.size(); i++) {
                PInfo app = list.get(i);
                if (app.getPname().contains("calendar")) {
                    LaunchApp.launcheActivity(context, app.getPname(), app.getLaunchName(), app.get_userHandle(), v);
                    break;
                }
            }
        });

        // Cancelling first keeps a recreated view from leaving an old timer running next to the
        // new one.
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        // Timer tasks run off the UI thread, so the update is posted to the activity's UI thread;
        // with a 10 s period the minute can lag by up to 10 s.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (context == null)
                            return;
                        if (bigTimeText == null)
                            return;
                        updateTime(context);
                    }
                });
            }
        }, 10000, 10000);

        return view;
    }

    /**
     * Applies typeface and color2 to the text views, color1 to the stark_indus label, then resets
     * and tints the day-strip backgrounds; the classic and minimal branches below override parts
     * of this.
     */
    void applyTheme() {
        Typeface typeface = getTypeface(context);
        int cl = getColor2(context);
        bigTimeText.setTypeface(typeface);
        bigTimeText.setTextColor(cl);
        if (!isClassic(context)) {
            // A shadow radius of 0 removes the shadow layer, so non-classic styles clear any
            // shadow on these texts.
            bigTimeText.setShadowLayer(0, 0, 0, manipulateColor(getColor2(context), 1));
            weather_text.setShadowLayer(0, 0, 0, manipulateColor(getColor2(context), 1));
            celciusText.setShadowLayer(0, 0, 0, manipulateColor(getColor2(context), 1));
            dateText.setShadowLayer(0, 0, 0, manipulateColor(getColor2(context), 1));
            city_text.setShadowLayer(0, 0, 0, manipulateColor(getColor2(context), 1));
            ampmText.setShadowLayer(0, 0, 0, manipulateColor(getColor2(context), 1));
        }
        weather_text.setTypeface(typeface);
        weather_text.setTextColor(cl);
        celciusText.setTypeface(typeface);
        celciusText.setTextColor(cl);
        dateText.setTypeface(typeface);
        city_text.setTypeface(typeface);
        city_text.setTextColor(cl);
        dateText.setTextColor(cl);
        ampmText.setTypeface(typeface);
        ampmText.setTextColor(cl);
        stark_indus.setTypeface(typeface);
        stark_indus.setTextColor(getColor1(context));
        stark_indus.getBackground().setColorFilter(getColor1(context), PorterDuff.Mode.MULTIPLY);
        // The background resources are reloaded before tinting, so each call tints a freshly
        // loaded drawable.
        dates_lay.setBackgroundResource(R.drawable.days_lay_back);
        dates_lay_2.setBackgroundResource(R.drawable.days_lay_arrow);
        dates_lay.getBackground().setColorFilter(manipulateColor(getColor1(context), 0.6f), PorterDuff.Mode.MULTIPLY);
        dates_lay_2.getBackground().setColorFilter(manipulateColor(getColor2(context), 0.6f), PorterDuff.Mode.MULTIPLY);

        // The classic style forces white text, replacing the colors set above, and hides the day
        // strip; the other styles show it again.
        if (isClassic(context)) {
            int cl1 = Color.WHITE;
            city_text.setTextColor(cl1);
            dateText.setTextColor(cl1);
            celciusText.setTextColor(cl1);
            bigTimeText.setTextColor(cl1);
            ampmText.setTextColor(cl1);
            weather_text.setTextColor(cl1);

            dates_lay.setVisibility(View.GONE);
            dates_lay_2.setVisibility(View.GONE);
            // The bottom padding is 15% of the screen height, e.g. 2000 px gives 300 px, unless
            // the minimal theme sets it back to 0.
            mainLay.setPadding(0, 0, 0, (screenHeight * 15) / 100);

            if (neoTheme(context).equalsIgnoreCase("theme_minimal"))
                mainLay.setPadding(0, 0, 0, 0);
        } else {
            dates_lay.setVisibility(View.VISIBLE);
            dates_lay_2.setVisibility(View.VISIBLE);
            mainLay.setPadding(0, 0, 0, 0);
        }

        // Minimal-theme sizes apply under both the classic and the other styles.
        if (neoTheme(context).equalsIgnoreCase("theme_minimal")) {
            bigTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            weather_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            city_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
    }

    /**
     * Static so other classes can refresh the clock; it does nothing until a view has been
     * inflated and bigTimeText is set.
     */
    public static void updateTime(Context context) {
        if (bigTimeText == null)
            return;
        if (context == null)
            return;
        if (Constants.isTime12(context)) {
            time24 = false;
        } else {
            time24 = true;
        }
        if (bigTimeText == null)
            return;
        calendar = Calendar.getInstance();
        if (time24) {//24 hrs format
            if (bigTimeText == null)
                return;

            // The 24-hour form is zero-padded HH:mm, e.g. 7:05 shows as "07:05", and the AM/PM
            // label is hidden.
            int hr24 = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);

            StringBuilder builder = new StringBuilder("");

            if (hr24 < 10) {
                builder.append("0" + hr24);

            } else {
                builder.append(hr24);

            }
            if (min < 10) {
                builder.append(":0" + min);

            } else {
                builder.append(":" + min);
            }

            bigTimeText.setText(builder);

            if (ampmText == null)
                return;

            ampmText.setVisibility(View.GONE);
        } else {

            if (bigTimeText == null)
                return;

            StringBuilder builder = new StringBuilder("");
            // The 12-hour form is padded the same way, e.g. 14:05 shows as "02:05" with the label
            // "PM".
            int hr12 = calendar.get(Calendar.HOUR);
            int min = calendar.get(Calendar.MINUTE);
            int amPm = calendar.get(Calendar.AM_PM);
            // Calendar.HOUR reports twelve o'clock as 0
            if (hr12 == 0)
                hr12 = 12;

            if (hr12 < 10) {
                builder.append("0" + hr12);

            } else {
                builder.append(hr12);

            }
            if (min < 10) {
                builder.append(":0" + min);

            } else {
                builder.append(":" + min);
            }

            if (ampmText != null)
                ampmText.setVisibility(View.VISIBLE);

            if (amPm == Calendar.PM) {

                if (ampmText != null)
                    ampmText.setText("PM");
            } else {

                if (ampmText != null)
                    ampmText.setText("AM");
            }

            bigTimeText.setText(builder);

        }
    }

    /**
     * Fills the date line and rebuilds the seven-day strip centered on today.
     */
    public void doDate() {
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        Calendar before_yesterday = Calendar.getInstance();
        Calendar tomo = Calendar.getInstance();
        Calendar after_tomo = Calendar.getInstance();
        Calendar before_yesterday2 = Calendar.getInstance();
        Calendar after_tomo2 = Calendar.getInstance();
        Date date = today.getTime();
        // Calendar.add carries across month ends, e.g. one day before March 1 is the last day of
        // February.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        before_yesterday.add(Calendar.DAY_OF_MONTH, -2);
        before_yesterday2.add(Calendar.DAY_OF_MONTH, -3);
        tomo.add(Calendar.DAY_OF_MONTH, 1);
        after_tomo.add(Calendar.DAY_OF_MONTH, 2);
        after_tomo2.add(Calendar.DAY_OF_MONTH, 3);
        Date yesterDate = yesterday.getTime();
        Date before_yesterday_date = before_yesterday.getTime();
        Date tomo_date = tomo.getTime();
        Date after_tomo_date = after_tomo.getTime();
        Date bef_yesterday_date2 = before_yesterday2.getTime();
        Date after_tomo_date2 = after_tomo2.getTime();
        // The default-locale formatters give today's full day name and short names for the other
        // days.
        String day = new SimpleDateFormat("EEEE").format(date.getTime());
        String yesterDay = new SimpleDateFormat("EEE").format(yesterDate.getTime());
        String yesterDay2 = new SimpleDateFormat("EEE").format(before_yesterday_date.getTime());
        String tomDay = new SimpleDateFormat("EEE").format(tomo_date.getTime());
        String tomDay2 = new SimpleDateFormat("EEE").format(after_tomo_date.getTime());
        String yesterDay3 = new SimpleDateFormat("EEE").format(bef_yesterday_date2.getTime());
        String tomDay3 = new SimpleDateFormat("EEE").format(after_tomo_date2.getTime());
        String dayShort = new SimpleDateFormat("EEE").format(date.getTime());
        // The date line reads month, zero-padded day and short day name, e.g. "March 07 Tue".
        String dayOfMonth = (String) DateFormat.format("dd", date);
        String month = (String) DateFormat.format("MMMM", date);
        dateText.setGravity(Gravity.CENTER);
        dateText.setText(month + " " + dayOfMonth + " " + dayShort);

        ArrayList<String> names = new ArrayList<>();
        names.add(yesterDay3);
        names.add(yesterDay2);
        names.add(yesterDay);
        names.add(day);
        names.add(tomDay);
        names.add(tomDay2);
        names.add(tomDay3);

        // Clearing first keeps repeated resumes from piling up labels, so the strip always holds
        // exactly seven.
        dates_lay.removeAllViews();
        for (int i = 0; i < names.size(); i++) {
            String tm = names.get(i);
            TextView textView = new TextView(context);
            textView.setText(tm);
            textView.setTypeface(getTypeface(context));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are 2% of the screen width at the sides and 1% above and below, e.g. a 1080
            // px width gives 21 px and 10 px after integer division.
            params.setMargins(screenWidth * 2 / 100, screenWidth / 100, screenWidth * 2 / 100, screenWidth / 100);
            textView.setLayoutParams(params);
            dates_lay.addView(textView);

            // Every index hits one of the branches below, so the 20sp size set above never
            // remains: today at index 3 gets 18sp in color2 with a shadow, and the other days fade
            // with distance from it.
            if (i == 3) {
                textView.setTextColor(getColor2(context));
                textView.setShadowLayer(5f, 1f, 1f, manipulateColor(getColor2(context), 1));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            } else
                textView.setTextColor(getColor1(context));

            if (i == 0 || i == 6) {
                textView.setAlpha(0.5f);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            }

            if (i == 1 || i == 5) {
                textView.setAlpha(0.7f);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            }

            if (i == 2 || i == 4) {
                textView.setAlpha(0.8f);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            }
        }
    }

    /**
     * Redraws temperature and city from storage, not from the arguments; it returns early until a
     * view exists, then sets the unit label from the current setting.
     */
    public static void loadAndShowWeather(Context context, String cityname) {
        if (bigTimeText == null)
            return;
        if (context == null)
            return;

        if (weather_text != null) {
            if (isCelcius(context)) {
                weather_text.setText("" + getTemperature(context));
                celciusText.setText("°c");
            } else {
                weather_text.setText("" + getTemperature(context));
                celciusText.setText("°f");
            }

            city_text.setText(getCityName(context));

            // Taps on the temperature or city open the weather dialog, and the listeners are
            // reattached on every call.
            weather_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeFragment.showWeatherDialog(context);
                }
            });

            city_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeFragment.showWeatherDialog(context);
                }
            });
        }
    }
}
