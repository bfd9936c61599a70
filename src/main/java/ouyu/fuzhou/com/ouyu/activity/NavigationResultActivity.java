/*
 * Shows the transit plans carried by the "navigation" intent extra as swipeable pages, and draws
 * the selected plan's route on a Baidu map. initData builds one page per plan up front, with
 * badges, bus line names, station count, walk distance and minutes remaining, and fills the
 * ViewPager adapter from that list. Swiping calls drawPathInfoToMap for the new page, and tapping
 * a marker opens a text bubble from that marker's "des" extra. The page button acts on searchType:
 * 0 posts the plan to the server, 1 opens EditTripActivity with a new Trip, and 2 rewrites the
 * Trip passed as "editTrip". The page click listeners share the inDetail flag and the viewPager's
 * swipe switch, and the four marker icons are reused across redraws and released in onDestroy.
 */
package ouyu.fuzhou.com.ouyu.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;

import ouyu.fuzhou.com.ouyu.OuyuApplication;
import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.adapter.RouteAdpater;
import ouyu.fuzhou.com.ouyu.config.ConfigPreferences;
import ouyu.fuzhou.com.ouyu.model.Location;
import ouyu.fuzhou.com.ouyu.model.Navigation;
import ouyu.fuzhou.com.ouyu.model.Plan;
import ouyu.fuzhou.com.ouyu.model.Point;
import ouyu.fuzhou.com.ouyu.model.RequestResult;
import ouyu.fuzhou.com.ouyu.model.Route;
import ouyu.fuzhou.com.ouyu.model.Trip;
import ouyu.fuzhou.com.ouyu.net.UrlConstant;
import ouyu.fuzhou.com.ouyu.utils.ActivityResultHelper;
import ouyu.fuzhou.com.ouyu.utils.BusInfoUtils;
import ouyu.fuzhou.com.ouyu.utils.ScreenUtil;
import ouyu.fuzhou.com.ouyu.utils.SystemUtil;
import ouyu.fuzhou.com.ouyu.view.WrapContentHeightViewPager;

/**
 * 导航方案结果页
 */
