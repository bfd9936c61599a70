/*
 * Serializable holder for whichever list a live-bus reply carried. A line.php reply fills
 * directionList and a direction.php reply fills busList, so callers read the one that matches
 * their request and treat the other as possibly null.
 */
package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;
import java.util.List;

/**
 * Live buses: line.php answers the line's directions, direction.php one direction's buses.
 */
public class LineCurrentResult implements Serializable {
    private List<Direction> directionList;
    private List<Bus> busList;

    public List<Direction> getDirectionList() {
        return directionList;
    }

    public void setDirectionList(List<Direction> directionList) {
        this.directionList = directionList;
    }

    public List<Bus> getBusList() {
        return busList;
    }

    public void setBusList(List<Bus> busList) {
        this.busList = busList;
    }
}
