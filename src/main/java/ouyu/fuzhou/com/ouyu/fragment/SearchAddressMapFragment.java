/*
 * Shows places on a Baidu map for the user to pick from, and passes the picked place on through
 * HistoryFragment.PoinfoInterface. updateMapData puts a marker on the map for each result, and
 * tapping a marker or a labelled map point opens a MapInfoWindow. Tapping that window turns it
 * into a PoiInfo and hands it to the registered callback. Each marker carries the place's name and
 * address in its extra bundle, and the window text comes from there. When a PoiSearch has been
 * set, a tapped map point is looked up with a nearby search instead of being shown directly, and
 * the results go to that search's own listener.
 */
package ouyu.fuzhou.com.ouyu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJFragment;

import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.utils.UMengAnalyticsEvent;
import ouyu.fuzhou.com.ouyu.view.MapInfoWindow;

public class SearchAddressMapFragment extends KJFragment implements BaiduMap.OnMapClickListener, BaiduMap.OnMarkerClickListener, MapInfoWindow.MapInfoWindowListener{
    @BindView(id = R.id.bmapView)
    private MapView mapView;
    private Context mContext;
    private BaiduMap baiduMap;
    /**
     * Optional; when null, a tapped map point is shown straight from the map's own name and
     * position.
     */
    private PoiSearch mPoiSearch;
    /**
     * May be null, in which case taps on an info window do nothing.
     */
    private HistoryFragment.PoinfoInterface poinfoInterface;

    public HistoryFragment.PoinfoInterface getPoinfoInterface() {
        return poinfoInterface;
    }

    public void setPoinfoInterface(HistoryFragment.PoinfoInterface poinfoInterface) {
        this.poinfoInterface = poinfoInterface;
    }

    public PoiSearch getmPoiSearch() {
        return mPoiSearch;
    }

    public void setmPoiSearch(PoiSearch mPoiSearch) {
        this.mPoiSearch = mPoiSearch;
    }

    @Override
    protected View inflaterView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        mContext = getActivity();
        return View.inflate(mContext, R.layout.search_address_map, null);
    }
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时必须调用mMapView.onDestroy()
        mapView.onDestroy();
    }
    @Override
    protected void initData() {
        super.initData();
    }
    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        mapView.showZoomControls(false);
        //关闭比例尺
        mapView.showScaleControl(false);
        //获取地图对象
        baiduMap = mapView.getMap();
        //地图状态
        LatLng centerLatlng = new LatLng(26.107767, 119.303046);
        // Start view before any results arrive; updateMapData later moves to the first result at
        // zoom 17.
        MapStatus mapStatus = new MapStatus.Builder().target(centerLatlng).zoom(16).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        baiduMap.setMapStatus(mapStatusUpdate);
        //地图事件
        baiduMap.setOnMarkerClickListener(this);
        baiduMap.setOnMapClickListener(this);
    }
    public void updateMapData(List<PoiInfo> poiInfoList){
        // Removes the previous result markers so only this set is shown.
        baiduMap.clear();
        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.mipmap.map_icon_common_point);
        //设置地图点
        for (int i=0; i<poiInfoList.size(); i++){
            PoiInfo info =  poiInfoList.get(i);
            // Entries without a location get no marker, but their index still counts, so if entry
            // 0 lacks a location no result is centred or opened.
            if (info.location != null){
                MarkerOptions option = new MarkerOptions()
                        .position(info.location)
                        .icon(bitmap);
                Bundle des = new Bundle();
                // onMarkerClick reads both keys back to fill the window.
                des.putString("name", info.name);
                des.putString("address", info.address);
                option.extraInfo(des);
                baiduMap.addOverlay(option);
                // Only the first result is centred at zoom 17 and gets an open window; with three
                // results, the markers for entries 1 and 2 stay closed until tapped.
                if (i == 0){
                    MapStatus mapStatus = new MapStatus.Builder().target(info.location).zoom(17).build();
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
                    baiduMap.setMapStatus(mapStatusUpdate);
                    MapInfoWindow  popInfoWindow = new MapInfoWindow(mContext);
                    popInfoWindow.setmName(info.name);
                    popInfoWindow.setmAddress(info.address);
                    popInfoWindow.setmLocation(info.location);
                    // The window listener is this fragment, so tapping the window reaches
                    // onMapInfoWindowClick.
                    popInfoWindow.setInfoWindowListener(this);
                    baiduMap.showInfoWindow(new InfoWindow(popInfoWindow, info.location, -57));
                }
            }
        }
    }
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returns true for any non-null marker, which marks the tap as handled; the old window is
        // hidden first so only one is open.
        boolean isClick = false;
        Log.e("test", "onMarkerClick");
        //清除所有的marker info window
        baiduMap.hideInfoWindow();
        if (marker !=null){
            isClick = true;
            MapInfoWindow  popInfoWindow = new MapInfoWindow(mContext);
            popInfoWindow.setmName(marker.getExtraInfo().getString("name"));
            popInfoWindow.setmAddress(marker.getExtraInfo().getString("address"));
            popInfoWindow.setmLocation(marker.getPosition());
            popInfoWindow.setInfoWindowListener(this);
            baiduMap.showInfoWindow(new InfoWindow(popInfoWindow, marker.getPosition(), -57));
            // Recentres on the marker without changing zoom.
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(marker.getPosition());
            baiduMap.setMapStatus(update);
        }
        return isClick;
    }
    @Override
    public void onMapClick(LatLng latLng) {

    }
    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        boolean isClick = false;
        if (mapPoi != null){
            // The analytics event is sent for every tapped map point, whether or not a search
            // follows.
            MobclickAgent.onEvent(mContext, UMengAnalyticsEvent.EVENT_NAVIGATION_PICK);
            isClick = true;
            if (mPoiSearch != null){
                // Radius 5 and page capacity 1 ask for at most one match with the same name near
                // the tapped point; nothing is shown on the map here.
                mPoiSearch.searchNearby(new PoiNearbySearchOption().location(mapPoi.getPosition()).radius(5).keyword(mapPoi.getName()).pageCapacity(1));
            } else{
                // Without a search, the window has a name and a position but no address.
                MapInfoWindow  popInfoWindow = new MapInfoWindow(mContext);
                popInfoWindow.setmName(mapPoi.getName());
                popInfoWindow.setmLocation(mapPoi.getPosition());
                popInfoWindow.setInfoWindowListener(this);
                baiduMap.showInfoWindow(new InfoWindow(popInfoWindow, mapPoi.getPosition(), -57));
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(mapPoi.getPosition());
                baiduMap.setMapStatus(update);
            }
        }
        return isClick;
    }

    @Override
    public void onMapInfoWindowClick(MapInfoWindow infoWindow) {
        if (infoWindow != null){
            Log.e("onMapInfoWindowClick", "name" + infoWindow.getmName());
        // Turns the window back into a PoiInfo so the callback gets the same type as a tapped
        // HistoryFragment row.
        PoiInfo poi = new PoiInfo();
        poi.name = infoWindow.getmName();
        poi.address = infoWindow.getmAddress();
        poi.location = infoWindow.getmLocation();
        if (poinfoInterface != null){
            poinfoInterface.getOnPoinfoClick(poi);
        }
        }
    }
}
