/*
 * Holds a saved trip: start and end Points and names, an arrival time, an int isopen, a notice
 * time, its Route segments and a repeat_type list. Every field has a plain setter; only the String
 * overload of setIndex_id does any conversion.
 */
package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;
import java.util.List;

public class Trip implements Serializable {
    /**
     * Starts at -1 until an id is assigned.
     */
    private int index_id = -1;
    private String describle;
    private Point beginPoint;
    private Point endPoint;
    private String startname;
    private String endname;
    private String arrivetime;
    /**
     * Defaults to 1, whereas TripResult's isopen defaults to 0.
     */
    private int isopen = 1;
    private int notice_time;
    private List<Route> route;
    //重复类型
    private List<Object> repeat_type;

    public int getIndex_id() {
        return index_id;
    }

    public void setIndex_id(int index_id) {
        this.index_id = index_id;
    }

    /**
     * Accepts the id as text and parses it: "42" gives 42, while null, blank, " 42" or non-numeric
     * text throws NumberFormatException.
     */
    public void setIndex_id(String index_id) {
        this.index_id = Integer.parseInt(index_id);
    }

    public List<Object> getRepeat_type() {
        return repeat_type;
    }

    public void setRepeat_type(List<Object> repeat_type) {
        this.repeat_type = repeat_type;
    }

    public String getDescrible() {
        return describle;
    }

    public void setDescrible(String describle) {
        this.describle = describle;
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

    public String getArrivetime() {
        return arrivetime;
    }

    public void setArrivetime(String arrivetime) {
        this.arrivetime = arrivetime;
    }

    public int getIsopen() {
        return isopen;
    }

    public void setIsopen(int isopen) {
        this.isopen = isopen;
    }

    public int getNotice_time() {
        return notice_time;
    }

    public void setNotice_time(int notice_time) {
        this.notice_time = notice_time;
    }

    public List<Route> getRoute() {
        return route;
    }

    public void setRoute(List<Route> route) {
        this.route = route;
    }
}
