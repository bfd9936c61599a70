/*
 * Shows one Address as a marker on a Baidu map, with its description in a pop-up window. The
 * caller passes the address in through setAddress. initWidget then opens the map on a fixed start
 * point at zoom 16 and, if the address has a location, calls setMapPoint to place the marker, open
 * its window and recentre on it. Tapping the marker rebuilds that window from the name stored in
 * the marker's extra bundle. The MapView's resume, pause and destroy calls follow the fragment's
 * own lifecycle.
 */
package ouyu.fuzhou.com.ouyu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.baidu.mapapi.model.LatLng;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJFragment;

import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.model.Address;
import ouyu.fuzhou.com.ouyu.view.MapInfoWindow;

public class AddressFragment extends KJFragment implements BaiduMap.OnMarkerClickListener{
    @BindView(id = R.id.bmapView)
    private MapView mapView;
    private Context mContext;
    private BaiduMap baiduMap;
    /**
     * Must be set through setAddress before initWidget runs, because initWidget reads its location
     * without checking the address itself for null.
     */
    private Address address;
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
        baiduMap.setOnMarkerClickListener(this);
        //地图状态
        LatLng centerLatlng = new LatLng(26.107767, 119.303046);
        MapStatus mapStatus = new MapStatus.Builder().target(centerLatlng).zoom(16).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        baiduMap.setMapStatus(mapStatusUpdate);
        //设置单个位置点
        if (address.getLocation() != null){
            setMapPoint();
        }
    }
    public void clearMap(){
        // Removes every overlay added to the map, including the marker placed by setMapPoint.
        baiduMap.clear();
    }
    public void setMapPoint(){
        // Latitude and longitude arrive as strings and are parsed here, so a non-numeric value
        // throws NumberFormatException and no marker is added.
        LatLng centerLatlng = new LatLng(Double.parseDouble(address.getLocation().getLat()), Double.parseDouble(address.getLocation().getLng()));
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.mipmap.map_icon_common_point);
        MarkerOptions option = new MarkerOptions()
                .position(centerLatlng)
                .icon(bitmap);
        // The description is stored under "name" because onMarkerClick reads the window text back
        // from this bundle, not from the address.
        Bundle des = new Bundle();
        des.putString("name", address.getDescription());
        option.extraInfo(des);
        baiduMap.addOverlay(option);
        MapInfoWindow  popInfoWindow = new MapInfoWindow(mContext);
        popInfoWindow.setmName(address.getDescription());
        popInfoWindow.setmLocation(centerLatlng);
        baiduMap.showInfoWindow(new InfoWindow(popInfoWindow, centerLatlng, -57));
        //设置中心点
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(centerLatlng);
        // Only the centre changes, so the zoom of 16 set in initWidget stays.
        baiduMap.setMapStatus(update);
    }
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returns true only for a non-null marker, which tells the map the tap was handled here;
        // the old window is hidden first so only one is open.
        boolean isClick = false;
        //清除所有的marker info window
        baiduMap.hideInfoWindow();
        if (marker != null){
            isClick = true;
            MapInfoWindow  popInfoWindow = new MapInfoWindow(mContext);
            // Reads the name that setMapPoint stored in the marker's bundle.
            popInfoWindow.setmName(marker.getExtraInfo().getString("name"));
            popInfoWindow.setmLocation(marker.getPosition());
            baiduMap.showInfoWindow(new InfoWindow(popInfoWindow, marker.getPosition(), -57));
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(marker.getPosition());
            baiduMap.setMapStatus(update);
        }
        return isClick;
    }
    public void setAddress(Address address) {
        this.address = address;
    }
}
