/*
 * Shows one bus line on a map: its stops as markers, its path as a polyline, a list of stops with
 * the buses heading to each, and live bus positions fetched over HTTP. initData reads the line
 * from the launching Intent and draws once through drawLinePathInfo. A Timer then posts message 1
 * to the main-thread handler every 9 seconds, which redraws. drawLinePathInfo clears the map,
 * redraws the current direction and ends by calling getLineCurrentLocation, whose callback adds
 * bus markers and fills the stop list. Taps on the header switch direction, and taps on the star
 * add or remove the line from the saved list through CollectManager.
 */
package ouyu.fuzhou.com.ouyu.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.BusLineOverlay;
import com.baidu.mapapi.search.busline.BusLineResult;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;

import ouyu.fuzhou.com.ouyu.OuyuApplication;
import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.adapter.StationAdapter;
import ouyu.fuzhou.com.ouyu.config.ConfigPreferences;
import ouyu.fuzhou.com.ouyu.model.Bus;
import ouyu.fuzhou.com.ouyu.model.Collect;
import ouyu.fuzhou.com.ouyu.model.CollectData;
import ouyu.fuzhou.com.ouyu.model.Direction;
import ouyu.fuzhou.com.ouyu.model.DirectionInfo;
import ouyu.fuzhou.com.ouyu.model.Line;
import ouyu.fuzhou.com.ouyu.model.LineCurrentResult;
import ouyu.fuzhou.com.ouyu.model.LineStation;
import ouyu.fuzhou.com.ouyu.model.Path;
import ouyu.fuzhou.com.ouyu.model.Station;
import ouyu.fuzhou.com.ouyu.utils.BusInfoUtils;
import ouyu.fuzhou.com.ouyu.utils.CollectManager;
import ouyu.fuzhou.com.ouyu.utils.MediaPlayerManager;

/**
 * 线路详情界面
 */
