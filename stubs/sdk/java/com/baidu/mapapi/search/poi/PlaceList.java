// Stand-in for the data of the Baidu place-search server: well-known public places in 福州
// (approximate Baidu coordinates, like the app's own points).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

final class PlaceList {
    static final String CITY = "福州";

    private static final Object[][] PLACES = {
            {"福州火车站", "晋安区华林路", 26.1135, 119.3235},
            {"福州汽车北站", "晋安区华林路", 26.1060, 119.3200},
            {"华林寺", "鼓楼区华林路", 26.1040, 119.3095},
            {"福建省人民政府", "鼓楼区鼓屏路", 26.1010, 119.3060},
            {"西湖公园", "鼓楼区湖滨路", 26.0990, 119.2995},
            {"左海公园", "鼓楼区梦山路", 26.1040, 119.2920},
            {"福建省体育中心", "鼓楼区工业路", 26.0935, 119.2855},
            {"温泉公园", "鼓楼区五四路", 26.0965, 119.3205},
            {"福建省立医院", "鼓楼区东街", 26.0950, 119.3115},
            {"东街口", "鼓楼区东街与八一七北路交叉口", 26.0915, 119.3105},
            {"三坊七巷", "鼓楼区南后街", 26.0895, 119.3040},
            {"五一广场", "鼓楼区五一中路", 26.0850, 119.3135},
            {"茶亭公园", "台江区八一七中路", 26.0790, 119.3085},
            {"中亭街", "台江区中亭街", 26.0680, 119.3110},
            {"福州大学(旗山校区)", "闽侯县学园路", 26.0625, 119.2040},
    };

    /** A fresh PoiInfo for every place, so callers may change what they get. */
    static List<PoiInfo> places() {
        List<PoiInfo> list = new ArrayList<>();
        for (Object[] place : PLACES) {
            PoiInfo info = new PoiInfo();
            info.name = (String) place[0];
            info.address = (String) place[1];
            info.city = CITY;
            info.location = new LatLng((Double) place[2], (Double) place[3]);
            list.add(info);
        }
        return list;
    }
}
