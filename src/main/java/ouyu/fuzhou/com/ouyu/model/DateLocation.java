package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;

/**
 * An averaged location fix with its time in milliseconds, as sent to location.php.
 */
public class DateLocation implements Serializable {
    /**
     * Milliseconds held as a string, like the coordinates.
     */
    private String date;
    private String lat;
    private String lng;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
