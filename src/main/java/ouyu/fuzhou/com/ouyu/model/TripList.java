/*
 * Serializable reply holder for the user's trips. result is a plain int code, and tripList stays
 * null until set.
 */
package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of trip.php?request=index: the user's trips.
 */
public class TripList implements Serializable {
    private int result;
    private List<Trip> tripList;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public List<Trip> getTripList() {
        return tripList;
    }

    public void setTripList(List<Trip> tripList) {
        this.tripList = tripList;
    }
}
