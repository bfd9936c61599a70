/*
 * Turns transit IDs from search results into readable bus information by reading direction,
 * station, site and line rows through ContactsDataBase. Each single-record lookup opens its own
 * database handle, runs one query, reads at most the first row, and closes both the cursor and the
 * database in a finally block. Station lists are stored as semicolon-joined ID strings and split
 * into arrays, so a station's position is its position in that string. The bus-arrival methods
 * combine these lookups with live bus positions. They pick the nearest bus that has not yet passed
 * a station and report how many stops and minutes away it is.
 */
package ouyu.fuzhou.com.ouyu.utils;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ouyu.fuzhou.com.ouyu.db.ContactsDataBase;
import ouyu.fuzhou.com.ouyu.db.ContactsTables;
import ouyu.fuzhou.com.ouyu.model.Bus;
import ouyu.fuzhou.com.ouyu.model.Direction;
import ouyu.fuzhou.com.ouyu.model.DirectionData;
import ouyu.fuzhou.com.ouyu.model.DirectionInfo;
import ouyu.fuzhou.com.ouyu.model.Line;
import ouyu.fuzhou.com.ouyu.model.LineSiteResult;
import ouyu.fuzhou.com.ouyu.model.Path;
import ouyu.fuzhou.com.ouyu.model.Plan;
import ouyu.fuzhou.com.ouyu.model.Route;
import ouyu.fuzhou.com.ouyu.model.Site;
import ouyu.fuzhou.com.ouyu.model.Station;
import ouyu.fuzhou.com.ouyu.model.StationTime;

/*
* 该工具类用于实现搜索结果信息格式化为用户可读信息 如： 将站点ID  转化为站点名称
* */
public class BusInfoUtils {

