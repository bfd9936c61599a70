// Stand-in for the Baidu search SDK's BusLineResult: the app only declares a field of this type.
package com.baidu.mapapi.search.busline;

public class BusLineResult {
}
