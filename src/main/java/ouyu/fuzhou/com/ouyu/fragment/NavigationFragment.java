/*
 * Runs a transit route planner screen. The user picks a start and an end point from a search
 * activity, a location fix or a saved history row. Each point is kept as a MyPoiInfo tag on its
 * EditText and drawn as a marker. A search posts the tagged coordinates, records the pair in a
 * local database that onResume reloads into the history list, and opens NavigationResultActivity
 * with the returned plans. startNavigation draws a chosen plan and sets NavigationManager to
 * status 1. A Handler task then re-reads that status every 20 seconds to refill the bottom panel,
 * polling bus positions over HTTP, while plan, origin and destination are shared through the
 * application object until stopNavigation clears them.
 */
package ouyu.fuzhou.com.ouyu.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJFragment;

import ouyu.fuzhou.com.ouyu.OuyuApplication;
import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.activity.NavigationResultActivity;
import ouyu.fuzhou.com.ouyu.activity.SearchAddressActivity;
import ouyu.fuzhou.com.ouyu.adapter.NavigationHistoryAdapter;
import ouyu.fuzhou.com.ouyu.db.HistoryDataBase;
import ouyu.fuzhou.com.ouyu.db.SearchHistoryTable;
import ouyu.fuzhou.com.ouyu.model.Bus;
import ouyu.fuzhou.com.ouyu.model.DirectionData;
import ouyu.fuzhou.com.ouyu.model.LineCurrentResult;
import ouyu.fuzhou.com.ouyu.model.Location;
import ouyu.fuzhou.com.ouyu.model.MyPoiInfo;
import ouyu.fuzhou.com.ouyu.model.Navigation;
import ouyu.fuzhou.com.ouyu.model.NavigationHistory;
import ouyu.fuzhou.com.ouyu.model.Plan;
import ouyu.fuzhou.com.ouyu.model.Point;
import ouyu.fuzhou.com.ouyu.model.Route;
import ouyu.fuzhou.com.ouyu.model.Trip;
import ouyu.fuzhou.com.ouyu.net.UrlConstant;
import ouyu.fuzhou.com.ouyu.utils.ActivityResultHelper;
import ouyu.fuzhou.com.ouyu.utils.BusInfoUtils;
import ouyu.fuzhou.com.ouyu.utils.CommonUtils;
import ouyu.fuzhou.com.ouyu.utils.MediaPlayerManager;
import ouyu.fuzhou.com.ouyu.utils.NavigationManager;
import ouyu.fuzhou.com.ouyu.utils.PointManager;
import ouyu.fuzhou.com.ouyu.utils.ScreenUtil;
import ouyu.fuzhou.com.ouyu.utils.SystemUtil;
import ouyu.fuzhou.com.ouyu.utils.UMengAnalyticsEvent;

/**
 * 路线导航界面
 */
public class NavigationFragment extends KJFragment implements AdapterView.OnItemClickListener, BaiduMap.OnMarkerClickListener
{
    /**
     * Each view below is bound to its layout id by the BindView annotation. Those marked click =
     * true send their taps to widgetClick, which switches on the view id.
     */
    @BindView(id = R.id.bmapView)
    private MapView mapView;
    @BindView(id = R.id.edtStart)
    private EditText edtStart;
    @BindView(id = R.id.edtEnd)
    private EditText edtEnd;
    @BindView(id = R.id.listViewHistory)
    private ListView listViewHistory;
    @BindView(id = R.id.layoutHistory)
    private View layoutHistory;
    @BindView(id = R.id.layoutLoad)
    private View layoutLoad;
    @BindView(id = R.id.layoutTop)
    private View layoutTop;
    @BindView(id = R.id.layoutCenter)
    private View layoutCenter;
    @BindView(id = R.id.layoutBottom)
    private View layoutBottom;
    @BindView(id = R.id.txtOne)
    private TextView txtOne;
    @BindView(id = R.id.txtTwo)
    private TextView txtTwo;
    @BindView(id = R.id.txtThree)
    private TextView txtThree;
    @BindView(id = R.id.txtTime)
    private TextView txtTime;
    @BindView(click = true, id = R.id.txtSearch)
    private TextView txtSearch;
    @BindView(click = true, id = R.id.imgChange)
    private ImageView imgChange;
    @BindView(click = true, id = R.id.imgLocation)
    private ImageView imgLocation;
    @BindView(click = true, id = R.id.txtClearHistory)
    private TextView txtClearHistory;
    @BindView(click = true, id = R.id.imgNavigationOut)
    private ImageView imgNavigationOut;
    @BindView(click = true, id = R.id.imgBack)
    private View imgBack;

    /**
     * Set only through setParentActivity and passed unchanged to NavigationResultActivity as the
     * searchType extra. It stays 0 if setParentActivity is never called.
     */
    private int searchType = 0;
    /**
     * Taken from mapView in initData. Every marker, polyline, info window and camera move in this
     * class goes through it.
     */
    private BaiduMap baiduMap;
    /**
     * Assigned in inflaterView before anything else runs. It is the host activity, which is why
     * the click handlers and the search callback can cast it to Activity to start activities for a
     * result.
     */
    private Context mContext;
    private Gson gson;
    /**
     * One HTTP client shared by the route search and by both bus-position polls.
     */
    private KJHttp kjh;
    /**
     * Replaced with a fresh database read on every onResume, so it reflects saves made by earlier
     * searches.
     */
    private List<NavigationHistory> navigationHistoryList;
    private NavigationHistoryAdapter navigationHistoryAdapter;
    /**
     * A new TextView is created on each marker click. This field only keeps the most recent one.
     */
    private TextView popupText = null; // 泡泡view
    /**
     * Created lazily on the first locate tap and reused after that. It stays null if the user
     * never taps locate, which is why onPause and onDestroy check it.
     */
    private LocationClient mLocationClient = null;
    private BDLocationListener myListener = new MyLocationListener();

