/*
 * Plain serializable record of one line direction that keeps every field as a String, including
 * the times, the price and the ids. The getters and setters only store and return values, with no
 * parsing or checks.
 */
package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;

/**
 * One direction of a line as stored in tr_direction; stationIDList is ";"-separated.
 */
public class DirectionInfo implements Serializable {
    private String directionID;
    private String name;
    private String lineName;
    private String lineID;
    /**
     * Station ids joined by ";". Callers split it to get the individual ids, because this class
     * never splits or validates it.
     */
    private String stationIDList;
    private String baiduUID;
    /**
     * beginTime and endTime are stored as unparsed text, so any comparison as clock times is left
     * to callers.
     */
    private String beginTime;
    private String endTime;
    /**
     * price is a String as well, so no numeric formatting or rounding happens here.
     */
    private String price;
    private String path;

    public String getDirectionID() {
        return directionID;
    }

    public void setDirectionID(String directionID) {
        this.directionID = directionID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getLineID() {
        return lineID;
    }

    public void setLineID(String lineID) {
        this.lineID = lineID;
    }

    public String getStationIDList() {
        return stationIDList;
    }

    public void setStationIDList(String stationIDList) {
        this.stationIDList = stationIDList;
    }

    public String getBaiduUID() {
        return baiduUID;
    }

    public void setBaiduUID(String baiduUID) {
        this.baiduUID = baiduUID;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
