/*
 * Serializable reply holder with no logic. stationID and siteID are kept as Strings, the same type
 * used for those ids in Station and Site.
 */
package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of nearby.php and station.php: the station (and its site), the lines passing it and
 * the stop-to-stop travel times.
 */
public class LineSiteResult implements Serializable {
    private String stationID;
    private String siteID;
    /**
     * Lines passing the station. The field is null until the reply or a setter fills it.
     */
    private List<Line> lineList;
    /**
     * Stop-to-stop travel times as StationTime entries, stored in the order received.
     */
    private List<StationTime> stationTimeList;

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

    public List<Line> getLineList() {
        return lineList;
    }

    public void setLineList(List<Line> lineList) {
        this.lineList = lineList;
    }

    public List<StationTime> getStationTimeList() {
        return stationTimeList;
    }

    public void setStationTimeList(List<StationTime> stationTimeList) {
        this.stationTimeList = stationTimeList;
    }
}
