/*
 * Pairs a text field, dec, with a Location; Trip and TripResult use it for their start and end
 * points.
 */
package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;

public class Point implements Serializable {
    //描述
    private String dec;
    private Location location;

    public String getDec() {
        return dec;
    }

    public void setDec(String dec) {
        this.dec = dec;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

}
