// Stand-in for the Baidu overlay utility BusLineOverlay: the app only declares a field of this type.
package com.baidu.mapapi.overlayutil;

public class BusLineOverlay {
}
