/*
 * Holds one saved entry as three string ids (for the record, a stop and a line) plus an int type.
 * Unlike Trip, its index_id is kept as a String, so the two ids are not the same type.
 */
package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;

public class Collect implements Serializable {
    private String index_id;
    private String stopid;
    private String lineid;
    private int type;

    public String getIndex_id() {
        return index_id;
    }

    public void setIndex_id(String index_id) {
        this.index_id = index_id;
    }

    public String getStopid() {
        return stopid;
    }

    public void setStopid(String stopid) {
        this.stopid = stopid;
    }

    public String getLineid() {
        return lineid;
    }

    public void setLineid(String lineid) {
        this.lineid = lineid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
