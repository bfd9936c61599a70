/*
 * Describes one direction of a line: its own id, the line id, the id of the next direction and the
 * buses listed on it.
 */
package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;
import java.util.List;

public class Direction implements Serializable {
    private String directionID;

    private List<Bus> busList;

    private String lineID;

    private String nextDirection;

    /**
     * The stations arrive as one String, not as a list like busList.
     */
    private String stationList;

    public String getDirectionID() {
        return directionID;
    }

    public void setDirectionID(String directionID) {
        this.directionID = directionID;
    }

    public String getLineID() {
        return lineID;
    }

    public void setLineID(String lineID) {
        this.lineID = lineID;
    }

    public String getNextDirection() {
        return nextDirection;
    }

    public void setNextDirection(String nextDirection) {
        this.nextDirection = nextDirection;
    }

    public List<Bus> getBusList() {
        return busList;
    }

    public void setBusList(List<Bus> busList) {
        this.busList = busList;
    }

    public String getStationList() {
        return stationList;
    }

    public void setStationList(String stationList) {
        this.stationList = stationList;
    }
}
