/*
 * A Trip-shaped response that adds result, uid and msg, the same trio AddressData carries. Its
 * start and end points are named begin_point and end_point rather than Trip's beginPoint and
 * endPoint, so the two classes do not share field names. Defaults also differ: index_id starts at
 * -1 in both, but isopen starts at 0 here.
 */
package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;
import java.util.List;

public class TripResult implements Serializable {
    /**
     * -1 until an id is set, matching Trip.
     */
    private int index_id = -1;
    private String describle;
    private Point begin_point;
    private Point end_point;
    private String startname;
    private String endname;
    private String arrivetime;
    /**
     * Has no initializer, so it is 0 unless set, unlike Trip's default of 1.
     */
    private int isopen;
    private int notice_time;
    private List<Route> route;
    /**
     * Elements are untyped Objects, as in Trip, so each item's type must be checked before use.
     */
    private List<Object> repeat_type;
    private int result;
    private String uid;
    private String msg;

    public int getIndex_id() {
        return index_id;
    }

    public void setIndex_id(int index_id) {
        this.index_id = index_id;
    }

    /**
     * Parses text the same way Trip does: "7" gives 7, and null or non-numeric text throws
     * NumberFormatException.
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

    public Point getBegin_point() {
        return begin_point;
    }

    public void setBegin_point(Point begin_point) {
        this.begin_point = begin_point;
    }

    public Point getEnd_point() {
        return end_point;
    }

    public void setEnd_point(Point end_point) {
        this.end_point = end_point;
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

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
