/*
 * Holds a direction's id with its begin and end station ids. Here directionID is an int, while
 * Direction stores its directionID as a String, so values passed between the two need converting.
 */
package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;

public class DirectionData implements Serializable{
    private int directionID;

    private String endStationID;

    private String beginStationID;

    public int getDirectionID() {
        return directionID;
    }

    public void setDirectionID(int directionID) {
        this.directionID = directionID;
    }

    public String getEndStationID() {
        return endStationID;
    }

    public void setEndStationID(String endStationID) {
        this.endStationID = endStationID;
    }

    public String getBeginStationID() {
        return beginStationID;
    }

    public void setBeginStationID(String beginStationID) {
        this.beginStationID = beginStationID;
    }
}