    /**
     * Reset to true on each locate tap, so only the first fix after a tap moves the camera and
     * overwrites the start field. Later fixes only move the location dot.
     */
    private boolean isFirstLoc = true; // 是否首次定位
    /**
     * These four icons are shared by setPointData and drawPathInfoToMap. onDestroy recycles them,
     * so nothing may draw with them after that.
     */
    BitmapDescriptor iconStart = BitmapDescriptorFactory
            .fromResource(R.mipmap.map_icon_start);
    BitmapDescriptor iconEnd = BitmapDescriptorFactory
            .fromResource(R.mipmap.map_icon_end);
    BitmapDescriptor iconBus = BitmapDescriptorFactory
            .fromResource(R.mipmap.map_icon_bus);
    BitmapDescriptor iconWalk = BitmapDescriptorFactory
            .fromResource(R.mipmap.map_icon_walk);
    /**
     * Supplied through setEditTrip. initData reads it once to prefill both points, and a
     * successful search forwards it to the result screen.
     */
    private Trip editTrip;
    /**
     * Read once in initWidget to show or hide the back button.
     */
    private boolean showBackImage;
    /**
     * The activity that the back button finishes. When it is null, the back tap does nothing.
     */
    private KJActivity parentActivity;

    @Override
    protected View inflaterView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {
        // mContext is stored before inflating because every later method uses it rather than
        // calling getActivity again.
        mContext = getActivity();
        Log.i("inflaterView", "inflaterView");
        return View.inflate(mContext, R.layout.layout_navigation, null);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The map view must get the lifecycle call to resume rendering.
        mapView.onResume();
        // Rereads the history on each resume. An empty result hides the whole history panel, and a
        // non-empty one gets a new adapter and the item-click listener.
        navigationHistoryList = getAllSearchHistoryRecord();
        if (navigationHistoryList.size() == 0)
        {
            layoutHistory.setVisibility(View.GONE);
        } else
        {
            layoutHistory.setVisibility(View.VISIBLE);
            navigationHistoryAdapter = new NavigationHistoryAdapter(listViewHistory, navigationHistoryList, mContext);
            listViewHistory.setAdapter(navigationHistoryAdapter);
            listViewHistory.setOnItemClickListener(this);
        }
    }

