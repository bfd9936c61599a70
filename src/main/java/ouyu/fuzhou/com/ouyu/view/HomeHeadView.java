/*
 * A home-screen header that shows the weather, two web-page shortcut buttons and a three-line
 * status strip driven by navigation state. When attached to a window it fetches weather and button
 * data over HTTP, asks NavigationManager to refresh the toolbar, and starts a task that repeats
 * every 10 seconds. That task rereads the navigation status, route index, station id and the
 * application's plan, then rewrites the strip. Statuses 1 and 2 also send bus-position requests
 * whose callbacks write into the same text views later. The status the task stores also decides
 * whether a toolbar click does anything.
 */
package ouyu.fuzhou.com.ouyu.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

import ouyu.fuzhou.com.ouyu.OuyuApplication;
import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.activity.CommonAddressActivity;
import ouyu.fuzhou.com.ouyu.activity.LoginActivity;
import ouyu.fuzhou.com.ouyu.activity.NearByLineAndSiteActivity;
import ouyu.fuzhou.com.ouyu.activity.NewsInfoActivity;
import ouyu.fuzhou.com.ouyu.config.ConfigPreferences;
import ouyu.fuzhou.com.ouyu.model.Bus;
import ouyu.fuzhou.com.ouyu.model.ButtonInfo;
import ouyu.fuzhou.com.ouyu.model.Buttons;
import ouyu.fuzhou.com.ouyu.model.DirectionData;
import ouyu.fuzhou.com.ouyu.model.LineCurrentResult;
import ouyu.fuzhou.com.ouyu.model.Plan;
import ouyu.fuzhou.com.ouyu.model.Point;
import ouyu.fuzhou.com.ouyu.model.Route;
import ouyu.fuzhou.com.ouyu.model.Station;
import ouyu.fuzhou.com.ouyu.model.Toolbar;
import ouyu.fuzhou.com.ouyu.model.Weather;
import ouyu.fuzhou.com.ouyu.model.WeatherResult;
import ouyu.fuzhou.com.ouyu.utils.BusInfoUtils;
import ouyu.fuzhou.com.ouyu.utils.NavigationManager;
import ouyu.fuzhou.com.ouyu.utils.PointManager;
import ouyu.fuzhou.com.ouyu.utils.SystemUtil;
import ouyu.fuzhou.com.ouyu.utils.UMengAnalyticsEvent;

/**
 * Acts as the click listener for its own child layouts, so a single onClick dispatches on the
 * clicked view's id.
 */
