// Stand-in for the OpenWeatherMap helper library. getCurrentWeatherByCityName fetches
// <base>/data/2.5/weather?q=<city>&units=<units>&appid=<key> on a background thread (base from the
// system property "openweathermap.base.url"), parses the JSON and answers on the main thread.
package com.kwabenaberko.openweathermaplib.implementation;

import android.os.Handler;
import android.os.Looper;

import com.kwabenaberko.openweathermaplib.implementation.callback.CurrentWeatherCallback;
import com.kwabenaberko.openweathermaplib.model.currentweather.CurrentWeather;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class OpenWeatherMapHelper {

    private final String apiKey;
    private String units = "standard";

    public OpenWeatherMapHelper(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public void getCurrentWeatherByCityName(final String city, final CurrentWeatherCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final CurrentWeather weather = fetch(city);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(weather);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        }).start();
    }

    private CurrentWeather fetch(String city) throws Exception {
        // The request goes to the URL base from this system property or the local default, unlike
        // the library, which sends it to the public OpenWeatherMap service.
        String base = System.getProperty("openweathermap.base.url", "http://localhost:8089/openweathermap");
        URL url = new URL(base + "/data/2.5/weather?q=" + URLEncoder.encode(city, "UTF-8")
                + "&units=" + URLEncoder.encode(units, "UTF-8") + "&appid=" + URLEncoder.encode(apiKey, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            int code = connection.getResponseCode();
            String body = read(code == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream());
            if (code != HttpURLConnection.HTTP_OK) {
                String message = "HTTP " + code;
                try {
                    message = new JSONObject(body).optString("message", message);
                } catch (Exception ignored) {
                }
                throw new Exception(message);
            }
            JSONObject json = new JSONObject(body);
            JSONObject mainJson = json.optJSONObject("main");
            JSONObject windJson = json.optJSONObject("wind");
            JSONArray weatherJson = json.optJSONArray("weather");
            List<CurrentWeather.Weather> weather = new ArrayList<>();
            if (weatherJson != null) {
                for (int i = 0; i < weatherJson.length(); i++) {
                    weather.add(new CurrentWeather.Weather(weatherJson.getJSONObject(i).optString("description")));
                }
            }
            return new CurrentWeather(
                    new CurrentWeather.Main(mainJson.optDouble("temp"), mainJson.optDouble("humidity"), mainJson.optDouble("pressure")),
                    new CurrentWeather.Wind(windJson == null ? 0 : windJson.optDouble("speed")),
                    json.has("visibility") ? json.optLong("visibility") : null,
                    weather);
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
