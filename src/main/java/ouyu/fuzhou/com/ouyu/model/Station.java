/*
 * Serializable record of one stop. The coordinates are doubles, unlike Location's strings, and
 * siteID links the stop to its Site.
 */
package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;

/**
 * A stop on one side of a site (tr_station): its site, name, coordinates and ";"-separated
 * direction ids.
 */
public class Station implements Serializable {
    private String stationID;
    private String siteID;
    /**
     * siteName is stored separately from siteID rather than looked up, so the two can disagree if
     * only one is set.
     */
    private String siteName;
    private double lat;
    private double lng;
    /**
     * Direction ids joined by ";", which callers split.
     */
    private String directionIDList;

    public String getStationID() {
        return stationID;
    }

    public void setStationID(String stationID) {
        this.stationID = stationID;
    }

    public String getSiteID() {
        return siteID;
    }

    public void setSiteID(String siteID) {
        this.siteID = siteID;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getDirectionIDList() {
        return directionIDList;
    }

    public void setDirectionIDList(String directionIDList) {
        this.directionIDList = directionIDList;
    }
}
