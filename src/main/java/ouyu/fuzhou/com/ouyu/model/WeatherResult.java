/*
 * Wraps a single Weather object, which is null until set; the class adds no logic.
 */
package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;

/**
 * Reply of weather.php.
 */
public class WeatherResult implements Serializable {
    private Weather weather;

    public Weather getWeather() {
        return weather;
    }

    public void setWeather(Weather weather) {
        this.weather = weather;
    }
}
