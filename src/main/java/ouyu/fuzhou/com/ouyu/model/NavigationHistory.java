/*
 * Serializable record of one stored route search. Every value is a String, including the
 * coordinates, so callers parse lat and lng before using them as numbers.
 */
package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;

/**
 * A stored route search: start and end names and coordinates.
 */
public class NavigationHistory implements Serializable {
    private String startName;
    /**
     * Each endpoint is a name plus a lat/lng string pair, like Location, rather than the doubles
     * used by Site and Station.
     */
    private String startLat;
    private String startLng;
    private String endName;
    private String endLat;
    private String endLng;

    public String getStartName() {
        return startName;
    }

    public void setStartName(String startName) {
        this.startName = startName;
    }

    public String getStartLat() {
        return startLat;
    }

    public void setStartLat(String startLat) {
        this.startLat = startLat;
    }

    public String getStartLng() {
        return startLng;
    }

    public void setStartLng(String startLng) {
        this.startLng = startLng;
    }

    public String getEndName() {
        return endName;
    }

    public void setEndName(String endName) {
        this.endName = endName;
    }

    public String getEndLat() {
        return endLat;
    }

    public void setEndLat(String endLat) {
        this.endLat = endLat;
    }

    public String getEndLng() {
        return endLng;
    }

    public void setEndLng(String endLng) {
        this.endLng = endLng;
    }
}
