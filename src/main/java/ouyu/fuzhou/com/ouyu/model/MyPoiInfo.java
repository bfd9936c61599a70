/*
 * A point-of-interest record with public fields and no accessors; callers read and write the
 * fields directly.
 */
package ouyu.fuzhou.com.ouyu.model;

import java.io.Serializable;

public class MyPoiInfo implements Serializable {
    public String address;
    public Location location;
    public String uid;
    public String city;
    public String name;
    public String phoneNum;
    public boolean isPano;
    public boolean hasCaterDetails;

}