    @Override
    public void onPause()
    {
        // Location updates stop while paused. onResume doesn't restart them, so the user has to
        // tap locate again.
        super.onPause();
        // 停止定位
        if (mLocationClient != null)
        {
            mLocationClient.stop();
        }
        mapView.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mLocationClient != null)
        {
            mLocationClient.stop();
        }
        // Dropping the pending task stops the 20-second update loop from touching views after the
        // map is destroyed.
        mHandler.removeCallbacks(task);
        // 销毁地图
        mapView.onDestroy();
        // 回收 bitmap 资源
        iconStart.recycle();
        // After recycling, these descriptors can't be drawn, which is why this comes last.
        iconEnd.recycle();
        iconBus.recycle();
        iconWalk.recycle();
    }

    @Override
    protected void initData()
    {
        super.initData();

        // Gson, the HTTP client and an empty history list are created here, before any search or
        // onResume read can use them.
        gson = new Gson();
        kjh = new KJHttp();
        navigationHistoryList = new ArrayList<>();

        // Hides any ZoomControls child of the map view without removing it.
        int count = mapView.getChildCount();
        for (int i = 0; i < count; i++)
        {
            View child = mapView.getChildAt(i);
            if (child instanceof ZoomControls)
            {
                child.setVisibility(View.INVISIBLE);
            }
        }
        // Removes the map view's child at index 1. The map view needs at least two children at
        // this point.
        mapView.removeViewAt(1);

        baiduMap = mapView.getMap();

        // A fixed default camera center at zoom 16, shown until a point is set or a location fix
        // arrives.
        LatLng centerLatlng = new LatLng(26.107767, 119.303046);
        MapStatus mapStatus = new MapStatus.Builder().target(centerLatlng).zoom(16).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(mapStatus);
        baiduMap.setMapStatus(mapStatusUpdate);

        // Prefills from the trip being edited. Each present point becomes a MyPoiInfo and goes
        // through setPointData, which also draws its marker and recenters the map.
        if (editTrip != null)
        {
            if (editTrip.getBeginPoint() != null)
            {
                MyPoiInfo poiInfo = new MyPoiInfo();
                poiInfo.name = editTrip.getBeginPoint().getDec();
                poiInfo.location = editTrip.getBeginPoint().getLocation();
                // These are the same codes the start and end fields pass to
                // SearchAddressActivity, so setPointData treats a result from either path the same
                // way.
                setPointData(ActivityResultHelper.REQUEST_SEARCH_ACTIVITY_START_POSITION, poiInfo);
            }
            if (editTrip.getEndPoint() != null)
            {
                MyPoiInfo poiInfo = new MyPoiInfo();
                poiInfo.name = editTrip.getEndPoint().getDec();
                poiInfo.location = editTrip.getEndPoint().getLocation();
                setPointData(ActivityResultHelper.REQUEST_SEARCH_ACTIVITY_END_POSITION, poiInfo);
            }
        }
    }

    @Override
    protected void initWidget(View parentView)
    {
        super.initWidget(parentView);

        // Both fields are non-focusable, so tapping them never opens the keyboard. The click opens
        // the address search instead.
        edtStart.setFocusable(false);
        edtStart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // isFastDoubleClick filters a repeated tap so only one search activity is started.
                if (!CommonUtils.isFastDoubleClick())
                {
                    Intent intent = new Intent(mContext, SearchAddressActivity.class);
                    // The request code is also sent as the fromCode extra, so the search screen
                    // knows which field it is filling. The result goes to the host activity,
                    // because the activity is the one that starts it.
                    intent.putExtra("fromCode", ActivityResultHelper.REQUEST_SEARCH_ACTIVITY_START_POSITION);
                    SystemUtil.startActivityForResultSafely((Activity) mContext, intent, ActivityResultHelper.REQUEST_SEARCH_ACTIVITY_START_POSITION);
                }
            }
        });
        edtEnd.setFocusable(false);
        edtEnd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!CommonUtils.isFastDoubleClick())
                {
                    Intent intent = new Intent(mContext, SearchAddressActivity.class);
                    intent.putExtra("fromCode", ActivityResultHelper.REQUEST_SEARCH_ACTIVITY_END_POSITION);
                    SystemUtil.startActivityForResultSafely((Activity) mContext, intent, ActivityResultHelper.REQUEST_SEARCH_ACTIVITY_END_POSITION);
                }
            }
        });

        // showBackImage must be set through setParentActivity before this runs, because it is only
        // read here.
        if (showBackImage)
        {
            imgBack.setVisibility(View.VISIBLE);
        } else
        {
            imgBack.setVisibility(View.GONE);
        }
    }

    @Override
    protected void widgetClick(View v)
    {
        super.widgetClick(v);
        switch (v.getId())
        {
            case R.id.imgBack:
                // The back button closes the parent activity, not this fragment.
                if (parentActivity != null)
                {
                    parentActivity.finish();
                }
                break;
            case R.id.txtSearch:
                // Starts the route search and records an analytics event for it.
                getNavigationInfo();
                MobclickAgent.onEvent(mContext, UMengAnalyticsEvent.EVENT_NAVIGATION_SEARCH);
                break;
            case R.id.imgChange:
                // Swaps both the text and the MyPoiInfo tags, so each name keeps its coordinates.
                // When one side is empty, its text moves across and the emptied side gets its hint
                // back. For example, start "A" and end "" become start "" and end "A". When both
                // are full, the texts are exchanged.
                Object startObject = edtStart.getTag();
                Object endObject = edtEnd.getTag();
                String strStart = edtStart.getText().toString();
                String strEnd = edtEnd.getText().toString();
                if ((strStart.equals("") || strStart.length() == 0) && (strEnd.equals("") || strEnd.length() == 0))
                {
                    //都为空，切换
                    edtEnd.setHint("请输入终点");
                    edtStart.setHint("请输入起点或定位");
                } else if (!strStart.equals("") && strStart.length() != 0 && (strEnd.equals("") || strEnd.length() == 0))
                {
                    edtStart.setText("");
                    edtStart.setHint("请输入起点或定位");
                    edtEnd.setText(strStart);
                } else if ((strStart.equals("") || strStart.length() == 0) && !strEnd.equals("") && strEnd.length() != 0)
                {
                    edtStart.setText(strEnd);
                    edtEnd.setText("");
                    edtEnd.setHint("请输入终点");
                } else if (!strStart.equals("") && strStart.length() != 0 && !strEnd.equals("") && strEnd.length() != 0)
                {
                    edtStart.setText(strEnd);
                    edtEnd.setText(strStart);
                }
                // The tags are swapped in every case, even when both texts were empty.
                edtStart.setTag(endObject);
                edtEnd.setTag(startObject);
                MobclickAgent.onEvent(mContext, UMengAnalyticsEvent.EVENT_NAVIGATION_EXCHANGE);
                break;
            case R.id.imgLocation:
                // Resetting isFirstLoc means the next fix recenters the camera and sets the start
                // point to the current location.
                isFirstLoc = true;
                baiduMap.setMyLocationEnabled(true);
                if (mLocationClient == null)
                {
                    mLocationClient = new LocationClient(mContext);
                }
                // 注册监听函数
                mLocationClient.registerLocationListener(myListener);
                // Options are GPS on, the bd09ll coordinate type and a fix every 1000 ms. Each fix
                // is delivered to MyLocationListener.
                LocationClientOption option = new LocationClientOption();
                option.setOpenGps(true);// 打开gps
                option.setCoorType("bd09ll"); // 设置坐标类型
                option.setScanSpan(1000);
                mLocationClient.setLocOption(option);
                mLocationClient.start();
                MobclickAgent.onEvent(mContext, UMengAnalyticsEvent.EVENT_NAVIGATION_LOCATE);
                break;
            case R.id.txtClearHistory:
                // Deletes the whole history table. The list in memory is rebuilt only on the next
                // onResume.
                clearSearchHistoryRecord();
                break;
            case R.id.imgNavigationOut:
                // Leaves navigation mode through the close button. updateViewInfo also calls
                // stopNavigation when the status drops to 0.
                stopNavigation();
                break;
        }
    }

    public void stopNavigation()
    {
        // Brings back the search panels and hides the navigation panel, the reverse of
        // startNavigation.
        layoutTop.setVisibility(View.VISIBLE);
        layoutCenter.setVisibility(View.VISIBLE);
        layoutBottom.setVisibility(View.GONE);
        // Stops the manager's runnable, ends point tracking and removes the local 20-second task,
        // so nothing keeps polling.
        NavigationManager.getInstance(mContext).stopRunnable();
        PointManager.getInstance().exitNavigation();
        mHandler.removeCallbacks(task);
        ((OuyuApplication) mContext.getApplicationContext()).plan = null;
        // With both the application plan and navigationPlan cleared, a later checkNavigationState
        // finds no plan and leaves the search view alone.
        navigationPlan = null;
        NavigationManager.getInstance(mContext).exitNavigation();
    }

    private void getNavigationInfo()
    {
        HttpParams params = new HttpParams();
        // Trimming makes whitespace-only input count as empty for the checks below.
        String strStart = edtStart.getText().toString().trim();
        String strEnd = edtEnd.getText().toString().trim();
        if (strStart.equals("") || strStart.length() == 0)
        {
            Toast.makeText(mContext, "请输入起点", Toast.LENGTH_SHORT).show();
        } else if (strEnd.equals("") || strEnd.length() == 0)
        {
            Toast.makeText(mContext, "请输入终点", Toast.LENGTH_SHORT).show();
        } else
        {
            layoutLoad.setVisibility(View.VISIBLE);
            // Coordinates come from the MyPoiInfo tags, not from the text, which is only used for
            // the empty checks and the history names.
            Location startLocation = ((MyPoiInfo) edtStart.getTag()).location;
            Location endLocation = ((MyPoiInfo) edtEnd.getTag()).location;
            // The server receives the origin and destination as four form fields, latitude and
            // longitude each taken as the stored string.
            params.put("origin[lat]", startLocation.getLat());
            params.put("origin[lng]", startLocation.getLng());
            params.put("destination[lat]", endLocation.getLat());
            params.put("destination[lng]", endLocation.getLng());
            // The pair is saved before the request, so a search that fails or finds no route is
            // still recorded in the history.
            saveSearchHistoryRecord(strStart, startLocation.getLat(), startLocation.getLng(), strEnd, endLocation.getLat(), endLocation.getLng());
            kjh.post(UrlConstant.NAVIGATION, params, false, new HttpCallBack()
            {
                @Override
                public void onSuccess(String t)
                {
                    if (t != null)
                    {
                        try
                        {
                            // A parse error is caught below and shown as a server error, just like
                            // an HTTP failure.
                            Navigation navigation = gson.fromJson(t, Navigation.class);
                            if (navigation == null)
                            {
                                layoutLoad.setVisibility(View.GONE);
                                Toast.makeText(mContext, "没有该路线，请重新搜索", Toast.LENGTH_SHORT).show();
                            } else
                            {
                                List<Plan> planList = navigation.getPlanList();
                                // A response with no plans, or an empty plan list, is treated the
                                // same as no response object at all.
                                if (planList == null || planList.size() == 0)
                                {
                                    layoutLoad.setVisibility(View.GONE);
                                    Toast.makeText(mContext, "没有该路线，请重新搜索", Toast.LENGTH_SHORT).show();
                                } else
                                {
                                    // The whole Navigation object is passed, and editTrip too when
                                    // present. The result comes back to the activity under
                                    // REQUEST_NAVIGATION_RESULT.
                                    Intent intent = new Intent(mContext, NavigationResultActivity.class);
                                    intent.putExtra("navigation", navigation);
                                    intent.putExtra("searchType", searchType);
                                    if (editTrip != null)
                                    {
                                        intent.putExtra("editTrip", editTrip);
                                    }
                                    SystemUtil.startActivityForResultSafely((Activity) mContext, intent, ActivityResultHelper.REQUEST_NAVIGATION_RESULT);
                                    layoutLoad.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                            layoutLoad.setVisibility(View.GONE);
                            Toast.makeText(mContext, "服务器异常", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg)
                {
                    super.onFailure(errorNo, strMsg);
                    // On HTTP failure the loading layer is hidden and a server error toast is
                    // shown.
                    layoutLoad.setVisibility(View.GONE);
                    Toast.makeText(mContext, "服务器异常", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish()
                {
                    super.onFinish();
                }
            });
        }
    }

    public void setPointData(int requestCode, MyPoiInfo poiInfo)
    {
        // The request code picks which field gets the text and tag. Any other code changes neither
        // field, but the map is still redrawn and centered on poiInfo.
        switch (requestCode)
        {
            case ActivityResultHelper.REQUEST_SEARCH_ACTIVITY_START_POSITION:
                edtStart.setText(poiInfo.name);
                edtStart.setTag(poiInfo);
                break;
            case ActivityResultHelper.REQUEST_SEARCH_ACTIVITY_END_POSITION:
                edtEnd.setText(poiInfo.name);
                edtEnd.setTag(poiInfo);
                break;
        }
        // The map is cleared and both markers are redrawn from the current tags, so the side that
        // didn't change keeps its marker. Lat and lng are stored as strings, and a non-numeric
        // value makes Double.parseDouble throw.
        baiduMap.clear();
        Object startObject = edtStart.getTag();
        Object endObject = edtEnd.getTag();
        if (startObject != null)
        {
            LatLng originLatlng = new LatLng(Double.parseDouble(((MyPoiInfo) startObject).location.getLat()),
                    Double.parseDouble(((MyPoiInfo) startObject).location.getLng()));
            MarkerOptions originOption = new MarkerOptions().position(originLatlng).icon(iconStart);
            Bundle originDes = new Bundle();
            // The "des" entry is what onMarkerClick shows in the popup.
            originDes.putString("des", ((MyPoiInfo) startObject).name);
            originOption.extraInfo(originDes);
            baiduMap.addOverlay(originOption);
        }
        if (endObject != null)
        {
            LatLng destinationPointLatlng = new LatLng(Double.parseDouble(((MyPoiInfo) endObject).location.getLat()),
                    Double.parseDouble(((MyPoiInfo) endObject).location.getLng()));
            MarkerOptions destinationOption = new MarkerOptions().position(destinationPointLatlng).icon(iconEnd);
            Bundle destinationDes = new Bundle();
            destinationDes.putString("des", ((MyPoiInfo) endObject).name);
            destinationOption.extraInfo(destinationDes);
            baiduMap.addOverlay(destinationOption);
        }
        // The camera centers on the point just set, not on the midpoint between start and end.
        LatLng centerLatlng = new LatLng(Double.parseDouble(poiInfo.location.getLat()), Double.parseDouble(poiInfo.location.getLng()));
        MapStatus mapStatus = new MapStatus.Builder().target(centerLatlng).zoom(16).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(mapStatus);
        baiduMap.setMapStatus(mapStatusUpdate);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Rebuilds both tags from the stored lat/lng strings. The names go only into the texts,
        // not into MyPoiInfo, and no markers are drawn before the search starts right away.
        NavigationHistory navigationHistory = (NavigationHistory) parent.getAdapter().getItem(position);
        edtStart.setText(navigationHistory.getStartName());
        MyPoiInfo startInfo = new MyPoiInfo();
        Location startLocation = new Location();
        startLocation.setLat(navigationHistory.getStartLat());
        startLocation.setLng(navigationHistory.getStartLng());
        startInfo.location = startLocation;
        edtStart.setTag(startInfo);
        edtEnd.setText(navigationHistory.getEndName());
        MyPoiInfo endInfo = new MyPoiInfo();
        Location endLocation = new Location();
        endLocation.setLat(navigationHistory.getEndLat());
        endLocation.setLng(navigationHistory.getEndLng());
        endInfo.location = endLocation;
        edtEnd.setTag(endInfo);
        getNavigationInfo();
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        // Any open popup is hidden first, so only one shows at a time.
        baiduMap.hideInfoWindow();
        if (marker != null)
        {
            //在点击marker物体时的判断与响应
            //动态创建泡泡资源
            popupText = new TextView(mContext);
            popupText.setBackgroundResource(R.mipmap.popup);
            popupText.setTextColor(Color.BLACK);
            popupText.setGravity(Gravity.CENTER);
            // The popup is 40 dp wide with 5 dp side margins and 10 dp top and bottom margins,
            // converted to pixels for this screen.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtil.dip2px(mContext, 40), LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(ScreenUtil.dip2px(mContext, 5), ScreenUtil.dip2px(mContext, 10), ScreenUtil.dip2px(mContext, 5), ScreenUtil.dip2px(mContext, 10));
            popupText.setLayoutParams(lp);
            // Every marker added in this class carries a "des" string in its extra bundle, and
            // that string is the popup text.
            popupText.setText(marker.getExtraInfo().getString("des"));
            // The popup is anchored at the marker's position, offset by -57 on the y axis.
            InfoWindow infoWindow = new InfoWindow(popupText, marker.getPosition(), -57);
            baiduMap.showInfoWindow(infoWindow);
            //显示自定义泡泡_end
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(marker.getPosition());
            // Pans to the tapped marker. Returning true consumes the tap.
            baiduMap.setMapStatus(update);
            return true;
        } else
        {
            return false;
        }
    }

    public class MyLocationListener implements BDLocationListener
    {
        @Override
        public void onReceiveLocation(BDLocation location)
        {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mapView == null)
                return;
            // Accuracy is the fix radius. Direction is always 100, whatever the real heading is.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
            if (isFirstLoc)
            {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                baiduMap.animateMapStatus(u);
                edtStart.setText("当前位置");
                Location currentLocation = new Location();
                // The doubles are turned into strings because Location stores strings, which
                // getNavigationInfo posts and other code parses back with Double.parseDouble.
                currentLocation.setLat(location.getLatitude() + "");
                currentLocation.setLng(location.getLongitude() + "");
                MyPoiInfo myPoiInfo = new MyPoiInfo();
                myPoiInfo.location = currentLocation;
                // The tag has a location but no name, so the text "current location" is set only
                // on the field itself.
                edtStart.setTag(myPoiInfo);
            }
        }
    }

    /**
     * 转义 SQL 字符串中的单引号
     */
    private static String escapeSql(String value)
    {
        // Doubles every single quote for use inside a single-quoted SQL literal. For example, it's
        // becomes it''s. Null passes through as null, which String.format then writes as the text
        // null.
        return value == null ? null : value.replace("'", "''");
    }

    private void saveSearchHistoryRecord(String startName, String startLat, String startLng, String endName, String endLat, String endLng)
    {
        HistoryDataBase db = null;
        try
        {
            // Runs a delete and then an insert on each search. Together they leave one row for
            // each start and end name pair, with the newest coordinates.
            db = new HistoryDataBase(mContext);
            // 先执行DELETE，如果有重复数据，先删除
            String deleteSql =
                    String.format(SearchHistoryTable.DELETE_RECORD_NAME, escapeSql(startName), escapeSql(endName));
            db.execSQL(deleteSql);
            // 再执行insert操作
            String sql =
                    String.format(
                            SearchHistoryTable.INSERT_RECORD,
                            escapeSql(startName), escapeSql(startLat), escapeSql(startLng), escapeSql(endName), escapeSql(endLat), escapeSql(endLng));
            db.execSQL(sql);
        } catch (Exception e)
        {
            // A database error is only printed, so the search goes ahead without a history entry.
            // The database is closed in every case.
            e.printStackTrace();
        } finally
        {
            if (db != null)
            {
                db.close();
            }
        }
    }

    private List<NavigationHistory> getAllSearchHistoryRecord()
    {
        // The list is never null. A failure returns the rows read before it, or an empty list,
        // which onResume treats as no history.
        List<NavigationHistory> navigationHistoryList = new ArrayList<NavigationHistory>();
        HistoryDataBase db = null;
        Cursor cursor = null;
        try
        {
            db = new HistoryDataBase(mContext);
            String sql = SearchHistoryTable.QUERY_ALL_RECORD;
            cursor = db.query(sql);
            while (cursor.moveToNext())
            {
                NavigationHistory navigationHistory = new NavigationHistory();
                // Columns are read by name. getColumnIndexOrThrow throws for a missing column, and
                // the catch below turns that into a shorter list.
                String startName = cursor.getString(cursor.getColumnIndexOrThrow("start_name"));
                navigationHistory.setStartName(startName);
                String startLat = cursor.getString(cursor.getColumnIndexOrThrow("start_lat"));
                navigationHistory.setStartLat(startLat);
                String startLng = cursor.getString(cursor.getColumnIndexOrThrow("start_lng"));
                navigationHistory.setStartLng(startLng);
                String endName = cursor.getString(cursor.getColumnIndexOrThrow("end_name"));
                navigationHistory.setEndName(endName);
                String endLat = cursor.getString(cursor.getColumnIndexOrThrow("end_lat"));
                navigationHistory.setEndLat(endLat);
                String endLng = cursor.getString(cursor.getColumnIndexOrThrow("end_lng"));
                navigationHistory.setEndLng(endLng);
                navigationHistoryList.add(navigationHistory);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (db != null)
            {
                db.close();
            }
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return navigationHistoryList;
    }

    private void clearSearchHistoryRecord()
    {
        HistoryDataBase db = null;
        Cursor cursor = null;
        try
        {
            db = new HistoryDataBase(mContext);
            // Removes every row. On success only the panel is hidden, and the adapter keeps its
            // rows until the next onResume.
            boolean isSuccess = db.delete(SearchHistoryTable.TABLE_NAME);
            if (isSuccess)
            {
                Toast.makeText(mContext, "清除成功", Toast.LENGTH_SHORT).show();
                layoutHistory.setVisibility(View.GONE);
            } else
            {
                Toast.makeText(mContext, "清除失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (db != null)
            {
                db.close();
            }
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * 检查导航状态
     */
    public void checkNavigationState()
    {
        // Restores the navigation view when NavigationManager reports a non-zero status and the
        // application still holds a plan. The panel is swapped, the runnable and the 20-second
        // task are restarted, and point tracking resumes.
        int status = NavigationManager.getInstance(mContext).getStatus();
        if (status != 0)
        {
            //导航中
            Plan plan = ((OuyuApplication) mContext.getApplicationContext()).plan;
            Point beginPoint = ((OuyuApplication) mContext.getApplicationContext()).origin;
            Point endPoint = ((OuyuApplication) mContext.getApplicationContext()).destination;
            if (plan != null)
            {
                layoutTop.setVisibility(View.GONE);
                layoutCenter.setVisibility(View.GONE);
                layoutBottom.setVisibility(View.VISIBLE);
                NavigationManager.getInstance(mContext).startRunnable();
                mHandler.post(task);
                PointManager.getInstance().startNavigation();
                // With navigationPlan set, the map is left as it is and only the time is
                // refreshed. Without it, the time is blanked and the path is redrawn from the
                // application's plan and points.
                if (navigationPlan != null)
                {
                    long arriveMillis = new DateTime(navigationPlan.getArriveTime()).getMillis();
                    long remainingMillis = arriveMillis - System.currentTimeMillis();
                    // Whole minutes left, none below zero. For example, 90 minutes left is
                    // 5,400,000 ms, and / 60,000 gives 90.
                    txtTime.setText(String.format(mContext.getString(R.string.navigation_need_time), Math.max(0, remainingMillis) / (1000 * 60)));
                } else
                {
                    txtTime.setText("");
                    drawPathInfoToMap(plan, beginPoint, endPoint);
                }
            }
        }

    }

    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds this
     * fragment. It drives the 20-second task.
     */
    private Handler mHandler = new Handler();
    private Runnable task = new Runnable()
    {
        @Override
        public void run()
        {
            // Removing any pending copy first keeps at most one task queued, even when post(task)
            // is called again while one waits. The task then re-posts itself every 20000 ms, before
            // the update, so a stopNavigation inside updateViewInfo removes the next run.
            mHandler.removeCallbacks(task);
            mHandler.postDelayed(task, 20000);
            Log.e("NavigationFragment", "NavigationFragment --> updateViewInfo");
            updateViewInfo();
        }
    };
    /**
     * Set at the end of startNavigation and cleared in stopNavigation. checkNavigationState uses
     * it to decide whether to redraw the map or only refresh the arrival time.
     */
    private Plan navigationPlan;

    /**
     * 往地图上画路线
     *
     * @param mPlan
     */
    public void startNavigation(Plan mPlan)
    {
        // Expects the application object to already hold the origin and destination points. Status
        // 1 and route index 1 make the first updateViewInfo run show the walk to the boarding stop
        // for the route whose index is 1.
        layoutTop.setVisibility(View.GONE);
        layoutCenter.setVisibility(View.GONE);
        layoutBottom.setVisibility(View.VISIBLE);
        Point beginPoint = ((OuyuApplication) mContext.getApplicationContext()).origin;
        Point endPoint = ((OuyuApplication) mContext.getApplicationContext()).destination;
        drawPathInfoToMap(mPlan, beginPoint, endPoint);
        PointManager.getInstance().startNavigation();
        NavigationManager.getInstance(mContext).setStatus(1);
        NavigationManager.getInstance(mContext).setRouteIndex(1);
        // Parses the plan's arrival time and subtracts the current time to get the milliseconds
        // left.
        long arriveMillis = new DateTime(mPlan.getArriveTime()).getMillis();
        long remainingMillis = arriveMillis - System.currentTimeMillis();
        // Same whole-minutes figure as in checkNavigationState.
        txtTime.setText(String.format(mContext.getString(R.string.navigation_need_time), Math.max(0, remainingMillis) / (1000 * 60)));
        NavigationManager.getInstance(mContext).startRunnable();
        // post only queues the task, so the first update runs after this method has stored
        // navigationPlan.
        mHandler.post(task);
        navigationPlan = mPlan;
    }

    /**
     * 更新信息
     */
    private void updateViewInfo()
    {
        // Called by the task every 20 seconds. It refills the bottom panel from the manager's
        // status and current route index.
        int status = NavigationManager.getInstance(mContext).getStatus();
        int routeIndex = NavigationManager.getInstance(mContext).getRouteIndex();
        List<Route> routeList = new ArrayList<>();
        // Routes are read only for a non-zero status, and then the application plan must be
        // non-null. Status 0 keeps the empty list, which case 0 doesn't touch.
        if (status != 0)
        {
            routeList = ((OuyuApplication) mContext.getApplicationContext()).plan.getRoute();
        }
        Log.i("updateViewInfo", "status = " + status + " routeIndex = " + routeIndex);
        switch (status)
        {
            case 0:
                // beforeStatus makes a move from a running status to 0 call stopNavigation once,
                // not on every later tick.
                if (beforeStatus != 0)
                {
                    stopNavigation();
                }
                break;
            case 1:  //去上车点
            {
                // Finds the list position of the route whose index equals routeIndex. For indices
                // 1, 2, 3 and a routeIndex of 2, that gives position 1. With no match, the
                // position stays 0.
                int routeposition = 0;
                for (int i = 0; i < routeList.size(); i++)
                {
                    Route route = routeList.get(i);
                    if (route.getIndex() == routeIndex)
                    {
                        routeposition = i;
                        break;
                    }
                }
                // Status 1 targets the bus leg after the current route, so a route must exist at
                // position + 1. The distance shown is to the current route's end point, in whole
                // meters.
                DirectionData directionData = routeList.get(routeposition + 1).getDirectionData();
                Point point = routeList.get(routeposition).getEndPoint();
                String stationName = BusInfoUtils.getStationNameByStationId(mContext, directionData.getBeginStationID()).getSiteName();
                LatLng targetLatLng = new LatLng(Double.parseDouble(point.getLocation().getLat()), Double.parseDouble(point.getLocation().getLng()));
                LatLng currentLatLng = PointManager.getInstance().getCurrentLocation();
                double distance = DistanceUtil.getDistance(currentLatLng, targetLatLng);
                txtOne.setText(String.format(mContext.getString(R.string.navigation_work_station), stationName));
                txtTwo.setText(String.format(mContext.getString(R.string.navigation_distance_num), (int) distance));
                // Fills txtThree with how far the next bus is from the boarding station.
                getLineCurrentLocation(directionData.getDirectionID() + "", directionData.getBeginStationID());
            }
            break;
            case 2: //等车
            {
                int routeposition = 0;
                for (int i = 0; i < routeList.size(); i++)
                {
                    Route route = routeList.get(i);
                    if (route.getIndex() == routeIndex)
                    {
                        routeposition = i;
                        break;
                    }
                }
                // While waiting, the current route is the bus leg itself, so its own direction
                // data is polled.
                DirectionData directionData = routeList.get(routeposition).getDirectionData();
                getWaitBusInfo(directionData.getDirectionID() + "", directionData.getBeginStationID());
            }
            break;
            case 3: //乘车中
            {
                int routeposition = 0;
                for (int i = 0; i < routeList.size(); i++)
                {
                    Route route = routeList.get(i);
                    if (route.getIndex() == routeIndex)
                    {
                        routeposition = i;
                        break;
                    }
                }
                // While riding, the panel shows the leg's end station and the distance to the
                // current route's end point. txtThree is hidden.
                DirectionData directionData = routeList.get(routeposition).getDirectionData();
                String stationName = BusInfoUtils.getStationNameByStationId(mContext, directionData.getEndStationID()).getSiteName();
                Point point = routeList.get(routeposition).getEndPoint();
                LatLng targetLatLng = new LatLng(Double.parseDouble(point.getLocation().getLat()), Double.parseDouble(point.getLocation().getLng()));
                LatLng currentLatLng = PointManager.getInstance().getCurrentLocation();
                double distance = DistanceUtil.getDistance(currentLatLng, targetLatLng);
                txtOne.setText(String.format(mContext.getString(R.string.navigation_busing_endstation), stationName));
                txtTwo.setText(String.format(mContext.getString(R.string.navigation_busing_distance), (int) distance));
                txtThree.setVisibility(View.GONE);
            }

            break;
            case 4: //走向目的地
            {
                int routeposition = 0;
                for (int i = 0; i < routeList.size(); i++)
                {
                    Route route = routeList.get(i);
                    if (route.getIndex() == routeIndex)
                    {
                        routeposition = i;
                        break;
                    }
                }
                // The last walk is measured to the application's destination point, not to a route
                // end point.
                Point destination = ((OuyuApplication) mContext.getApplicationContext()).destination;
                Point prePoint = routeList.get(routeposition).getBeginPoint();
                LatLng currentLatLng = PointManager.getInstance().getCurrentLocation();
                LatLng targetLatLng = new LatLng(Double.parseDouble(destination.getLocation().getLat()), Double.parseDouble(destination.getLocation().getLng()));
                double distance = DistanceUtil.getDistance(currentLatLng, targetLatLng);

                txtOne.setText(String.format(mContext.getString(R.string.navigation_work_station), destination.getDec()));
                txtTwo.setText(String.format(mContext.getString(R.string.navigation_distance_num), (int) distance));
                txtThree.setVisibility(View.GONE);
            }
            break;
        }
        // Stored after the switch, so the next tick compares against this status.
        beforeStatus = status;
    }

    private int beforeStatus = 0;

    private void getLineCurrentLocation(final String directionID, final String stationID)
    {
        HttpParams params = new HttpParams();
        // Only directionID is sent. stationID is used locally to count stops between the bus and
        // the station.
        params.put("directionID", directionID);
        kjh.post(UrlConstant.DIRECTION, params, false, new HttpCallBack()
        {
            @Override
            public void onSuccess(String t)
            {
                if (t != null)
                {
                    try
                    {
                        LineCurrentResult lineCurrentResult = gson.fromJson(t, LineCurrentResult.class);
                        if (lineCurrentResult != null)
                        {
                            List<Bus> busList = lineCurrentResult.getBusList();
                            // Counts stops between the nearest bus and the station. A count of 0
                            // or 1 starts the alert sound, and only a count above 0 is shown as a
                            // number. For example, 3 gives the tip with 3, and 0 plays the sound
                            // and shows the no-vehicle text.
                            int num = BusInfoUtils.getBusSiteNumByDirectionID(mContext, directionID, stationID, busList);
                            if (num == 1 || num == 0)
                            {
                                MediaPlayerManager.getInstance(mContext).start();
                            }
                            String lineName = BusInfoUtils.getDiretionInfoByDirectionID(mContext, directionID).getLineName();
                            txtThree.setVisibility(View.VISIBLE);
                            txtThree.setText(num > 0 ? String.format(mContext.getString(R.string.navigation_line_tip), lineName, num) : lineName + " 暂无车辆信息");

                        }
                    } catch (Exception e)
                    {
                        // Parse or lookup errors are only printed, so the panel keeps its previous
                        // text.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg)
            {
                // HTTP failures do nothing beyond the base call. The next tick tries again.
                super.onFailure(errorNo, strMsg);
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
            }
        });
    }

    /**
     * Same request as getLineCurrentLocation, but for the waiting stage. It writes the line name
     * and bus count into txtOne and txtTwo and hides txtThree.
     */
    private void getWaitBusInfo(final String directionID, final String stationID)
    {
        HttpParams params = new HttpParams();
        params.put("directionID", directionID);
        kjh.post(UrlConstant.DIRECTION, params, false, new HttpCallBack()
        {
            @Override
            public void onSuccess(String t)
            {
                if (t != null)
                {
                    try
                    {
                        LineCurrentResult lineCurrentResult = gson.fromJson(t, LineCurrentResult.class);
                        if (lineCurrentResult != null)
                        {
                            List<Bus> busList = lineCurrentResult.getBusList();
                            // The rule is the same here: 0 or 1 stops plays the sound, and a count
                            // above 0 is shown in the text.
                            int num = BusInfoUtils.getBusSiteNumByDirectionID(mContext, directionID, stationID, busList);
                            if (num == 1 || num == 0)
                            {
                                MediaPlayerManager.getInstance(mContext).start();
                            }
                            String lineName = BusInfoUtils.getDiretionInfoByDirectionID(mContext, directionID).getLineName();
                            txtOne.setText(String.format(mContext.getString(R.string.navigation_wait_bus), lineName));
                            txtTwo.setText(num > 0 ? String.format(mContext.getString(R.string.navigation_wait_bus_num), num) : "暂无车辆信息");
                            txtThree.setVisibility(View.GONE);
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg)
            {
                super.onFailure(errorNo, strMsg);
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
            }
        });
    }

    private void drawPathInfoToMap(Plan plan, Point bPoint, Point ePoint)
    {
        // Clears everything, including any point markers and popup, then draws the origin and
        // destination markers followed by one begin marker and one polyline per route.
        baiduMap.clear();

        LatLng originLatlng = new LatLng(Double.parseDouble(bPoint.getLocation().getLat()),
                Double.parseDouble(bPoint.getLocation().getLng()));
        MarkerOptions originOption = new MarkerOptions().position(originLatlng).icon(iconStart);
        Bundle originDes = new Bundle();
        originDes.putString("des", bPoint.getDec());
        originOption.extraInfo(originDes);
        baiduMap.addOverlay(originOption);
        LatLng destinationPointLatlng = new LatLng(Double.parseDouble(ePoint.getLocation().getLat()),
                Double.parseDouble(ePoint.getLocation().getLng()));
        MarkerOptions destinationOption = new MarkerOptions().position(destinationPointLatlng).icon(iconEnd);
        Bundle destinationDes = new Bundle();
        destinationDes.putString("des", ePoint.getDec());
        destinationOption.extraInfo(destinationDes);
        baiduMap.addOverlay(destinationOption);
        List<Route> routeList = plan.getRoute();

        for (int i = 0; i < routeList.size(); i++)
        {
            Route route = routeList.get(i);
            String path = route.getPath();
            // A path is semicolon-separated points, each written with longitude first. For
            // example, "10.5,20.25;10.6,20.3" gives LatLng(20.25, 10.5) and LatLng(20.3, 10.6).
            String[] pathArray = path.split(";");
            List<LatLng> pointList = new ArrayList<>();
            for (int j = 0; j < pathArray.length; j++)
            {
                // 路径点格式为 "经度,纬度"
                String[] pointArr = pathArray[j].split(",");
                // LatLng takes latitude first, so the second field goes first.
                LatLng latLng = new LatLng(Double.parseDouble(pointArr[1]), Double.parseDouble(pointArr[0]));
                pointList.add(latLng);
            }
            Point beginPoint = route.getBeginPoint();
            LatLng beginLatlng = new LatLng(Double.parseDouble(beginPoint.getLocation().getLat()),
                    Double.parseDouble(beginPoint.getLocation().getLng()));
            // Routes of type 1 get the walk icon and one line color. Every other type gets the bus
            // icon and a different color.
            if (route.getRouteType() == 1)
            {
                MarkerOptions beginOption = new MarkerOptions().position(beginLatlng).icon(iconWalk);
                Bundle des = new Bundle();
                des.putString("des", beginPoint.getDec());
                beginOption.extraInfo(des);
                baiduMap.addOverlay(beginOption);
                OverlayOptions overlayOptions = new PolylineOptions().width(10).color(Color.parseColor("#53a2f0"))
                        .points(pointList);
                baiduMap.addOverlay(overlayOptions);
            } else
            {
                MarkerOptions beginOption = new MarkerOptions().position(beginLatlng).icon(iconBus);
                Bundle des = new Bundle();
                des.putString("des", beginPoint.getDec());
                beginOption.extraInfo(des);
                baiduMap.addOverlay(beginOption);
                OverlayOptions overlayOptions = new PolylineOptions().width(10).color(Color.parseColor("#F7A90B"))
                        .points(pointList);
                baiduMap.addOverlay(overlayOptions);
            }
            // The same listener is set again for each route. An empty route list leaves it unset
            // by this method.
            baiduMap.setOnMarkerClickListener(this);
        }

    }

    public void setParentActivity(KJActivity activity, boolean showBackBtn, int searchType)
    {
        // Must be called before initWidget for the back-button flag to apply. The activity and
        // searchType are read later, on tap and on search.
        this.parentActivity = activity;
        this.showBackImage = showBackBtn;
        this.searchType = searchType;
    }

    public void setEditTrip(Trip editTrip)
    {
        // Must be set before initData runs to prefill the points. getNavigationInfo reads it again
        // on each successful search.
        this.editTrip = editTrip;
    }
}
