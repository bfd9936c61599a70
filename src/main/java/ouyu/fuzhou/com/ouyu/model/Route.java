/*
 * Serializable leg of a navigation plan. Fields are stored unchanged, and nothing in the class
 * ties routeType to which other fields are set.
 */
package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;

/**
 * One leg of a plan: index from 1, routeType 1 walk / 2 bus, its end points, path
 * "lng,lat;lng,lat", distance in metres, and for bus legs the direction data and station count.
 */
public class Route implements Serializable {
    private int index;
    /**
     * With routeType 1 (walk), stationCount and directionData carry no meaning, so a walk leg may
     * leave them at 0 and null.
     */
    private int routeType;
    private Point beginPoint;
    private Point endPoint;
    /**
     * Points are joined by ";" and each point is written longitude first. For example,
     * "1.5,2.5;3.5,4.5" is two points, the first at lng 1.5 and lat 2.5.
     */
    private String path;
    /**
     * Whole metres as an int, so a 1.2 km leg arrives as 1200.
     */
    private int distance;
    private int stationCount;
    private DirectionData directionData;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getRouteType() {
        return routeType;
    }

    public void setRouteType(int routeType) {
        this.routeType = routeType;
    }

    public Point getBeginPoint() {
        return beginPoint;
    }

    public void setBeginPoint(Point beginPoint) {
        this.beginPoint = beginPoint;
    }

    public Point getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(Point endPoint) {
        this.endPoint = endPoint;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getStationCount() {
        return stationCount;
    }

    public void setStationCount(int stationCount) {
        this.stationCount = stationCount;
    }

    public DirectionData getDirectionData() {
        return directionData;
    }

    public void setDirectionData(DirectionData directionData) {
        this.directionData = directionData;
    }
}
