/*
 * Handles battery status broadcasts by storing the charge level and refreshing the home-screen
 * views for battery, clock and airplane mode, all held as static fields of HomeFragment,
 * HomeInfoWidget and TimeWeatherWidget. Each view is touched only when its static reference is
 * non-null, so the receiver runs whether or not those screens exist. The reported status picks a
 * branch: charging sets the charging label, starts or stops the shimmer by level and fades the
 * top-lines image out; full and discharging fade it back in, and discharging also picks an icon by
 * level band. Airplane mode is read again on every broadcast.
 */
package zennotec.launcher.scifi.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.BatteryManager;
import android.provider.Settings;

import androidx.core.content.res.ResourcesCompat;

import zennotec.launcher.scifi.Constants;
import zennotec.launcher.scifi.HomeFragment;
import zennotec.launcher.scifi.R;
import zennotec.launcher.scifi.neowidgets.HomeInfoWidget;
import zennotec.launcher.scifi.neowidgets.TimeWeatherWidget;

public class BatteryBroadcastReciever extends BroadcastReceiver
{
    /**
     * Last reported charge level, shared statically with other code; 0 until the first broadcast
     * arrives.
     */
    public static int level = 0;
    public static boolean isCharging = false;

    @Override
    public void onReceive(Context context, Intent batteryStatus)
    {
        // A missing extra gives 0; the value is shown as a percentage as is, so a level of 57 sets
        // the progress to 57 and the labels to "57%".
        level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        // The fallback of -1 matches none of the three handled statuses, so only the level labels,
        // clocks and airplane views get updated.
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        //show level on screen
        if(HomeFragment.progress_bar_test!=null)
            HomeFragment.progress_bar_test.setProgress(level);

        if(HomeFragment.battery_text_new!=null)
            HomeFragment.battery_text_new.setText(level+"%");

        if(HomeInfoWidget.text_battery!=null)
            HomeInfoWidget.text_battery.setText(level+"%");

        // The clock texts are refreshed here too, so they update whenever a battery broadcast
        // arrives.
        if(HomeInfoWidget.timeText != null)
            HomeInfoWidget.updateTime(context);
        if(TimeWeatherWidget.bigTimeText != null)
            TimeWeatherWidget.updateTime(context);

        if(status==BatteryManager.BATTERY_STATUS_CHARGING)
        {
            if(HomeInfoWidget.text_sound != null)
            {
                String charging = context.getString(R.string.charging_str);
                // This overwrites the plain "57%" written above with the charging text followed by
                // the level, so this step must stay after that one.
                HomeInfoWidget.text_battery.setText(charging + " " + level + "%");
                HomeInfoWidget.icon_battery.setImageResource(R.drawable.def_battery);
                HomeInfoWidget.icon_battery.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
            }



            if(HomeFragment.battery_text != null)
            {
                HomeFragment.battery_text.setText("   " + context.getString(R.string.battery_str) + "              " + context.getString(R.string.charging_str));
            }

            // While charging below 20% both shimmer containers are stopped; at 20% or above they
            // start only if the shimmer setting is on. Only the first container is null-checked,
            // and both are driven together.
            if(level < 20) //ak je pod 20%
            {
                if(HomeFragment.mShimmerViewContainer != null)
                {
                    HomeFragment.mShimmerViewContainer.stopShimmerAnimation();
                    HomeFragment.mShimmerViewContainer2.stopShimmerAnimation();
                }
            }else
            {
                if(HomeFragment.mShimmerViewContainer != null)
                {
                    //ak je zapnuty v kn칤쬿ni shimmer
                    if(Constants.isShimmerOn(context))
                    {
                        HomeFragment.mShimmerViewContainer.startShimmerAnimation();
                        HomeFragment.mShimmerViewContainer2.startShimmerAnimation();
                    }
                }
            }

            //sppip치 a animuje nabijanie
            if(HomeFragment.img_top_lines != null)
            {
                //vizualni efekt na baterku (dokym je na 100 nezala leti na obrazovke znamenie b치tery!)
                if(HomeFragment.img_top_lines.getAlpha() > 0.0)
                {
                    // Fades the top lines out over 2 s and the battery text in over 3 s; the alpha
                    // check skips this once the lines are fully transparent, so later broadcasts
                    // don't restart the fade.
                    HomeFragment.img_top_lines.animate().alpha(0).setDuration(2000);
                    HomeFragment.battery_text.animate().alpha(1).setDuration(3000);
                }
            }

        }  else if(status==BatteryManager.BATTERY_STATUS_FULL) //baterka je nabita na 100%
        {
            if(HomeInfoWidget.text_sound != null)
            {
                HomeInfoWidget.text_battery.setText(level + "%");
                HomeInfoWidget.icon_battery.setImageResource(R.drawable.def_battery_100);
                HomeInfoWidget.icon_battery.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
            }
            //sppip치 a animuje nabijanie
            if(HomeFragment.img_top_lines != null)
            {
                //vizualni efekt na baterku (dokym je na 100 nezala leti na obrazovke znamenie b치tery!)
                if(HomeFragment.img_top_lines.getAlpha() < 1.0)
                {
                    // The reverse fade: the lines return to full opacity over 2 s and the text
                    // fades out over 1.5 s; it is skipped once the lines are already at alpha 1.
                    HomeFragment.img_top_lines.animate().alpha(1).setDuration(2000);
                    HomeFragment.battery_text.animate().alpha(0).setDuration(1500);
                }
            }
        }
        else if(status==BatteryManager.BATTERY_STATUS_DISCHARGING)
        {
            if(HomeInfoWidget.text_sound != null)
            {
                HomeInfoWidget.text_battery.setText(level + "%");
                //podla stavu pre ikonku!
                if(level >= 0 && level < 20)
                {
                    // Level bands pick the icon: 0–19 low, 20–49 the 25 icon, 50–79 the 75 icon,
                    // 80–94 the 90 icon, 95 and up full; for example 63 picks def_battery_75, and
                    // only a negative level reaches the last else.
                    HomeInfoWidget.icon_battery.setImageResource(R.drawable.def_battery_low);
                } else if(level >= 20 && level < 50)
                {
                    HomeInfoWidget.icon_battery.setImageResource(R.drawable.def_battery_25);
                } else if(level >= 50 && level < 80)
                {
                    HomeInfoWidget.icon_battery.setImageResource(R.drawable.def_battery_75);
                } else if(level >= 80 && level < 95)
                {
                    HomeInfoWidget.icon_battery.setImageResource(R.drawable.def_battery_90);
                } else if(level >= 95)
                {
                    HomeInfoWidget.icon_battery.setImageResource(R.drawable.def_battery_100);
                } else
                {
                    HomeInfoWidget.icon_battery.setImageResource(R.drawable.def_battery_75);
                }

                // The tint comes after the image is chosen, because setImageResource puts in a new
                // drawable without the earlier filter.
                HomeInfoWidget.icon_battery.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
            }

            //sppip치 a animuje nabijanie
            if(HomeFragment.img_top_lines != null)
            {
                //vizualni efekt na baterku (dokym je na 100 nezala leti na obrazovke znamenie b치tery!)
                if(HomeFragment.img_top_lines.getAlpha() < 1.0)
                {
                    HomeFragment.img_top_lines.animate().alpha(1).setDuration(2000);
                    HomeFragment.battery_text.animate().alpha(0).setDuration(1500);
                }
            }
        }

        // Airplane-mode views are refreshed on every battery broadcast, whatever the charge
        // status.
        if(HomeInfoWidget.icon_airplance != null)
        {
            //lietadlo!
            if(isAirplaneModeOn(context))
            {
                HomeInfoWidget.icon_airplance.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.def_airplane, null));
                HomeInfoWidget.text_airplance.setText(context.getString(R.string.enabled_str));
                HomeInfoWidget.icon_airplance.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
            } else {
                HomeInfoWidget.icon_airplance.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.def_airplance_off, null));
                HomeInfoWidget.text_airplance.setText(context.getString(R.string.disabled_str));
                HomeInfoWidget.icon_airplance.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
            }
        }


    }

    //kontrola ci je lietadlo f
    private static boolean isAirplaneModeOn(Context context) {
        // A nonzero value means airplane mode is on; the default of 0, used when the setting is
        // absent, reads as off.
        return Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
}
