/*
 * Serializable bus line record that holds both the flat id and name fields and, when filled from a
 * reply, nested Direction objects. The class only stores values.
 */
package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;
import java.util.List;

/**
 * A bus line: its id, name (mark), ";"-separated direction ids, the direction shown by default
 * and, in server replies, its directions with their buses.
 */
public class Line implements Serializable {
    private String lineID;
    private String mark;
    /**
     * Direction ids joined by ";". Nothing here checks that defaultDirectionID is one of them.
     */
    private String directionIDList;
    private String defaultDirectionID;
    /**
     * Null until set. It is independent of directionIDList, and the class never keeps the two in
     * sync.
     */
    private List<Direction> directionList;

    public String getLineID() {
        return lineID;
    }

    public void setLineID(String lineID) {
        this.lineID = lineID;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getDirectionIDList() {
        return directionIDList;
    }

    public void setDirectionIDList(String directionIDList) {
        this.directionIDList = directionIDList;
    }

    public String getDefaultDirectionID() {
        return defaultDirectionID;
    }

    public void setDefaultDirectionID(String defaultDirectionID) {
        this.defaultDirectionID = defaultDirectionID;
    }

    public List<Direction> getDirectionList() {
        return directionList;
    }

    public void setDirectionList(List<Direction> directionList) {
        this.directionList = directionList;
    }
}
