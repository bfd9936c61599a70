package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;
import java.util.List;

/**
 * A row of the line-detail list: a station, the buses heading to it, and whether it is the
 * user's current station (shown highlighted).
 */
public class LineStation implements Serializable {
    private Station station;
    /**
     * Buses heading to this station. It may be empty or null when none are known.
     */
    private List<Bus> busList;
    /**
     * True for the one row holding the user's current station.
     */
    private boolean stationStatus;

    public Station getStation() {
        return station;
    }

    public void setStation(Station station) {
        this.station = station;
    }

    public List<Bus> getBusList() {
        return busList;
    }

    public void setBusList(List<Bus> busList) {
        this.busList = busList;
    }

    public boolean getStationStatus() {
        return stationStatus;
    }

    public void setStationStatus(boolean stationStatus) {
        this.stationStatus = stationStatus;
    }
}
