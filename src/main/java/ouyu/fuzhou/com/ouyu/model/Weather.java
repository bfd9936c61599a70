/*
 * Serializable weather record that stores every value, including temperature and AQI, as a String.
 * Callers that need numbers must parse them.
 */
package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;

/**
 * Current weather: description, temperature (°C) and air quality index with its description.
 */
public class Weather implements Serializable {
    private String typedec;
    private String temperature;
    /**
     * aqi is the index value and aqidec its text description. They are set independently, so one
     * may be present without the other.
     */
    private String aqi;
    private String aqidec;

    public String getTypedec() {
        return typedec;
    }

    public void setTypedec(String typedec) {
        this.typedec = typedec;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getAqi() {
        return aqi;
    }

    public void setAqi(String aqi) {
        this.aqi = aqi;
    }

    public String getAqidec() {
        return aqidec;
    }

    public void setAqidec(String aqidec) {
        this.aqidec = aqidec;
    }
}
