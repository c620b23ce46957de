/*
 * Fetches the current weather for a city through an OpenWeatherMap helper library and stores each
 * reading as a string through the Constants setters. After that, four screens redraw from the
 * stored values. Success, failure and no network all end with the same four loader calls, so the
 * screens always redraw, using the last saved data when the fetch fails. A toast is shown
 * whichever branch runs.
 */
package zennotec.launcher.scifi.neowidgets;

import static zennotec.launcher.scifi.Constants.getCityName;
import static zennotec.launcher.scifi.Constants.haveNetworkConnection;
import static zennotec.launcher.scifi.Constants.setHumidity;
import static zennotec.launcher.scifi.Constants.setLastUpdateTime;
import static zennotec.launcher.scifi.Constants.setPressure;
import static zennotec.launcher.scifi.Constants.setTemperature;
import static zennotec.launcher.scifi.Constants.setVisibility;
import static zennotec.launcher.scifi.Constants.setWeatherDesc;
import static zennotec.launcher.scifi.Constants.setWindSpeed;

import android.content.Context;
import android.widget.Toast;

import zennotec.launcher.scifi.Constants;
import zennotec.launcher.scifi.HomeFragment;
import zennotec.launcher.scifi.R;
import zennotec.launcher.scifi.utils.HomeFragment2;

import com.kwabenaberko.openweathermaplib.implementation.OpenWeatherMapHelper;
import com.kwabenaberko.openweathermaplib.implementation.callback.CurrentWeatherCallback;
import com.kwabenaberko.openweathermaplib.model.currentweather.CurrentWeather;

import java.util.Calendar;

public class MyWeatherData {

    public static void getWeatherData(Context context, String cityName) {
        if (haveNetworkConnection(context)) {
            OpenWeatherMapHelper helper = new OpenWeatherMapHelper("YOUR_OPENWEATHERMAP_API_KEY");
            // The unit system is picked at fetch time, so the stored temperature is in whichever
            // unit the setting held then.
            if (Constants.isCelcius(context))
                helper.setUnits("metric");
            else
                helper.setUnits("imperial");

            helper.getCurrentWeatherByCityName(cityName, new CurrentWeatherCallback() {
                @Override
                public void onSuccess(CurrentWeather currentWeather) {
                    // The city name is saved only on success, so a name that fails to load does
                    // not replace the stored one that the loaders below read back.
                    Constants.setCityName(context, cityName);
                    // The cast truncates toward zero, e.g. 21.7 becomes 21 and -3.6 becomes -3.
                    int temp = (int) currentWeather.getMain().getTemp();
                    double humidity = currentWeather.getMain().getHumidity();
                    double windSpeed = currentWeather.getWind().getSpeed();
                    double pressure = currentWeather.getMain().getPressure();
                    Long visibility = currentWeather.getVisibility();
                    setTemperature(context, temp + "");
                    setHumidity(context, humidity + "");
                    setWindSpeed(context, windSpeed + "");
                    setPressure(context, pressure + "");
                    // String concatenation turns a null visibility into the text "null".
                    setVisibility(context, visibility + "");
                    // Only the first weather entry's description is kept.
                    String desc = currentWeather.getWeather().get(0).getDescription();
                    setWeatherDesc(context, desc + "");
                    // The update time comes from the device clock and is zero-padded, e.g. 9:05
                    // becomes "09:05".
                    Calendar calendar = Calendar.getInstance();
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int min = calendar.get(Calendar.MINUTE);
                    String minStr = min + "";
                    String hourStr = hour + "";
                    if (min < 10)
                        minStr = "0" + min;
                    if (hour < 10)
                        hourStr = "0" + hour;
                    setLastUpdateTime(context, hourStr + ":" + minStr);
                    // Each loader is given the city read back from storage, which was just set
                    // above.
                    HomeFragment2.loadWeather(context, getCityName(context));
                    HomeFragment.loadAndShowWeather(context, getCityName(context));
                    HomeInfoWidget.loadAndShowWeather(context, getCityName(context));
                    TimeWeatherWidget.loadAndShowWeather(context, getCityName(context));
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // The stored readings stay as they were; the screens are redrawn from them.
                    HomeFragment2.loadWeather(context, getCityName(context));
                    HomeFragment.loadAndShowWeather(context, getCityName(context));
                    HomeInfoWidget.loadAndShowWeather(context, getCityName(context));
                    TimeWeatherWidget.loadAndShowWeather(context, getCityName(context));
                }
            });


        } else {
            // No request is made without a connection; the screens show the readings stored by the
            // last successful fetch.
            HomeFragment2.loadWeather(context, getCityName(context));
            HomeFragment.loadAndShowWeather(context, getCityName(context));
            HomeInfoWidget.loadAndShowWeather(context, getCityName(context));
            TimeWeatherWidget.loadAndShowWeather(context, getCityName(context));
        }
        // Shown as soon as this method finishes, whichever branch ran.
        Toast.makeText(context, context.getResources().getString(R.string.upda_wea_data), Toast.LENGTH_SHORT).show();
    }
}
