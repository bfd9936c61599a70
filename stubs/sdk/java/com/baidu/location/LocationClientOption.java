// Stand-in for the Baidu location SDK's LocationClientOption: how a LocationClient reports fixes.
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    String coorType = "gcj02";
    int scanSpan;

    /** Recorded only: the device stand-in reads every enabled provider, GPS included. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Recorded only: fixes are passed on in the device's own coordinates. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between reports; below 1000 the client reports once. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