public class HomeHeadView extends LinearLayout implements View.OnClickListener {
    private final String TAG = HomeHeadView.class.getName();
    private Context mContext;
    private KJHttp kjh;
    private Gson gson;
    private TextView txtWeather;
    private TextView txtTemperature;
    private TextView txtAqi;
    private TextView txtAqidec;
    private View layoutToolbar;
    private View layoutBusLine;
    private View layoutGames;
    private View layoutCommonWeal;
    private TextView txtOne;
    private TextView txtTwo;
    private TextView txtThree;
    /**
     * Handler created on the constructing thread, normally the UI thread, so the task and its view
     * updates run there.
     */
    private Handler mHandler = new Handler();
    /**
     * Navigation status copied from NavigationManager on each task run; 0 is also forced when the
     * application holds no plan, and onClick reads it to allow the common-address action.
     */
    private int status = 0;
    /**
     * Self-reposting refresh loop: it clears any pending copy of itself before running, so at most
     * one run stays queued even if it is posted twice.
     */
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(task);
            Log.e("HomeHeadView", "HomeHeadView --> updateViewInfo");
            updateViewInfo();
            // Reposts itself only after updateViewInfo returns, so an exception there ends the
            // loop until the view is next attached.
            mHandler.postDelayed(task, 10 * 1000);
        }
    };

    public HomeHeadView(Context context) {
        this(context, null);
    }

    public HomeHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeHeadView(Context context, AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Kept for inflating resources, reading preferences and starting activities, because the
        // click handlers and HTTP callbacks run after construction.
        mContext = context;
        init();
    }

    private void init() {
        kjh = new KJHttp();
        gson = new Gson();
    }

    /**
     * Child views exist only after inflation, so lookups and click wiring happen here and not in
     * the constructor; the layout must contain every id looked up here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        txtWeather = (TextView) findViewById(R.id.txtWeather);
        txtTemperature = (TextView) findViewById(R.id.txtTemperature);
        txtAqi = (TextView) findViewById(R.id.txtAqi);
        txtAqidec = (TextView) findViewById(R.id.txtAqidec);
        layoutBusLine = findViewById(R.id.layoutBusLine);
        layoutBusLine.setOnClickListener(this);
        layoutGames = findViewById(R.id.layoutGames);
        layoutGames.setOnClickListener(this);
        layoutCommonWeal = findViewById(R.id.layoutCommonWeal);
        layoutCommonWeal.setOnClickListener(this);
        txtOne = (TextView) findViewById(R.id.txtOne);
        txtTwo = (TextView) findViewById(R.id.txtTwo);
        txtThree = (TextView) findViewById(R.id.txtThree);
        layoutToolbar = findViewById(R.id.layoutToolbar);
        layoutToolbar.setOnClickListener(this);

    }

    //在attachedtowindow中获取数据
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Network fetches start on attach; their callbacks write to the views found in
        // onFinishInflate, which has already run by this point.
        getWeatherInfo();
        getButtonInfo();
        NavigationManager.getInstance(mContext).getToolbar();
        // Runs the first status update right away; later runs follow every 10 seconds.
        mHandler.post(task);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the repeating task so it does not keep touching views of a detached header;
        // requests already sent still run their callbacks.
        mHandler.removeCallbacks(task);
    }

    /**
     * Refetches the same data as onAttachedToWindow but does not start or restart the status task.
     */
    public void refreshView() {
        getWeatherInfo();
        getButtonInfo();
        NavigationManager.getInstance(mContext).getToolbar();
    }

    //获取天气信息
    private void getWeatherInfo() {
        // On success the response is parsed as WeatherResult; if parsing fails or the weather part
        // is missing, the four views keep their previous text.
        kjh.get("http://api.transit.example/weather.php", new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                Log.e(TAG, "getWeatherInfo()-->" + t);
                if (t != null) {
                    WeatherResult weatherInfo = null;
                    try {
                        weatherInfo = gson.fromJson(t, WeatherResult.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (weatherInfo != null && weatherInfo.getWeather() != null) {
                        Weather weather = weatherInfo.getWeather();
                        txtWeather.setText(weather.getTypedec());
                        // The temperature is shown with a Celsius suffix, so a value of 23
                        // displays as 23°C.
                        txtTemperature.setText(weather.getTemperature() + "°C");
                        txtAqi.setText(weather.getAqi());
                        txtAqidec.setText(weather.getAqidec());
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

    //获取常用工具信息
    private void getToolbar() {
        HttpParams params = new HttpParams();
        params.put("uid", ConfigPreferences.getInstance(mContext).getKeyUid());
        LatLng currentLatLng = PointManager.getInstance().getCurrentLocation();
        params.put("location[lat]", "" + currentLatLng.latitude);
        params.put("location[lng]", "" + currentLatLng.longitude);
        params.put("needReturn", "1");

        // Requests toolbar data for the current user and location; a result of 0 with status 0
        // shows the station name, and results 1 to 3 show the no-station text.
        kjh.post("http://api.transit.example/index.php?request=toolbar", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (t != null) {
                    try {
                        Toolbar toolbar = gson.fromJson(t, Toolbar.class);
                        if (toolbar == null) {
                            txtOne.setText("暂无附近站点信息");
                            txtTwo.setVisibility(View.INVISIBLE);
                            txtThree.setText("常用地址");
                        } else {
                            switch (toolbar.getResult()) {
                                case 0:
                                    //根据当前状态设置Text
                                    if (toolbar.getStatus() == 0) {
                                        //查找对应的公交站点信息
                                        Station station = BusInfoUtils.getStationNameByStationId(mContext, toolbar.getStationid());
                                        if (station != null) {
                                            String stationName = station.getSiteName();
                                            if (stationName != null && !stationName.trim().equals("")) {
                                                txtOne.setText(stationName);
                                            } else {
                                                txtOne.setText("暂无附近站点信息");
                                            }
                                            txtTwo.setVisibility(View.INVISIBLE);
                                            txtThree.setText("常用地址");
                                        } else {
                                            txtOne.setText("暂无附近站点信息");
                                            txtTwo.setVisibility(View.INVISIBLE);
                                            txtThree.setText("常用地址");
                                            //获取当前位置再次请求toolbar()
                                            NavigationManager.getInstance(mContext).getToolbar();
                                        }
                                    }
                                    break;
                                case 1:
                                case 2:
                                case 3:
                                    txtOne.setText("暂无附近站点信息");
                                    txtTwo.setVisibility(View.INVISIBLE);
                                    txtThree.setText("常用地址");
                                    break;
                            }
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

    //获取小工具信息
    private void getButtonInfo() {
        // Fetches the shortcut list and stores each matching entry as a tag on its layout; onClick
        // later reads these tags, so a failed or pending request leaves the tags null.
        kjh.get("http://api.transit.example/index.php?request=btns", new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (t != null) {
                    try {
                        // Any exception during parsing or traversal is caught below, leaving tags
                        // set before it in place.
                        Buttons buttons = gson.fromJson(t, Buttons.class);
                        List<ButtonInfo> buttonInfoList = buttons.getButtonList();
                        if (buttonInfoList != null) {
                            for (int index = 0; index < buttonInfoList.size(); index++) {
                                ButtonInfo buttonInfo = buttonInfoList.get(index);
                                // Entries are matched by exact title; other titles are ignored,
                                // and a later duplicate overwrites an earlier tag.
                                if (buttonInfo.getTitle().equals("青运")) {
                                    layoutGames.setTag(buttonInfo);
                                } else if (buttonInfo.getTitle().equals("乐活")) {
                                    layoutCommonWeal.setTag(buttonInfo);
                                }
                            }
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Ignored while a navigation status other than 0 is active; otherwise a user with no
            // stored phone is sent to login first.
            case R.id.layoutToolbar:
                //空闲状态可以切换到常用地址
                if (status == 0) {
                    Intent intent = new Intent();
                    // A new-task flag is needed when the start comes from a context that is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The phone value is trimmed, so a phone of only spaces counts as not logged
                    // in.
                    if (ConfigPreferences.getInstance(mContext).getKeyPhone().trim().equals("")) {
                        intent.setClass(mContext, LoginActivity.class);
                        SystemUtil.startActivity(mContext, intent);
                    } else {
                        intent.setClass(mContext, CommonAddressActivity.class);
                        SystemUtil.startActivity(mContext, intent);
                    }
                }
                break;
            //附近公交
            case R.id.layoutBusLine:
                Intent intent = new Intent();
                intent.setClass(mContext, NearByLineAndSiteActivity.class);
                mContext.startActivity(intent);
                HashMap<String, String> valuesMap = new HashMap<String, String>();
                valuesMap.put("title", "公交路线");
                // Logs an analytics event with the button title so taps on each home button can be
                // counted apart.
                MobclickAgent.onEvent(mContext, UMengAnalyticsEvent.EVENT_HOME_MAIN_BUTTON, valuesMap);
                break;
            //青运
            case R.id.layoutGames:
                // The tag is the ButtonInfo stored by getButtonInfo; while it is null the button
                // data has not arrived, so a network hint is shown.
                ButtonInfo buttongames = (ButtonInfo) layoutGames.getTag();
                if (buttongames == null) {
                    Toast.makeText(mContext, "请检查网络是否开启", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent1 = new Intent();
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.putExtra("url", buttongames.getUrl());
                    intent1.putExtra("title", buttongames.getTitle());
                    intent1.setClass(mContext, NewsInfoActivity.class);
                    SystemUtil.startActivity(mContext, intent1);
                    HashMap<String, String> valuesMap1 = new HashMap<String, String>();
                    valuesMap1.put("title", buttongames.getTitle());
                    MobclickAgent.onEvent(mContext, UMengAnalyticsEvent.EVENT_HOME_MAIN_BUTTON, valuesMap1);
                }
                break;
            //乐活
            case R.id.layoutCommonWeal:
                ButtonInfo buttonCommonWeal = (ButtonInfo) layoutCommonWeal.getTag();
                if (buttonCommonWeal == null) {
                    Toast.makeText(mContext, "请检查网络是否开启", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent2 = new Intent();
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Unlike the other shortcut, this one requires a logged-in user before opening
                    // its page.
                    if (ConfigPreferences.getInstance(mContext).getKeyPhone().trim().equals("")) {
                        intent2.setClass(mContext, LoginActivity.class);
                        SystemUtil.startActivity(mContext, intent2);
                    } else {
                        // The user id is appended as a query parameter, so a url of /a with uid 7
                        // becomes /a?uid=7; the stored url must not already hold a query string.
                        String url = buttonCommonWeal.getUrl() + "?uid=" + ConfigPreferences.getInstance(mContext).getKeyUid();
                        intent2.putExtra("url", url);
                        intent2.putExtra("title", buttonCommonWeal.getTitle());
                        intent2.setClass(mContext, NewsInfoActivity.class);
                        SystemUtil.startActivity(mContext, intent2);
                        HashMap<String, String> valuesMap2 = new HashMap<String, String>();
                        valuesMap2.put("title", buttonCommonWeal.getTitle());
                        MobclickAgent.onEvent(mContext, UMengAnalyticsEvent.EVENT_HOME_MAIN_BUTTON, valuesMap2);
                    }
                }
                break;
            default:
                break;
        }
    }

    //更新界面信息
    private void updateViewInfo() {
        //获取当前状态
        status = NavigationManager.getInstance(mContext).getStatus();
        // Route index picks which leg of the plan is current; it is matched against each Route's
        // own index, not its list position.
        int routeIndex = NavigationManager.getInstance(mContext).getRouteIndex();
        String stationId = NavigationManager.getInstance(mContext).getStationId();
        // The active plan lives on the application object; without one the status is forced to 0
        // and the route list stays empty.
        Plan plan = ((OuyuApplication) mContext.getApplicationContext()).plan;
        List<Route>routeList = new ArrayList<Route>();
        if (plan == null) {
            status = 0;
        } else {
            routeList = plan.getRoute();
        }
        Log.i("updateViewInfo", "status = " + status + " routeIndex = " + routeIndex);
        //根据当前状态设置textview
        switch (status) {
            case 0:
                // Resets the visibility that statuses 3 and 4 set to GONE.
                txtThree.setVisibility(View.VISIBLE);
                //查找对应的公交站点信息
                Station station = BusInfoUtils.getStationNameByStationId(mContext, stationId);
                // A missing station, or one with a blank name, both show the no-station text and
                // ask NavigationManager to refresh the toolbar.
                if (station != null) {
                    String stationName = station.getSiteName();
                    //判断当前店名是否为空
                    if (stationName != null && !stationName.trim().equals("")) {
                        txtOne.setText(stationName);
                    } else {
                        NavigationManager.getInstance(mContext).getToolbar();
                        txtOne.setText("暂无附近站点信息");
                    }
                    txtTwo.setVisibility(View.INVISIBLE);
                    txtThree.setText("常用地址");
                } else {
                    txtOne.setText("暂无附近站点信息");
                    txtTwo.setVisibility(View.INVISIBLE);
                    txtThree.setText("常用地址");
                    //获取当前位置再次请求toolbar()
                    NavigationManager.getInstance(mContext).getToolbar();
                }
                break;
            case 1:
                // Position of the leg whose index equals routeIndex; if none matches it stays 0,
                // so the first leg is used.
                int routePosition = 0;
                for (int i = 0; i < routeList.size(); i++) {
                    Route route = routeList.get(i);
                    if (route.getIndex() == routeIndex) {
                        routePosition = i;
                        break;
                    }
                }
                // The next leg supplies the boarding station and direction, while the current
                // leg's end point gives the position to walk to.
                DirectionData directionData = routeList.get(routePosition + 1).getDirectionData();
                Point point = routeList.get(routePosition).getEndPoint();
                String stationName = BusInfoUtils.getStationNameByStationId(mContext, directionData.getBeginStationID()).getSiteName();
                LatLng stationPosition = new LatLng(Double.parseDouble(point.getLocation().getLat()),
                        Double.parseDouble(point.getLocation().getLng()));
                LatLng currentLatLng = PointManager.getInstance().getCurrentLocation();
                // Straight-line distance between the two points, cast to int below, which drops
                // the fraction (153.8 shows as 153).
                double distance = DistanceUtil.getDistance(currentLatLng, stationPosition);

                txtOne.setVisibility(View.VISIBLE);
                txtTwo.setVisibility(View.VISIBLE);
                txtOne.setText(String.format(mContext.getString(R.string.navigation_work_station), stationName));
                // The bus-count request fills txtThree later, when its response arrives.
                txtTwo.setText(String.format(mContext.getString(R.string.navigation_distance_num), (int) distance));
                //获取当前线路信息
                getLineCurrentLocation("" + directionData.getDirectionID(), directionData.getBeginStationID());
                break;
            case 2:
                int routePosition1 = 0;
                for (int i = 0; i < routeList.size(); i++) {
                    Route route = routeList.get(i);
                    if (route.getIndex() == routeIndex) {
                        routePosition1 = i;
                        break;
                    }
                }
                // In this status the current leg's own direction and begin station are used to
                // look up buses.
                DirectionData directionData1 = routeList.get(routePosition1).getDirectionData();
                getWaitBusInfo("" + directionData1.getDirectionID(), "" + directionData1.getBeginStationID());
                break;
            case 3:
                int routePosition2 = 0;
                for (int i = 0; i < routeList.size(); i++) {
                    Route route = routeList.get(i);
                    if (route.getIndex() == routeIndex) {
                        routePosition2 = i;
                        break;
                    }
                }
                DirectionData directionData2 = routeList.get(routePosition2).getDirectionData();
                // The current leg's end station is the stop shown as where to get off; the
                // distance is measured to that leg's end point.
                String stationName2 = BusInfoUtils.getStationNameByStationId(mContext, directionData2.getEndStationID()).getSiteName();
                Point point2 = routeList.get(routePosition2).getEndPoint();
                LatLng stationPosition2 = new LatLng(Double.parseDouble(point2.getLocation().getLat()),
                        Double.parseDouble(point2.getLocation().getLng()));
                LatLng currentLatLng2 = PointManager.getInstance().getCurrentLocation();
                double distance2 = DistanceUtil.getDistance(currentLatLng2, stationPosition2);
                txtOne.setVisibility(VISIBLE);
                txtTwo.setVisibility(VISIBLE);
                txtOne.setText(String.format(mContext.getString(R.string.navigation_busing_endstation), stationName2));
                txtTwo.setText(String.format(mContext.getString(R.string.navigation_busing_distance), (int) distance2));
                // Hidden in this status; status 0 shows it again.
                txtThree.setVisibility(View.GONE);
                break;
            case 4:
                int routePosition3 = 0;
                for (int i = 0; i < routeList.size(); i++) {
                    Route route = routeList.get(i);
                    if (route.getIndex() == routeIndex) {
                        routePosition3 = i;
                        break;
                    }
                }
                // The final destination is read from the application object, and the distance is
                // measured to it rather than to any leg's point.
                Point destination = ((OuyuApplication) mContext.getApplicationContext()).destination;
                routeList.get(routePosition3).getBeginPoint();
                LatLng currentLatLng3 = PointManager.getInstance().getCurrentLocation();
                LatLng stationPosition3 = new LatLng(Double.parseDouble(destination.getLocation().getLat()),
                        Double.parseDouble(destination.getLocation().getLng()));
                double distance3 = DistanceUtil.getDistance(currentLatLng3, stationPosition3);
                txtOne.setText(String.format(mContext.getString(R.string.navigation_work_station), destination.getDec()));
                txtTwo.setText(String.format(mContext.getString(R.string.navigation_distance_num), (int) distance3));

                // Hidden here as well; statuses 0 and 1 make it visible again.
                txtThree.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    //获取当前线路距离起始位置信息
    private void getLineCurrentLocation(String directionID, String stationID) {

        // Fetches live bus data for one direction; the callback writes only txtThree, so it
        // follows the text already set by status 1.
        HttpParams params = new HttpParams();
        params.put("directionID", directionID);
        kjh.post("http://api.transit.example/direction.php", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                if (t != null) {
                    try {
                        LineCurrentResult lineCurrentResult = gson.fromJson(t, LineCurrentResult.class);
                        if (lineCurrentResult != null) {
                            List<Bus> busList = lineCurrentResult.getBusList();
                            // BusInfoUtils works out a count from the live bus list for the
                            // station; a count of 0 or less shows the line name with the
                            // no-vehicle text.
                            int num = BusInfoUtils.getBusSiteNumByDirectionID(mContext, directionID, stationID, busList);
                            String sourceLineName = BusInfoUtils.getDiretionInfoByDirectionID(mContext, directionID).getLineName();

                            txtThree.setVisibility(VISIBLE);
                            // For example, with a count of 3 the navigation_line_tip format gets
                            // the line name and 3; with 0 it shows the line name followed by the
                            // no-vehicle text.
                            txtThree.setText(num > 0 ? String.format(mContext.getString(R.string.navigation_line_tip), sourceLineName, num) : sourceLineName + " 暂无车辆信息");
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

    //预乘车人数
    private void getWaitBusInfo(String directionID, String stationID) {
        // Sends the same direction request as getLineCurrentLocation but fills the whole strip for
        // the waiting status.
        HttpParams params = new HttpParams();
        params.put("directionID", directionID);
        kjh.post("http://api.transit.example/direction.php", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                if (t != null) {
                    try {
                        LineCurrentResult lineCurrentResult = gson.fromJson(t, LineCurrentResult.class);
                        if (lineCurrentResult != null) {
                            List<Bus> busList = lineCurrentResult.getBusList();
                            int num = BusInfoUtils.getBusSiteNumByDirectionID(mContext, directionID, stationID, busList);
                            String sourceLineName = BusInfoUtils.getDiretionInfoByDirectionID(mContext, directionID).getLineName();
                            // txtOne names the line to wait for; txtTwo shows the count only when
                            // it is above 0, otherwise the no-vehicle text.
                            txtOne.setText(String.format(mContext.getString(R.string.navigation_wait_bus), sourceLineName));
                            txtTwo.setText(num > 0 ? String.format(mContext.getString(R.string.navigation_wait_bus_num), num) : "暂无车辆信息");
                            txtThree.setVisibility(View.GONE);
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
}
