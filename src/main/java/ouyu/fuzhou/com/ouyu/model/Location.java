package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;

/**
 * A latitude/longitude pair, both kept as strings (callers parse them).
 */
public class Location implements Serializable {
    /**
     * Both values are text. Callers parse them, for example with Double.parseDouble, which throws
     * on malformed values.
     */
    private String lat;
    private String lng;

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