public class NavigationResultActivity extends OYBaseActivity implements View.OnClickListener, BaiduMap.OnMarkerClickListener {
    private final String TAG = NavigationResultActivity.class.getName();
    @BindView(id = R.id.bmapView, click = false)
    private MapView mapView;
    @BindView(id = R.id.viewPager, click = false)
    private WrapContentHeightViewPager viewPager; // 自适应高度的ViewPager
    private LayoutInflater layoutInflater;
    private List<View> viewList; // ViewPager的View集合
    private BaiduMap baiduMap;
    /**
     * Read once from the intent, it supplies planList and the origin and destination used for map
     * markers, the navigation request and trip building.
     */
    private Navigation navigation;
    private List<Plan> planList;
    private Context mContext;
    private Gson gson;
    @BindView(id = R.id.imgBack, click = true)
    private View imgBack;
    private KJHttp kjh;
    /**
     * Only read when searchType is 2, and editTrip() modifies this same object before passing it
     * on.
     */
    private Trip editTrip;
    @BindView(id = R.id.layoutBg, click = true)
    private View layoutBg;
    private TextView popupText = null;
    /**
     * One flag is shared by every page, so opening detail on one page and tapping another page's
     * content toggles from the shared state.
     */
    private boolean inDetail = false; // 标志是否在详情中，若为详情，则不能左右滑动
    /**
     * Selects the page button's action: 0 starts navigation, 1 arranges a new trip, 2 edits
     * editTrip; any other value makes the button do nothing.
     */
    private int searchType = 0;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_navigation_result);
        // initData later uses mContext for the inflater, string formats and BusInfoUtils, so it
        // relies on this assignment having run first.
        mContext = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Baidu MapView must receive the activity lifecycle calls, so each override forwards
        // to it after the superclass call.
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
        // The icon descriptors are reused by every redraw and are released only here, once the map
        // is destroyed.
        iconBus.recycle();
        iconStart.recycle();
        iconEnd.recycle();
        iconWalk.recycle();
    }

    @Override
    public void initData() {
        super.initData();
        gson = new Gson();
        kjh = new KJHttp();
        // The Navigation extra is dereferenced below without a null check, so the launching intent
        // must carry it.
        navigation = (Navigation) getIntent().getSerializableExtra("navigation");
        searchType = getIntent().getIntExtra("searchType", 0);
        editTrip = (Trip) getIntent().getSerializableExtra("editTrip");
        layoutInflater = LayoutInflater.from(mContext);
        // 隐藏放大缩小按钮
        int count = mapView.getChildCount();
        // Zoom controls are set to INVISIBLE rather than removed, so they keep their place in the
        // map's layout.
        for (int i = 0; i < count; i++) {
            View child = mapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                child.setVisibility(View.INVISIBLE);
            }
        }
        // Removes the map's child at index 1, whatever its type, so the map needs at least two
        // children at this point.
        mapView.removeViewAt(1);
        baiduMap = mapView.getMap();
        viewList = new ArrayList<View>();
        planList = navigation.getPlanList();
        if (planList != null && planList.size() > 0) {
            // The camera centres on the first route segment's begin point of the first plan,
            // parsing its latitude and longitude strings at zoom 16; a non-numeric string would
            // throw NumberFormatException.
            Location centerLoc = planList.get(0).getRoute().get(0).getBeginPoint().getLocation();
            LatLng centerLatlng = new LatLng(Double.parseDouble(centerLoc.getLat()), Double.parseDouble(centerLoc.getLng())); // 设置地图中心点
            // 地图初始化
            MapStatus mapStatus = new MapStatus.Builder().target(centerLatlng).zoom(16).build();
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
            baiduMap.setMapStatus(mapStatusUpdate);
        }
        if (planList != null && planList.size() > 0) {
            // The first plan is drawn here because ViewPager does not call onPageSelected for the
            // page shown initially.
            drawPathInfoToMap(planList.get(0));
            for (int i = 0; i < planList.size(); i++) {
                // Pages are inflated without a parent, because the pager adapter attaches them to
                // the container later.
                View item = layoutInflater.inflate(R.layout.plan_item_layout, null);
                final Plan plan = planList.get(i);
                final View layoutDetail = item.findViewById(R.id.layoutDetail);
                // 判断是否为详情，若为详情，不能左右滑动
                View layoutPlanContent = item.findViewById(R.id.layoutPlanContent);
                // Each tap flips the shared inDetail flag: it shows this page's detail list and
                // locks swiping, or hides it and unlocks swiping.
                layoutPlanContent.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (!inDetail) {
                            inDetail = true;
                            layoutDetail.setVisibility(View.VISIBLE);
                            viewPager.setScrollble(false);  // 禁止左右滑动
                        } else {
                            inDetail = false;
                            layoutDetail.setVisibility(View.GONE);
                            viewPager.setScrollble(true);  // 激活左右滑动
                        }
                    }
                });
                ListView listViewPlan = (ListView) item.findViewById(R.id.listViewPlan);
                // The route list adapter receives the plan's route segments, the same list used
                // for the summary counts below.
                RouteAdpater routeAdpater = new RouteAdpater(listViewPlan, plan.getRoute(), mContext);
                listViewPlan.setAdapter(routeAdpater);
                TextView txtPlanNum = (TextView) item.findViewById(R.id.txtPlanNum);
                TextView txtThrough = (TextView) item.findViewById(R.id.txtThrough);
                TextView txtFastest = (TextView) item.findViewById(R.id.txtFastest);
                TextView txtWalk = (TextView) item.findViewById(R.id.txtWalk);
                TextView txtLineName = (TextView) item.findViewById(R.id.txtLineName);
                TextView txtArriveTime = (TextView) item.findViewById(R.id.txtArriveTime);
                TextView txtStationNum = (TextView) item.findViewById(R.id.txtStationNum);
                TextView txtWalkDistance = (TextView) item.findViewById(R.id.txtWalkDistance);
                // The plan number is one-based, so the second of three plans is formatted with 2
                // and 3.
                txtPlanNum.setText(String.format(mContext.getString(R.string.plan_num_info), i +1, planList.size()));
                List<Route> routeList = plan.getRoute();
                // A plan with three or fewer segments gets the direct badge; for example walk,
                // bus, walk is three segments.
                if (routeList.size() <= 3) { // 直达
                    txtThrough.setVisibility(View.VISIBLE);
                }
                // getLessWalk and getLessTime scan the whole plan list on each loop pass, and both
                // break ties toward the lower index, so at most one page gets each badge.
                if (i == getLessWalk()) { // 少走路
                    txtWalk.setVisibility(View.VISIBLE);
                }
                if (i == getLessTime()) { // 最快方案
                    txtFastest.setVisibility(View.VISIBLE);
                }
                String lineName = null;
                int stationCount = 0;
                int distance = 0;
                // Bus segments (type 2) add their line name, joined with "/", and their station
                // count, and every other segment adds its distance to the walk total. For example,
                // walk 200, bus A with 5 stations, walk 100 and bus B with 3 stations give "A/B",
                // 8 stations and 300.
                for (int j = 0; j < routeList.size(); j++) {
                    Route route = routeList.get(j);
                    if (route.getRouteType() == 2) { // 公交
                        if (lineName == null) {
                            lineName = BusInfoUtils.getDiretionInfoByDirectionID(mContext, route.getDirectionData().getDirectionID() + "").getLineName();
                        } else {
                            lineName = lineName + "/" + BusInfoUtils.getDiretionInfoByDirectionID(mContext, route.getDirectionData().getDirectionID() + "").getLineName();
                        }
                        stationCount += route.getStationCount();
                    } else {
                        distance += route.getDistance();
                    }
                }
                // If the plan has no bus segment, lineName stays null and is passed to setText
                // unchanged.
                txtLineName.setText(lineName);
                long arriveMillis = new DateTime(plan.getArriveTime()).getMillis();
                long remainingMillis = arriveMillis - System.currentTimeMillis();
                // The remaining time is shown in whole minutes, hours included: 90 minutes left is
                // 5,400,000 ms, / 60,000 = 90, so "90" is shown. A plan whose arrive time has passed
                // shows 0.
                txtArriveTime.setText(String.format(mContext.getString(R.string.minute_num_info), Math.max(0, remainingMillis) / (1000 * 60)));
                txtStationNum.setText(String.format(mContext.getString(R.string.station_num_info), stationCount));
                txtWalkDistance.setText(String.format(mContext.getString(R.string.walk_num_info), distance));

                final TextView txtNavigation = (TextView) item.findViewById(R.id.txtNavigation);
                // The plan is stored as the view's tag, and the click listener reads it back from
                // the clicked view instead of the loop variable.
                txtNavigation.setTag(plan);
                // Any nonzero searchType replaces the button label with the trip-arranging text;
                // type 2 shows that same label.
                if(searchType != 0) {
                    txtNavigation.setText("安排行程");
                }
                txtNavigation.setOnClickListener(new View.OnClickListener() {  // 开始导航
                    @Override
                    public void onClick(View view) {
                        Plan mPlan = (Plan) view.getTag();
                        switch (searchType) {
                            case 0 :  // 基本导航
                                startNavigation(mPlan);
                                break;
                            case 1 :  // 安排行程
                                Log.i("--------->", "安排行程");
                                setTrip(mPlan);
                                break;
                            case 2 : // 修改行程个方案
                                Log.i("--------->", "修改行程");
                                editTrip(mPlan);
                                break;
                        }
                    }
                });
                viewList.add(item);
            }
        }
        // The pages are built in advance in viewList, and the adapter only attaches and detaches
        // those same views, never creating new ones.
        android.support.v4.view.PagerAdapter pagerAdapter = new android.support.v4.view.PagerAdapter() {
            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The view leaves the container but stays in viewList, so instantiateItem can
                // attach it again when the page comes back.
                container.removeView(viewList.get(position));
                notifyDataSetChanged();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A view that still has a parent must be detached before addView, or Android
                // throws IllegalStateException; this clears every child of that parent.
                ViewGroup parent = (ViewGroup) viewList.get(position).getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                container.addView(viewList.get(position));
                viewPager.invalidate();
                return viewList.get(position);
            }

            @Override
            public int getItemPosition(Object object) {
                // The default result is POSITION_UNCHANGED, so notifyDataSetChanged in destroyItem
                // never moves or drops existing pages.
                return super.getItemPosition(object);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // Every page selection after the first redraws the map for the plan at that position in
        // planList.
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    @Override
    public void initWidget() {
        super.initWidget();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Any open bubble is hidden first, so at most one info window shows at a time.
        baiduMap.hideInfoWindow();
        boolean result = false;
        if (marker != null) {
            popupText = new TextView(this);
            popupText.setBackgroundResource(R.mipmap.popup);
            popupText.setTextColor(Color.BLACK);
            popupText.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtil.dip2px(mContext, 40), ViewGroup.LayoutParams.WRAP_CONTENT);// 定位参数
            lp.setMargins(ScreenUtil.dip2px(mContext, 5), ScreenUtil.dip2px(mContext, 10),ScreenUtil.dip2px(mContext, 5), ScreenUtil.dip2px(mContext, 10));
            popupText.setLayoutParams(lp);
            // Every marker drawPathInfoToMap adds carries a "des" bundle, which is where this text
            // comes from.
            popupText.setText(marker.getExtraInfo().getString("des"));
            // The -57 is a y offset in pixels that lifts the bubble above the marker's position.
            InfoWindow mInfoWindow = new InfoWindow(popupText, marker.getPosition(), -57);
            baiduMap.showInfoWindow(mInfoWindow);
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(marker.getPosition());
            baiduMap.setMapStatus(update);
            // Returning true tells the map the click was handled.
            result = true;
        }
        return result;
    }

    // 获取步行最短的方案
    private int getLessWalk() {
        int index = 0;
        // Starts from plan 0 and keeps the first minimum found, because the comparison is strict;
        // it needs a non-empty planList, which its only caller ensures.
        int walkDistance = planList.get(0).getWalkDistance();
        for (int i = 1; i < planList.size(); i++) {
            Plan plan = planList.get(i);
            if (plan.getWalkDistance() < walkDistance) {
                walkDistance = plan.getWalkDistance();
                index = i;
            }
        }
        return index;
    }

    // 获取最快方案
    private int getLessTime() {
        int index = 0;
        // Compares arrival instants parsed by Joda DateTime; with arrivals of 10:20, 10:05 and
        // 10:05 the result is index 1.
        long lessTime = new DateTime(planList.get(0).getArriveTime()).getMillis();
        for (int i = 1; i < planList.size(); i++) {
            Plan plan = planList.get(i);
            long millis = new DateTime(plan.getArriveTime()).getMillis();
            if (millis < lessTime) {
                lessTime = millis;
                index = i;
            }
        }
        return index;
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Swiping to page n redraws planList entry n, because viewList was built in planList
            // order.
            drawPathInfoToMap(planList.get(position));
        }
    }

    /**
     * These descriptors are created at construction, before setRootView or initData runs.
     */
    BitmapDescriptor iconBus = BitmapDescriptorFactory.fromResource(R.mipmap.map_icon_bus); // 公交站点图标
    BitmapDescriptor iconStart = BitmapDescriptorFactory.fromResource(R.mipmap.map_icon_start); // 起点
    BitmapDescriptor iconEnd = BitmapDescriptorFactory.fromResource(R.mipmap.map_icon_end); // 终点
    BitmapDescriptor iconWalk = BitmapDescriptorFactory.fromResource(R.mipmap.map_icon_walk);// 步行图标

    /**
     * 绘制路线行程
     *
     * @param plan
     */
    private void drawPathInfoToMap(Plan plan) {
        // Clearing the map first keeps the previous plan's markers and lines from staying drawn
        // under the new plan.
        baiduMap.clear();
        Point originPoint = navigation.getOrigin();
        LatLng originLatlng = new LatLng(Double.parseDouble(originPoint.getLocation().getLat()), Double.parseDouble(originPoint.getLocation().getLng())); // 起点坐标
        MarkerOptions originOption = new MarkerOptions().position(originLatlng).icon(iconStart);
        Bundle originDes = new Bundle();
        originDes.putString("des", originPoint.getDec());
        originOption.extraInfo(originDes);
        baiduMap.addOverlay(originOption);

        Point destinationPoint = navigation.getDestination();
        LatLng destinationPointLatlng = new LatLng(Double.parseDouble(destinationPoint.getLocation().getLat()), Double.parseDouble(destinationPoint.getLocation().getLng())); // 终点坐标
        MarkerOptions destinationOption = new MarkerOptions().position(destinationPointLatlng).icon(iconEnd);
        Bundle destinationDes = new Bundle();
        destinationDes.putString("des", destinationPoint.getDec());
        destinationOption.extraInfo(destinationDes);
        baiduMap.addOverlay(destinationOption);
        List<Route> routeList = plan.getRoute();
        for (int i = 0; i < routeList.size(); i++) {
            Route route = routeList.get(i);
            // A path is "lng,lat" pairs separated by semicolons, with longitude first, so
            // "119.3,26.1" becomes LatLng(26.1, 119.3).
            String[] pathArray = route.getPath().split(";");
            List<LatLng> pointList = new ArrayList<LatLng>();
            for (int j = 0; j < pathArray.length; j++) {
                String[] pointArr = pathArray[j].split(",");
                LatLng latLng = new LatLng(Double.parseDouble(pointArr[1]), Double.parseDouble(pointArr[0]));
                pointList.add(latLng);
            }
            Point beginPoint = route.getBeginPoint();
            LatLng beginLatlng = new LatLng(Double.parseDouble(beginPoint.getLocation().getLat()), Double.parseDouble(beginPoint.getLocation().getLng())); // 站点坐标
            // Walking segments (type 1) get the walk icon and one polyline colour, and every other
            // type gets the bus icon and a second colour, both 10 pixels wide.
            if (route.getRouteType() == 1) { // 步行
                MarkerOptions beginOption = new MarkerOptions().position(beginLatlng).icon(iconWalk);
                Bundle des = new Bundle();
                des.putString("des", beginPoint.getDec());
                beginOption.extraInfo(des);
                baiduMap.addOverlay(beginOption);
                OverlayOptions overlayOptions = new PolylineOptions().width(10).color(Color.parseColor("#53a2f0")).points(pointList);
                baiduMap.addOverlay(overlayOptions);
            } else {
                MarkerOptions beginOption = new MarkerOptions().position(beginLatlng).icon(iconBus);
                Bundle des = new Bundle();
                des.putString("des", beginPoint.getDec());
                beginOption.extraInfo(des);
                baiduMap.addOverlay(beginOption);
                OverlayOptions overlayOptions = new PolylineOptions().width(10).color(Color.parseColor("#F7A90B")).points(pointList);
                baiduMap.addOverlay(overlayOptions);
            }
            // The marker listener is registered inside the loop, so markers respond to taps only
            // when the plan has at least one route segment.
            baiduMap.setOnMarkerClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Back closes the screen, and tapping layoutBg hides that overlay and re-enables swiping
        // without changing inDetail.
        switch (view.getId()) {
            case R.id.imgBack :
                finish();
                break;
            case R.id.layoutBg :
                layoutBg.setVisibility(View.GONE);
                viewPager.setScrollble(true);
                break;
        }
    }

    /**
     * 开始导航
     * @param mPlan
     */
    private void startNavigation(final Plan mPlan) {
        HttpParams params = new HttpParams();
        // The request sends the stored user id and the selected plan's route segments serialized
        // to JSON by Gson.
        params.put("uid", ConfigPreferences.getInstance(mContext).getKeyUid());
        params.put("line_plan[route]", gson.toJson(mPlan.getRoute()));
        kjh.post(UrlConstant.START_NAVIGATION, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                // A null response body produces no message for the user; an HTTP failure shows the
                // failure toast below.
                if (t != null) {
                    RequestResult requestResult = gson.fromJson(t, RequestResult.class);
                    // Gson returns null for an empty body, and that case gets the same failure
                    // toast as result codes 1 and 2.
                    if (requestResult == null) {
                        Toast.makeText(mContext, "导航失败，请重试", Toast.LENGTH_SHORT).show();
                    } else {
                        // Result codes other than 0, 1 and 2 are ignored and the screen stays
                        // open.
                        switch (requestResult.getResult()) {
                            case 1:
                            case 2:
                                Toast.makeText(mContext, "导航失败，请重试", Toast.LENGTH_SHORT).show();
                                break;
                            // The selected plan and its endpoints are stored in the application
                            // object for later screens, and are also returned to the caller with
                            // result code REQUEST_NAVIGATION_RESULT.
                            case 0:
                                ((OuyuApplication) getApplication()).plan = mPlan;
                                ((OuyuApplication) getApplication()).origin = navigation.getOrigin();
                                ((OuyuApplication) getApplication()).destination = navigation.getDestination();
                                Intent intent = new Intent();
                                intent.putExtra("plan", mPlan);
                                setResult(ActivityResultHelper.REQUEST_NAVIGATION_RESULT, intent);
                                finish();
                                break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                Toast.makeText(mContext, "导航失败，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    // 安排行程
    private void setTrip(final Plan mPlan) {
        // Builds a fresh Trip from the chosen plan's route and the navigation's origin and
        // destination, and hands it to EditTripActivity under the "trip" key.
        Intent intent = new Intent();
        intent.setClass(mContext, EditTripActivity.class);
        Trip trip = new Trip();
        trip.setRoute(mPlan.getRoute());
        trip.setBeginPoint(navigation.getOrigin());
        trip.setEndPoint(navigation.getDestination());
        intent.putExtra("trip", trip);
        SystemUtil.startActivity(mContext, intent);
    }

    // 修改行程个方案
    private void editTrip(final Plan mPlan) {
        Intent intent = new Intent(this, EditTripActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an EditTripActivity already in the task to the front and
        // finishes the activities above it, including this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The Trip received from the intent is overwritten in place with the new route and
        // endpoints before it is passed back under the same "trip" key.
        editTrip.setRoute(mPlan.getRoute());
        editTrip.setBeginPoint(navigation.getOrigin());
        editTrip.setEndPoint(navigation.getDestination());
        intent.putExtra("trip", editTrip);
        startActivity(intent);
    }
}
