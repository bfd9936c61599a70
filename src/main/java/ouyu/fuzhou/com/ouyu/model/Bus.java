/*
 * Holds one bus's id, its current position as a Location, the id of the station it is heading for,
 * a direction string and a state string. All are plain fields with setters that check nothing.
 * Direction keeps a list of these.
 */
package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;

public class Bus implements Serializable {

    private String busID;

    private Location curPos;

    private String targetStationID;

    private String myCurDirection;

    private String state;

    public String getBusID() {
        return busID;
    }

    public void setBusID(String busID) {
        this.busID = busID;
    }

    public String getTargetStationID() {
        return targetStationID;
    }

    public void setTargetStationID(String targetStationID) {
        this.targetStationID = targetStationID;
    }

    public String getMyCurDirection() {
        return myCurDirection;
    }

    public void setMyCurDirection(String myCurDirection) {
        this.myCurDirection = myCurDirection;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Location getCurPos() {
        return curPos;
    }

    public void setCurPos(Location curPos) {
        this.curPos = curPos;
    }
}
