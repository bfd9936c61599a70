/*
 * Holds two string ids, SIDA and SIDB, and an int time. The class gives the time no unit and
 * checks none of its fields.
 */
package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;

public class StationTime implements Serializable {
    private String SIDA;
    private String SIDB;
    private int time;

    public String getSIDA() {
        return SIDA;
    }

    public void setSIDA(String SIDA) {
        this.SIDA = SIDA;
    }

    public String getSIDB() {
        return SIDB;
    }

    public void setSIDB(String SIDB) {
        this.SIDB = SIDB;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
