package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;

/**
 * Reply of index.php?request=toolbar: status 0 idle with the nearest stationid, otherwise the
 * navigation state with the current route index and the trip it follows (-1 none).
 */
public class Toolbar implements Serializable {
    private int result;
    private int status;
    /**
     * Only meaningful when status is 0.
     */
    private String stationid;
    /**
     * Defaults to 0 when the reply leaves it out.
     */
    private int routeIndex;
    /**
     * Starts at -1, so a reply without tripIndex reads as "no trip".
     */
    private int tripIndex = -1;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStationid() {
        return stationid;
    }

    public void setStationid(String stationid) {
        this.stationid = stationid;
    }

    public int getRouteIndex() {
        return routeIndex;
    }

    public void setRouteIndex(int routeIndex) {
        this.routeIndex = routeIndex;
    }

    public int getTripIndex() {
        return tripIndex;
    }

    public void setTripIndex(int tripIndex) {
        this.tripIndex = tripIndex;
    }
}