public class LineDetailInfoActivity extends OYBaseActivity implements AdapterView.OnItemClickListener,
        BaiduMap.OnMarkerClickListener, CollectManager.CollectRequestListener {
    @BindView(id = R.id.bmapView)
    private MapView mapView;
    @BindView(click = true, id = R.id.imgBack)
    private View imgBack;
    /**
     * Set in setRootView; the helper lookups, preferences and singletons in this class all take
     * this context.
     */
    private Context mContext;
    private Line line;
    private BaiduMap baiduMap;
    /**
     * startStation and endStation are the first and last stops of the current direction, used only
     * for the header text; currentStation is never assigned here.
     */
    private Station startStation, endStation, currentStation;
    /**
     * Direction IDs of this line, split on ";" in initData; the direction toggle only switches
     * between the first two entries.
     */
    private String[] directionIDListArray;
    private BusLineResult busLineResult;
    private BusLineOverlay busLineOverlay;
    @BindView(id = R.id.txtLineName)
    private TextView txtLineName;
    @BindView(id = R.id.txtLineTime)
    private TextView txtLineTime;
    @BindView(id = R.id.txtLineSiteName)
    private TextView txtLineSiteName;
    @BindView(click = true, id = R.id.imgCollection)
    private ImageView imgCollection;
    @BindView(id = R.id.listLinePathInfo)
    private ListView listLinePathInfo;
    private DirectionInfo directionInfo;
    /**
     * Stops of the direction drawn last, in route order; getLineCurrentLocation reads it to build
     * lineStationList, so it must be filled before that request returns.
     */
    private List<Station> stationList;
    /**
     * One entry per stop with the buses whose target is that stop; the adapter and onItemClick
     * index into it by list position.
     */
    private List<LineStation> lineStationList;
    private KJHttp kjh;
    private Gson gson;
    @BindView(click = true, id = R.id.layoutLineInfo)
    private View layoutLineInfo;
    private StationAdapter stationAdapter;
    private Path path;
    private List<String> stepPoints;
    private List<LatLng> points;
    private TextView popupText = null; //泡泡view
    @BindView(click = true, id = R.id.imgExpandLineInfo)
    private ImageView imgExpandLineInfo;
    @BindView(click = true, id = R.id.imgCollapseLineInfo)
    private ImageView imgCollapseLineInfo;
    /**
     * Stop ID passed in the "current_station" extra; an empty string means none was given and
     * turns off centering on it and the arrival sound.
     */
    private String currentStationID = "";
    /**
     * Makes the first successful draw show the popup and move the camera; later timed redraws
     * leave the view where the user put it.
     */
    private boolean firstTimeLoad = true;
    private Timer timer = new Timer();
    /**
     * Runs on the Timer's own thread, so it only posts a message and leaves the map work to the
     * handler.
     */
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);   // 向主线程发送消息
        }
    };
    /**
     * This Handler is built on the activity's main thread, so drawLinePathInfo runs on the UI
     * thread here even when the Timer fires it.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    drawLinePathInfo();  //刷新“公交车线路及当前定位信息”
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.line_detail_layout);
        mContext = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Cancelling the timer stops further refresh messages once the map view is destroyed, and a
        // refresh already queued is dropped. It is set to null so this block runs only once.
        if (timer != null) {
            timer.cancel();
            timer = null;
            handler.removeMessages(1);
        }
    }

    /**
     * Order matters: the collections and line must be ready before drawLinePathInfo, and the timer
     * is scheduled last so the first timed refresh comes 9 seconds after this first draw.
     */
    @Override
    public void initData() {
        super.initData();
        gson = new Gson();
        kjh = new KJHttp();
        stationList = new ArrayList<>();
        lineStationList = new ArrayList<>();
        // Registers this activity for the results of add and delete requests, handled in
        // addCollectData and deleteCollectData below.
        CollectManager.getInstance(mContext).setCollectRequestListener(this);
        // The "line" extra is required; without it the calls on line below fail.
        line = (Line) getIntent().getSerializableExtra("line");
        if (getIntent().getSerializableExtra("current_station") != null) {
            currentStationID = getIntent().getSerializableExtra("current_station").toString();
        }
        // The stored record for this line supplies the direction list; if it is missing,
        // directionIDList stays "" and splitting it yields one empty entry, so the direction
        // toggle never switches.
        Line mLine = BusInfoUtils.getLineInfoByLineID(mContext, line.getLineID());
        String directionIDList = "";
        if (mLine != null) {
            directionIDList = mLine.getDirectionIDList();
        }
        directionIDListArray = directionIDList.split(";");
        // The star only shows the saved state when a phone number is stored; with none it stays
        // unselected and a tap goes to login instead.
        if (!ConfigPreferences.getInstance(mContext).getKeyPhone().trim().equals("")) {
            imgCollection.setSelected(ConfigPreferences.getInstance(mContext).checkLineInCollect(Integer.parseInt(line.getLineID())));
        }
        // Hides any ZoomControls children of the map view instead of removing them.
        int count = mapView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mapView.getChildAt(i);
            // 隐藏地图上默认的缩放按钮.
            if (child instanceof ZoomControls) {
                child.setVisibility(View.INVISIBLE); // 隐藏控件
            }
        }
        mapView.removeViewAt(1); // 隐藏版本信息
        baiduMap = mapView.getMap();
        // Initial camera at zoom 16 on a fixed point; the first draw below moves it to the line's
        // first or current stop when one is found.
        LatLng centerLatlng = new LatLng(26.107767, 119.303046);
        MapStatus mapStatus = new MapStatus.Builder().target(centerLatlng).zoom(16).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        baiduMap.setMapStatus(mapStatusUpdate);
        // First draw now, then every 9000 ms after a 9000 ms delay through task and handler.
        drawLinePathInfo();
        // 定时刷新：每9秒刷新一次
        timer.schedule(task, 1000 * 9, 1000 * 9);  // 延时9000ms后执行，9000ms执行一次
    }

    @Override
    public void initWidget() {
        super.initWidget();
        txtLineName.setText(line.getMark());
        listLinePathInfo.setOnItemClickListener(this);
    }

    /**
     * Back, star, header, expand and collapse are the views bound with click = true, so each has a
     * case here.
     */
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.imgCollection: //增加收藏
                // Not logged in: open LoginActivity and leave the star unchanged.
                if (ConfigPreferences.getInstance(mContext).getKeyPhone().trim().equals("")) {
                    Intent intentLogin = new Intent();
                    intentLogin.setClass(mContext, LoginActivity.class);
                    startActivity(intentLogin);
                } else {
                    // The star flips at once, before the server answers; a failed answer only
                    // shows a toast in the callbacks and does not flip it back. The 2 is the
                    // collect type sent for a whole line, with no stop ID.
                    if (imgCollection.isSelected()) {
                        CollectManager.getInstance(mContext).deleteCollectData(line.getLineID(), null, 2);
                        imgCollection.setSelected(false);
                    } else {
                        CollectManager.getInstance(mContext).addCollectData(line.getLineID(), null, 2);
                        imgCollection.setSelected(true);
                    }
                }
                break;
            case R.id.layoutLineInfo: //更改线路方向：去程、返程
                // With IDs ["11","12"], default "11" becomes "12"; any other default, including
                // "12", becomes "11". A line with one direction keeps its default, but the view is
                // still redrawn.
                if (directionIDListArray.length > 1) {
                    if (directionIDListArray[0].equals(line.getDefaultDirectionID())) {
                        line.setDefaultDirectionID(directionIDListArray[1]);
                    } else {
                        line.setDefaultDirectionID(directionIDListArray[0]);
                    }
                }
                drawLinePathInfo();
                break;
            case R.id.imgExpandLineInfo: //展开线路:站点
                listLinePathInfo.setVisibility(View.VISIBLE);
                imgCollapseLineInfo.setVisibility(View.VISIBLE);
                imgExpandLineInfo.setVisibility(View.GONE);
                break;
            case R.id.imgCollapseLineInfo: //收起线路：站点
                listLinePathInfo.setVisibility(View.GONE);
                imgCollapseLineInfo.setVisibility(View.GONE);
                imgExpandLineInfo.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 绘制公交车线路及当前定位信息
     */
    private void drawLinePathInfo() {
        // clear() removes every overlay, so each redraw, including the timed one, starts from an
        // empty map and adds stops, path and buses again instead of piling up markers.
        baiduMap.clear();
        directionInfo = BusInfoUtils.getDiretionInfoByDirectionID(mContext, line.getDefaultDirectionID());
        // Empty by default, so with no direction info no stop markers are drawn and stationList
        // ends up empty.
        String[] stationIDList = new String[0];
        if (directionInfo != null) {
            // Stop IDs are ";"-separated in route order; for "a;b;c", startStation is a and
            // endStation is c, and a single ID makes that stop both ends.
            stationIDList = directionInfo.getStationIDList().split(";");
            startStation = BusInfoUtils.getStationNameByStationId(mContext, stationIDList[0]);
            endStation = BusInfoUtils.getStationNameByStationId(mContext, stationIDList[stationIDList.length - 1]);
        }
        if (directionInfo != null) {
            txtLineSiteName.setText(String.format(mContext.getString(R.string.line_site_name), startStation.getSiteName(), endStation.getSiteName()));
            txtLineTime.setText(String.format(mContext.getString(R.string.line_desc_info), directionInfo.getBeginTime(), directionInfo.getEndTime(), directionInfo.getPrice()));
        } else {
            txtLineSiteName.setText("数据异常");
            txtLineTime.setText("数据异常");
        }
        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.map_icon_station);
        /**
         * 绘制线路轨迹
         */
        points = new ArrayList<>();
        // Path steps are "lng,lat" strings, so the indexes are swapped: "1.5,2.5" becomes
        // LatLng(2.5, 1.5). points is rebuilt on each draw.
        path = BusInfoUtils.getBusLinePathInfoByDirectionID(mContext, line.getDefaultDirectionID());
        if (path != null) {
            stepPoints = path.getStepPoints();
            for (int i = 0; i < stepPoints.size(); i++) {
                String point = stepPoints.get(i);
                String[] pointArray = point.split(",");
                LatLng latLng = new LatLng(Double.parseDouble(pointArray[1]), Double.parseDouble(pointArray[0]));
                points.add(latLng);
            }
        }
        // The popup and camera target default to the first stop; the loop below replaces them with
        // the stop matching currentStationID when there is one.
        LatLng centerLatlng = null;
        String currentStationName = null;
        // Cleared before refilling so the list matches the direction just drawn after a toggle.
        stationList.clear();
        for (int i = 0; i < stationIDList.length; i++) {
            // Each stop ID is looked up one by one, and the resulting station must not be null,
            // since its coordinates are read next.
            Station station = BusInfoUtils.getStationNameByStationId(mContext, stationIDList[i]);
            stationList.add(station);
            LatLng latLng = new LatLng(station.getLat(), station.getLng());
            MarkerOptions option = new MarkerOptions().position(latLng).icon(bitmap);
            Bundle des = new Bundle();
            des.putString("des", station.getSiteName());
            // "makerType" tells onMarkerClick that this marker is a stop, and "des" holds the name
            // its popup shows.
            des.putString("makerType", "station");
            option.extraInfo(des);
            if (i == 0) {
                centerLatlng = new LatLng(station.getLat(), station.getLng());
                currentStationName = station.getSiteName();
            }
            baiduMap.addOverlay(option);
            if (!currentStationID.equals("")) {
                if (stationIDList[i].equals(currentStationID)) {
                    centerLatlng = new LatLng(station.getLat(), station.getLng());
                    currentStationName = station.getSiteName();
                }
            }
        }
        // The path polyline is drawn on top of the station markers in the current direction's
        // color and width. The map takes no line of fewer than two points, so a direction with no
        // stored path shows its stations alone.
        if (points.size() > 1) {
            OverlayOptions overlayOptions = new PolylineOptions().width(10).color(Color.parseColor("#F7A90B")).points(points);
            baiduMap.addOverlay(overlayOptions);
        }
        // Set again on every draw; it is the same listener each time.
        baiduMap.setOnMarkerClickListener(this);
        if (centerLatlng != null) {
            // The popup object and camera move are made only on the first draw that finds a stop;
            // after that, onItemClick and onMarkerClick are what move the view.
            if (firstTimeLoad) {
                firstTimeLoad = false;
                popupText = new TextView(this);
                popupText.setBackgroundResource(R.mipmap.popup);
                popupText.setTextColor(Color.BLACK);
                popupText.setGravity(Gravity.CENTER);
                popupText.setText(currentStationName);
                baiduMap.showInfoWindow(new InfoWindow(popupText, centerLatlng, -10));
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(centerLatlng).zoom(16).build());
                baiduMap.setMapStatus(mapStatusUpdate);
            }
        }
        // Live positions are asked for after the stops are in stationList, because the callback
        // groups buses by those stops.
        getLineCurrentLocation();
    }

    /**
     * 获取公交车即时位置
     */
    private void getLineCurrentLocation() {
        // Only the line ID is sent; the reply covers every direction and is filtered by the
        // current default direction below.
        HttpParams params = new HttpParams();
        params.put("lid", line.getLineID());
        kjh.post("http://transit.example/line.php", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                // The reply is JSON mapped to LineCurrentResult; any parse or lookup error is
                // caught below and only printed, so the map keeps its stops and path without
                // buses.
                if (t != null) {
                    try {
                        LineCurrentResult lineCurrentResult = gson.fromJson(t, LineCurrentResult.class);
                        if (lineCurrentResult != null) {
                            // Stays empty if no direction in the reply matches, so every stop then
                            // gets an empty bus list.
                            List<Bus> busList = new ArrayList<>();
                            List<Direction> directionList = lineCurrentResult.getDirectionList();
                            for (int i = 0; i < directionList.size(); i++) {
                                Direction direction = directionList.get(i);
                                // If several entries share the current direction ID, markers are
                                // drawn for each, but busList keeps the last one's buses.
                                if (direction.getDirectionID().equals(line.getDefaultDirectionID())) {
                                    busList = direction.getBusList(); //获取当前方位公车的信息
                                    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.map_icon_bus);
                                    //在地图上展示当前位置公交车
                                    for (int j = 0; j < busList.size(); j++) {
                                        Bus bus = busList.get(j);
                                        // Bus positions come as lat and lng strings and are parsed
                                        // to doubles in that order, unlike the swapped path steps.
                                        LatLng latLng = new LatLng(Double.parseDouble(bus.getCurPos().getLat()), Double.parseDouble(bus.getCurPos().getLng()));
                                        MarkerOptions option = new MarkerOptions().position(latLng).icon(bitmap);
                                        Bundle makerType = new Bundle();
                                        // Marked "busPosition" so onMarkerClick shows no popup for
                                        // buses.
                                        makerType.putString("makerType", "busPosition");
                                        option.extraInfo(makerType);
                                        baiduMap.addOverlay(option);
                                    }
                                }
                            }
                            // Rebuilt from scratch on each reply, one entry per stop in
                            // stationList order, so list positions match the stop markers.
                            lineStationList.clear();
                            for (int i = 0; i < stationList.size(); i++) {
                                LineStation lineStation = new LineStation();
                                lineStation.setStation(stationList.get(i));
                                List<Bus> tempBusList = new ArrayList<>();
                                // A bus belongs to the stop whose station ID equals its target
                                // station ID; a bus whose target is not on this direction appears
                                // on the map but in no list row.
                                for (int j = 0; j < busList.size(); j++) {
                                    if (busList.get(j).getTargetStationID().equals(stationList.get(i).getStationID())) {
                                        tempBusList.add(busList.get(j));
                                    }
                                }
                                // Only when a current stop was given: each stop's site is looked
                                // up, and the row counts as the current stop when any station of
                                // that site is currentStationID, so both directions' stations of
                                // one site match.
                                if (!currentStationID.equals("")) {
                                    Station station = lineStation.getStation();
                                    String siteID = station.getSiteID();
                                    List<String> stationIDList = BusInfoUtils.getSiteInfoBySiteID(mContext, siteID).getStationIDList();
                                    if (stationIDList.contains(currentStationID)) {
                                        //如果公交车还没出发回站，则不播放音乐
                                        lineStation.setStationStatus(true);
                                        // State "1" counts as travelling and "2" as arrived; any
                                        // other state counts as neither. Buses "1" and "3" give
                                        // travelNum 1, which starts the sound; none in state 1 or
                                        // 2 leaves it silent.
                                        int arriveNum = 0, travelNum = 0;
                                        for (int z = 0; z < tempBusList.size(); z++) {
                                            Bus bus = tempBusList.get(z);
                                            if (bus.getState().equals("1")) {
                                                travelNum++;
                                            } else if (bus.getState().equals("2")) {
                                                arriveNum++;
                                            }
                                        }
                                        if (arriveNum == 0 && travelNum == 0) {

                                        } else {
                                            MediaPlayerManager.getInstance(mContext).start();
                                        }
                                    }
                                }
                                // Set even when empty, so the adapter can tell a stop with no
                                // buses from one with some.
                                lineStation.setBusList(tempBusList);
                                lineStationList.add(lineStation);
                            }
                            // The adapter is created on the first reply and refreshed with the new
                            // list on later ones, keeping the list's scroll position.
                            if (listLinePathInfo.getAdapter() == null) {
                                stationAdapter = new StationAdapter(listLinePathInfo, lineStationList, mContext);
                                listLinePathInfo.setAdapter(stationAdapter);
                            } else {
                                stationAdapter = (StationAdapter) listLinePathInfo.getAdapter();
                                stationAdapter.refresh(lineStationList);
                            }
                            View view = listLinePathInfo.getChildAt(0);
                            int itemHeight = view.getHeight();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * A tap on a stop row shows that stop's name in a popup and pans the map to it without
     * changing zoom.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        view.setSelected(true);
        // The position indexes lineStationList directly, which is filled in the same order as the
        // adapter's rows.
        LineStation lineStation = lineStationList.get(position);
        LatLng latLng = new LatLng(lineStation.getStation().getLat(), lineStation.getStation().getLng());
        // The old popup is hidden before a new one is made, because this and onMarkerClick both
        // replace popupText.
        baiduMap.hideInfoWindow();
        popupText = new TextView(this);
        popupText.setBackgroundResource(R.mipmap.popup);
        popupText.setTextColor(Color.BLACK);
        popupText.setGravity(Gravity.CENTER);
        popupText.setText(lineStation.getStation().getSiteName());
        baiduMap.showInfoWindow(new InfoWindow(popupText, latLng, -10));
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(latLng);
        baiduMap.setMapStatus(update);
    }

    /**
     * Any marker tap returns true, so the map does no default handling; stop markers get a popup
     * and a pan, bus markers only close the open popup.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        boolean result = false;
        baiduMap.hideInfoWindow();
        if (marker != null) {
            result = true;
            popupText = new TextView(this);
            popupText.setBackgroundResource(R.mipmap.popup);
            popupText.setTextColor(Color.BLACK);
            popupText.setGravity(Gravity.CENTER);
            // Every marker added here carries "makerType", so this read depends on markers coming
            // from drawLinePathInfo or getLineCurrentLocation.
            String makerType = marker.getExtraInfo().getString("makerType");
            if (!makerType.equals("busPosition")) {
                popupText.setText(marker.getExtraInfo().getString("des"));
                baiduMap.showInfoWindow(new InfoWindow(popupText, marker.getPosition(), -10));
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(marker.getPosition());
                baiduMap.setMapStatus(update);
            }
        }
        return result;
    }

    /**
     * Result 0 means the server saved the line, and a Collect built from the reply is added to the
     * application's shared list.
     */
    @Override
    public void addCollectData(CollectData collectData) {
        int result = collectData.getResult();
        if (result == 0) { //成功
            Collect collect = new Collect();
            collect.setIndex_id(collectData.getIndex_id());
            collect.setLineid(collectData.getLineid());
            collect.setStopid(collectData.getStopid());
            collect.setType(collectData.getType());
            ((OuyuApplication) mContext.getApplicationContext()).collectList.add(collect);
        } else {
            Toast.makeText(mContext, "收藏失败", Toast.LENGTH_SHORT).show();
        }
        // The shared list is written to preferences after success or failure, so the stored copy
        // always matches the in-memory list.
        ConfigPreferences.getInstance(mContext).setCollectDataList(((OuyuApplication) mContext.getApplicationContext()).collectList);
    }

    /**
     * Result 0 means the server removed the line; a Collect with the same fields is built so the
     * shared list can drop its matching entry.
     */
    @Override
    public void deleteCollectData(CollectData collectData) {
        int result = collectData.getResult();
        if (result == 0) { //成功
            Collect collect = new Collect();
            collect.setIndex_id(collectData.getIndex_id());
            collect.setLineid(collectData.getLineid());
            collect.setStopid(collectData.getStopid());
            collect.setType(collectData.getType());
            ((OuyuApplication) mContext.getApplicationContext()).collectList.remove(collect);
        } else {
            Toast.makeText(mContext, "删除收藏失败", Toast.LENGTH_SHORT).show();
        }
        // Stored again after either outcome, as in addCollectData, so preferences reflect the list
        // after the removal attempt.
        ConfigPreferences.getInstance(mContext).setCollectDataList(((OuyuApplication) mContext.getApplicationContext()).collectList);
    }
}
