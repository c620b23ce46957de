// Stand-in for the OpenWeatherMap helper library's current-weather model: the fields the app
// reads (main.temp/humidity/pressure, wind.speed, visibility, weather[].description).
package com.kwabenaberko.openweathermaplib.model.currentweather;

import java.util.List;

/**
 * Only a few fields of the response are kept here; the library's model also carries others, such
 * as the city name and coordinates.
 */
public class CurrentWeather {

    private final Main main;
    private final Wind wind;
    private final Long visibility;
    private final List<Weather> weather;

    public CurrentWeather(Main main, Wind wind, Long visibility, List<Weather> weather) {
        this.main = main;
        this.wind = wind;
        this.visibility = visibility;
        this.weather = weather;
    }

    public Main getMain() {
        return main;
    }

    public Wind getWind() {
        return wind;
    }

    public Long getVisibility() {
        return visibility;
    }

    public List<Weather> getWeather() {
        return weather;
    }

    public static class Main {
        private final double temp;
        private final double humidity;
        private final double pressure;

        public Main(double temp, double humidity, double pressure) {
            this.temp = temp;
            this.humidity = humidity;
            this.pressure = pressure;
        }

        public double getTemp() {
            return temp;
        }

        public double getHumidity() {
            return humidity;
        }

        public double getPressure() {
            return pressure;
        }
    }

    public static class Wind {
        private final double speed;

        public Wind(double speed) {
            this.speed = speed;
        }

        public double getSpeed() {
            return speed;
        }
    }

    public static class Weather {
        private final String description;

        public Weather(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }
}