    /**
     * Names a direction after its last station. The final ID in the direction's station list is
     * looked up and its site name returned, so the list [s1, s2, s9] gives the name of s9. Returns
     * the placeholder text when the list is null or empty. Returns an empty string if the station
     * lookup gives null or anything throws.
     */
    public static String getBusDirectionName(Context mContext, String directionID) {
        String name = "";
        try {
            String[] stationIDList = getStationIDListByDirectionID(mContext, directionID);
            if (stationIDList == null || stationIDList.length == 0) {
                name = "无知";
            } else {
                String stationID = stationIDList[stationIDList.length - 1];
                Station station = getStationNameByStationId(mContext, stationID);
                if (station != null) {
                    name = station.getSiteName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    //通过directionID获取全部的stationIDList
    public static String[] getStationIDListByDirectionID(Context mContext, String directionID) {
        // Reads the direction row's stationIDList column and splits it on semicolons, so "a;b;c"
        // yields [a, b, c]. Returns null when the cursor is null, has no row, or reading the
        // column throws.
        ContactsDataBase mDataBase = new ContactsDataBase(mContext);
        String[] stationIDList = null;
        String sql = ContactsTables.GET_DIRECTION_INFO_BY_ID;
        String[] sql_params = new String[]{directionID};
        Cursor cursor = mDataBase.query(sql, sql_params);
        try {
            if (cursor != null) {
                int index = cursor.getColumnIndexOrThrow("stationIDList");
                // moveToFirst returns false on an empty cursor. Together with the break, this loop
                // works as an if that reads only the first row.
                while (cursor.moveToFirst()) {
                    String string = cursor.getString(index);
                    stationIDList = string.split(";");
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null){
                cursor.close();
            }
            if (mDataBase != null){
                mDataBase.close();
            }
        }
        return stationIDList;
    }

    //通过directionID获取DirectionInfo
    public static DirectionInfo getDiretionInfoByDirectionID(Context mContext, String directionID) {
        // Copies every column of the first matching direction row into a DirectionInfo, keeping
        // the semicolon station string and the path text unparsed. A non-null cursor with no rows
        // still returns a DirectionInfo whose fields were never set. Null comes back only when the
        // cursor is null or an exception occurs before the object is created.
        ContactsDataBase mDataBase = new ContactsDataBase(mContext);
        Cursor cursor = null;
        DirectionInfo directionInfo = null;
        try {
            String sql = ContactsTables.GET_DIRECTION_INFO_BY_ID;
            String[] sql_params = new String[]{directionID};
            cursor = mDataBase.query(sql, sql_params);
            if (cursor != null) {
                directionInfo = new DirectionInfo();
                while (cursor.moveToFirst()) {
                    directionInfo.setDirectionID(directionID);
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    directionInfo.setName(name);
                    String lineName = cursor.getString(cursor.getColumnIndexOrThrow("lineName"));
                    directionInfo.setLineName(lineName);
                    String lineID = cursor.getString(cursor.getColumnIndexOrThrow("lineID"));
                    directionInfo.setLineID(lineID);
                    String stationIDList = cursor.getString(cursor.getColumnIndexOrThrow("stationIDList"));
                    directionInfo.setStationIDList(stationIDList);
                    String baiduUID = cursor.getString(cursor.getColumnIndexOrThrow("baiduUID"));
                    directionInfo.setBaiduUID(baiduUID);
                    String beginTime = cursor.getString(cursor.getColumnIndexOrThrow("beginTime"));
                    directionInfo.setBeginTime(beginTime);
                    String endTime = cursor.getString(cursor.getColumnIndexOrThrow("endTime"));
                    directionInfo.setEndTime(endTime);
                    String price = cursor.getString(cursor.getColumnIndexOrThrow("price"));
                    directionInfo.setPrice(price);
                    String path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
                    directionInfo.setPath(path);
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null){
                cursor.close();
            }
            if (mDataBase != null){
                mDataBase.close();
            }
        }
        return directionInfo;
    }

    //通过stationID获取StationName
    public static Station getStationNameByStationId(Context mContext, String stationId) {
        // Fills the site name, coordinates, station, site and direction-list fields of a Station
        // from the first row. As in the direction lookup, an empty result gives an unfilled
        // Station rather than null.
        ContactsDataBase mDataBase = new ContactsDataBase(mContext);
        Cursor cursor = null;
        Station station = null;
        try {
            String sql = ContactsTables.GET_STATION_INFO_BY_ID;
            String[] sql_params = new String[]{stationId};
            cursor = mDataBase.query(sql, sql_params);
            if (cursor != null) {
                station = new Station();
                int index_siteName = cursor.getColumnIndexOrThrow("siteName");
                while (cursor.moveToFirst()) {
                    String siteName = cursor.getString(cursor.getColumnIndexOrThrow("siteName"));
                    station.setSiteName(siteName);
                    double lat = cursor.getDouble(cursor.getColumnIndexOrThrow("lat"));
                    station.setLat(lat);
                    double lng = cursor.getDouble(cursor.getColumnIndexOrThrow("lng"));
                    station.setLng(lng);
                    String stationID = cursor.getString(cursor.getColumnIndexOrThrow("stationID"));
                    station.setStationID(stationID);
                    String siteID = cursor.getString(cursor.getColumnIndexOrThrow("siteID"));
                    station.setSiteID(siteID);
                    String directionIDList = cursor.getString(cursor.getColumnIndexOrThrow("directionIDList"));
                    station.setDirectionIDList(directionIDList);
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null){
                cursor.close();
            }
            if (mDataBase != null){
                mDataBase.close();
            }
        }
        return station;
    }

    //获取车辆信息，比如所在位置距离该站还剩几站，预计到达该站还剩多少分钟
    /*
    * 传入参数
    * lineSiteResult: 站点分析结果，车辆集合，车辆间隔时间，车辆到每站间隔时间
    * directionID: 需要返回信息的方向编号
    */
    public static List<String> getBusLineDetailInfo(Context mContext, LineSiteResult lineSiteResult, String directionID) {
        // The result is either a single message string, or two strings: the stop count to the
        // nearest approaching bus and the estimated minutes.
        List<String> result = new ArrayList<>();
        String stationID = lineSiteResult.getStationID();
        String[] tempStaionIDList = getStationIDListByDirectionID(mContext, directionID);
        // 判断当前站点是否在该方向所属站点列表中
        Station station = getStationNameByStationId(mContext, stationID);
        String siteID = station.getSiteID();
        Site site = getSiteInfoBySiteID(mContext, siteID);
        // Stops early with the "not on this direction" message when the station's site or the
        // direction's station list cannot be found.
        if (site == null || tempStaionIDList == null) {
            result.add("该方向未经过该站点");
            return result;
        }
        // A site groups several station IDs under one place. The first of them that lies on this
        // direction replaces the passed station ID, so the lookup works whichever of the site's
        // stations the result named.
        List<String> stationsInStie = site.getStationIDList();
        List<String> stationIDList = Arrays.asList(tempStaionIDList);

        boolean isOnLine = false;
        for (int i = 0; i < stationsInStie.size(); i++) {
            if (stationIDList.contains(stationsInStie.get(i))) {
                isOnLine = true;
                stationID = stationsInStie.get(i);
                break;
            }
        }
        if (isOnLine) {
            // Only the line whose default direction equals the requested one is used. mLine is
            // reset to null on each pass, so it stays null when nothing matches.
            List<Line> lineList = lineSiteResult.getLineList();
            Line mLine = null;
            for (int i = 0; i < lineList.size(); i++) {
                mLine = lineList.get(i);
                if (mLine.getDefaultDirectionID().equals(directionID)) {
                    break;
                }
                mLine = null;
            }
            // Without a matching line there is no bus data to read, so the "no vehicle info"
            // message is returned.
            if (mLine == null) {
                result.add("暂无车辆信息");
                return result;
            }
            List<Direction> directionList = mLine.getDirectionList();
            Direction mDirection = null;
            for (int i = 0; i < directionList.size(); i++) {
                mDirection = directionList.get(i);
                if (mDirection.getDirectionID().equals(directionID)) {
                    break;
                }
                mDirection = null;
            }
            if (mDirection == null) {
                result.add("暂无车辆信息");
                return result;
            }
            // siteDifferent starts at the station's own index, which caps the distance. A bus
            // heading to the first stop (index 0) is exactly that many stops back, and no bus can
            // be farther.
            int siteDifferent = 0;
            Bus mBus = null;
            //找出两者间隔站点数
            int stationIDIndex = stationIDList.indexOf(stationID);
            List<Bus> busList = mDirection.getBusList();
            siteDifferent = stationIDIndex;
            for (int i = 0; i < busList.size(); i++) {
                Bus busTemp = busList.get(i);
                String targetStationID = busTemp.getTargetStationID();
                int targetStationIDIndex = stationIDList.indexOf(targetStationID);
                // Example: with the station at index 5 and buses heading to stops 2, 4 and 7, the
                // differences are 3, 1 and -2. Negative values are buses already past the station,
                // so the bus heading to 4 wins with 1. A target not in the list gives index -1 and
                // a difference one above the cap, so it is never chosen. On ties the later bus
                // wins because of >=.
                int tempSiteDifferent = stationIDIndex - targetStationIDIndex;
                if (tempSiteDifferent >= 0){
                    if (siteDifferent >= tempSiteDifferent){
                        siteDifferent = tempSiteDifferent;
                        mBus = busList.get(i);
                    }
                }
            }
            if (mBus == null) {
                result.add("暂无车辆信息");
                return result;
            }
            //获取当前车辆的targetStationID序列号，之后取其stationID序号-当前站点序号之间的所有时间
            String targetStationID = mBus.getTargetStationID();
            int indexGo = stationIDList.indexOf(targetStationID);
            // The bus's current segment runs from its target stop to the next one. At the last
            // stop there is no next stop and the ID is null, so no segment can match.
            String targetStationIDNext = indexGo + 1 < stationIDList.size() ? stationIDList.get(indexGo + 1) : null;
            //根据stationIDA,stationIDB确定对应的StationTime
            List<StationTime> stationTimeList = lineSiteResult.getStationTimeList();
            int StartIndex = 0;
            for (int i = 0; i < stationTimeList.size(); i++) {
                StationTime stationTime = stationTimeList.get(i);
                if (stationTime.getSIDA().equals(mBus.getTargetStationID()) && stationTime.getSIDB().equals(targetStationIDNext)) {
                    StartIndex = i;
                    break;
                }
            }
            int totalSeconds = 0;
            // Adds siteDifferent consecutive segment times starting at the bus's segment, which
            // treats the time list as ordered along the direction. With a difference of 0, nothing
            // is added.
            for (int i = StartIndex; i < StartIndex + siteDifferent; i++) {
                StationTime stationTime = stationTimeList.get(i);
                totalSeconds += stationTime.getTime();
            }
            // The stop count shown is the difference plus one, so a difference of 1 shows 2.
            // Minutes use integer division, so 150 seconds shows 2.
            result.add((siteDifferent + 1) + "");
            result.add((totalSeconds / 60) + "");
        } else {
            result.add("该方向未经过该站点");
        }
        return result;
    }


    /**
     * Parses the direction row's path column from JSON into a Path with Gson. Returns null when
     * there is no row; a parse error is printed and also leaves null.
     */
    public static Path getBusLinePathInfoByDirectionID(Context mContext, String directionID) {
        ContactsDataBase mDataBase = new ContactsDataBase(mContext);
        Cursor cursor = null;
        Path path = null;
        try {
            String sql = ContactsTables.GET_DIRECTION_INFO_BY_ID;
            String[] sql_params = new String[]{directionID};
            cursor = mDataBase.query(sql, sql_params);
            if (cursor != null && cursor.moveToFirst()) {
                String pathStr = cursor.getString(cursor.getColumnIndexOrThrow("path"));
                Gson gson = new Gson();
                path = gson.fromJson(pathStr, Path.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null){
                cursor.close();
            }
            if (mDataBase != null){
                mDataBase.close();
            }
        }
        return path;
    }


    //通过lineID获取线路信息
    public static Line getLineInfoByLineID(Context mContext, String lineID) {
        // Builds a Line from the first matching row, storing the name column through setMark.
        // Returns null when no row matches.
        ContactsDataBase mDataBase = new ContactsDataBase(mContext);
        Cursor cursor = null;
        Line line = null;
        try {
            String sql = ContactsTables.GET_LINE_INFO_BY_ID;
            String[] sql_params = new String[]{lineID};
            cursor = mDataBase.query(sql, sql_params);
            if (cursor != null && cursor.moveToFirst()) {
                line = new Line();
                line.setLineID(lineID);
                String directionIDList = cursor.getString(cursor.getColumnIndexOrThrow("directionIDList"));
                line.setDirectionIDList(directionIDList);
                String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                line.setMark(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null){
                cursor.close();
            }
            if (mDataBase != null){
                mDataBase.close();
            }
        }
        return line;
    }
    //通过siteID获取站点信息
    public static Site getSiteInfoBySiteID(Context mContext, String siteID) {
        // Unlike the direction lookup, this splits the site's semicolon station list and adds each
        // ID separately, so the returned Site already holds a list. Returns null when no row
        // matches.
        ContactsDataBase mDataBase = new ContactsDataBase(mContext);
        Cursor cursor = null;
        Site site = null;
        try {
            String sql = ContactsTables.GET_SITE_INFO_BY_ID;
            String[] sql_params = new String[]{siteID};
            cursor = mDataBase.query(sql, sql_params);
            if (cursor != null && cursor.moveToFirst()) {
                site = new Site();
                site.setSiteID(siteID);
                String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                site.setName(name);
                String passDirectionIDList = cursor.getString(cursor.getColumnIndexOrThrow("passDirectionIDList"));
                site.setPassDirectionIDList(passDirectionIDList);
                String stationIDList = cursor.getString(cursor.getColumnIndexOrThrow("stationIDList"));
                String stationID[] = stationIDList.split(";");
                for (int i = 0; i < stationID.length; i++) {
                    site.addStationID(stationID[i]);
                }
                double lng = cursor.getDouble(cursor.getColumnIndexOrThrow("lng"));
                site.setLng(lng);
                double lat = cursor.getDouble(cursor.getColumnIndexOrThrow("lat"));
                site.setLat(lat);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null){
                cursor.close();
            }
            if (mDataBase != null){
                mDataBase.close();
            }
        }
        return site;
    }
    /*
    * 通过mID查询对应的站点名称
    * 传入参数
    *   status :1--起点站 2--换乘站 3--终点站
    *   mID : 路段序号
    *   plan : 普通方案
    * */
    public static void getStationName(Context mContext, int status, int mID, Plan plan) {
        // Only status 1 has a case; other values do nothing. It finds the route whose index equals
        // mID, falls back to the first route when none does, and looks up the site name of that
        // route's begin station.
        List<Route> routeList = plan.getRoute();
        String siteName = null;
        ContactsDataBase mDataBase = new ContactsDataBase(mContext);
        switch (status) {
            case 1:
                int tempStartIndex = 0;
                for (int i = 0; i < routeList.size(); i++) {
                    Route route = routeList.get(i);
                    if (route.getIndex() == mID) {
                        tempStartIndex = i;
                        break;
                    }
                }
                DirectionData directionData = routeList.get(tempStartIndex).getDirectionData();
                routeList.get(tempStartIndex).getBeginPoint();
                String stationID = directionData.getBeginStationID();
                Station station = getStationNameByStationId(mContext, stationID);
                siteName = station.getSiteName();
                break;
        }
    }


    public static int getBusSiteNumByDirectionID(Context mContext, String diretionID, String stationID,List<Bus> busList){
        // Applies the same nearest-bus selection as getBusLineDetailInfo to the given bus list.
        // Returns the stop difference plus one, or -1 when no bus is at or before the station. If
        // the station is not on the direction, its index is -1, so the cap is -1, no bus qualifies
        // and the result is -1.
        String[] tempStaionIDList = getStationIDListByDirectionID(mContext, diretionID);
        List<String> stationIDList = Arrays.asList(tempStaionIDList);
        int stationIDIndex = stationIDList.indexOf(stationID);
        int siteDifferent = stationIDIndex;
        Bus mBus = null;
        for (int i = 0; i < busList.size(); i++) {
            Bus busTemp = busList.get(i);
            String targetStationID = busTemp.getTargetStationID();
            int targetStationIDIndex = stationIDList.indexOf(targetStationID);
            int tempSiteDifferent = stationIDIndex - targetStationIDIndex;
            if (tempSiteDifferent >= 0){
                if (siteDifferent >= tempSiteDifferent){
                    siteDifferent = tempSiteDifferent;
                    mBus = busList.get(i);
                }
            }
        }
        return mBus == null ? -1 : siteDifferent+1;
    }

}
