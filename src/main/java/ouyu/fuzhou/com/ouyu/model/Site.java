/*
 * Serializable stop-site record. The passing direction ids are a ";"-joined string, but the
 * station ids are a List that starts empty and grows only through addStationID.
 */
package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A stop site (tr_site): a named place grouping the stations on either side of the road, with
 * its ";"-separated passing direction ids.
 */
public class Site implements Serializable {
    private String siteID;
    private String name;
    private String passDirectionIDList;
    private double lat;
    private double lng;
    /**
     * Initialised empty so that addStationID never meets null. There is no setter, and duplicates
     * are kept because add does not check for them.
     */
    private List<String> stationIDList = new ArrayList<>();

    public String getSiteID() {
        return siteID;
    }

    public void setSiteID(String siteID) {
        this.siteID = siteID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassDirectionIDList() {
        return passDirectionIDList;
    }

    public void setPassDirectionIDList(String passDirectionIDList) {
        this.passDirectionIDList = passDirectionIDList;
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

    /**
     * Returns the live list, so any change the caller makes alters this site's ids.
     */
    public List<String> getStationIDList() {
        return stationIDList;
    }

    public void addStationID(String stationID) {
        stationIDList.add(stationID);
    }
}
