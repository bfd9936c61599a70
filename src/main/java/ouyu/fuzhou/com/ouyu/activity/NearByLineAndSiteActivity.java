/*
 * Shows the bus stop nearest the user's current location and the lines near it, using a response
 * from the nearby endpoint that is requested in initWidget and again on every onResume. The site
 * panel and line panel stay hidden until a response fills them. Tapping a line opens its detail
 * screen, tapping the stop opens the stop screen, and search text from either the keyboard action
 * or the search icon goes to the search results screen. The star toggles the stop as a favourite
 * through CollectManager, which reports back through the two callbacks at the end, and those
 * callbacks update the application-wide collectList.
 */
package ouyu.fuzhou.com.ouyu.activity;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;

import ouyu.fuzhou.com.ouyu.OuyuApplication;
import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.adapter.NearbyLinesAdapter;
import ouyu.fuzhou.com.ouyu.config.ConfigPreferences;
import ouyu.fuzhou.com.ouyu.db.ContactsDataBase;
import ouyu.fuzhou.com.ouyu.model.Collect;
import ouyu.fuzhou.com.ouyu.model.CollectData;
import ouyu.fuzhou.com.ouyu.model.Line;
import ouyu.fuzhou.com.ouyu.model.LineSiteResult;
import ouyu.fuzhou.com.ouyu.model.Station;
import ouyu.fuzhou.com.ouyu.net.UrlConstant;
import ouyu.fuzhou.com.ouyu.utils.BusInfoUtils;
import ouyu.fuzhou.com.ouyu.utils.CollectManager;
import ouyu.fuzhou.com.ouyu.utils.PointManager;
import ouyu.fuzhou.com.ouyu.utils.SystemUtil;
import ouyu.fuzhou.com.ouyu.utils.UMengAnalyticsEvent;

/**
 * Registered as CollectManager's listener in initData so that add and delete results arrive in
 * addCollectData and deleteCollectData.
 */
public class NearByLineAndSiteActivity extends OYBaseActivity implements CollectManager.CollectRequestListener {

    private final String TAG = NearByLineAndSiteActivity.class.getName();

    private Context mContext;

    private KJHttp kjh;

    private Gson gson;
    //支线列表
    @BindView(id = R.id.listViewLine)
    private ListView listViewLine;

    //支线列表适配器
    private NearbyLinesAdapter nearbyLinesAdapter;

    /**
     * Empty until a response resolves to a known station; sent to the line detail screen as the
     * "current_station" extra.
     */
    private String strNearbyStationID;

    //站点详情布局
    @BindView(id = R.id.layoutSite)
    private View layoutSite;

    @BindView(id = R.id.layoutLine)
    private View layoutLine;

    //站点名称
    @BindView(id = R.id.txtSiteName)
    private TextView txtSiteName;
    //站点描述信息
    @BindView(id = R.id.txtSiteDesc)
    private TextView txtSiteDesc;
    //返回按钮
    @BindView(id = R.id.imgBack, click = true)
    private View imgBack;

    @BindView(id = R.id.layoutNearySite, click = true)
    private View layoutNearySite;

    //搜索编辑框
    @BindView(id = R.id.edtSearch)
    private EditText edtSeaech;

    //搜索按钮
    @BindView(id = R.id.imgSearch, click = true)
    private ImageView imgSearch;

    @BindView(id = R.id.imgCollection, click = true)
    private ImageView imgCollection;

    private ContactsDataBase contactsDataBase;

    /**
     * 设置跟视图
     */
    @Override
    public void setRootView() {
        setContentView(R.layout.nearby_line_site_layout);
    }

    @Override
    public void initData() {
        super.initData();

        gson = new Gson();

        kjh = new KJHttp();

        strNearbyStationID = "";

        // This is the application context, not the activity, so the starts at 137 and 199 set
        // FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from a
        // non-activity context.
        mContext = getApplication();

        contactsDataBase = new ContactsDataBase(mContext);

        CollectManager.getInstance(mContext).setCollectRequestListener(this);

    }

    @Override
    public void initWidget() {
        super.initWidget();

        // Both panels start hidden, and getLineSiteData shows each one only when its part of the
        // response is present.
        layoutSite.setVisibility(View.GONE);
        layoutLine.setVisibility(View.GONE);

        getLineSiteData();

        listViewLine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter exists only after a response with a line list, because listViewLine
                // has no items to click before that.
                Line line = nearbyLinesAdapter.getItem(position);
                Intent intent = new Intent();
                intent.setClass(mContext, LineDetailInfoActivity.class);
                intent.putExtra("line",line);
                intent.putExtra("current_station",strNearbyStationID);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                MobclickAgent.onEvent(mContext,UMengAnalyticsEvent.EVENT_NEARBY_LINE);
            }
        });

        edtSeaech.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard state rather than only hiding it, unlike
                // hideSoftInputFromWindow in the search-icon branch.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                //处理事件
                String edtStr = edtSeaech.getText().toString().trim();
                Intent intent = new Intent();
                intent.setClass(NearByLineAndSiteActivity.this, SearchResultActivity.class);
                intent.putExtra("searchContent", edtStr);
                startActivity(intent);
                MobclickAgent.onEvent(mContext,UMengAnalyticsEvent.EVENT_SEARCH_BUS_CLICK);
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.imgCollection:
                // An empty stored phone number counts as not logged in, so the user goes to login
                // instead of changing the favourite.
                if(ConfigPreferences.getInstance(mContext).getKeyPhone().trim().equals("")){
                    Intent intentLogin = new Intent();
                    intentLogin.setClass(mContext, LoginActivity.class);
                    startActivity(intentLogin);
                }else{
                    // The tag is the Station set by getLineSiteData. The star's selected state
                    // flips right away, before CollectManager reports the server result.
                    Station station = (Station)txtSiteName.getTag();
                    if(imgCollection.isSelected()){
                        imgCollection.setSelected(false);
                        CollectManager.getInstance(mContext).deleteCollectData(null,station.getSiteID(),1);
                    }else{
                        imgCollection.setSelected(true);
                        CollectManager.getInstance(mContext).addCollectData(null,station.getSiteID(),1);
                    }
                }
                break;
            case R.id.imgSearch:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtSeaech.getWindowToken(), 0);
                //处理事件
                String edtStr = edtSeaech.getText().toString().trim();
                Intent intent = new Intent();
                intent.setClass(NearByLineAndSiteActivity.this, SearchResultActivity.class);
                intent.putExtra("searchContent", edtStr);
                startActivity(intent);
                MobclickAgent.onEvent(mContext,UMengAnalyticsEvent.EVENT_SEARCH_BUS_CLICK);
                break;
            case R.id.layoutNearySite:
                // Passes the same Station object that getLineSiteData stored as the tag on the
                // site name view.
                Station station = (Station)txtSiteName.getTag();
                Intent intentSite = new Intent();
                intentSite.setClass(mContext, LineAndSiteActivity.class);
                intentSite.putExtra("station", station);
                intentSite.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SystemUtil.startActivity(mContext, intentSite);
                MobclickAgent.onEvent(mContext,UMengAnalyticsEvent.EVENT_NEARBY_SITE);
                break;
            default:
                break;
        }
    }

    /**
     * Posts the current coordinates, parses the JSON into LineSiteResult, resolves its station ID
     * to a local Station, fills the site panel and then the line list. Any exception while parsing
     * or filling the views is only printed, and a failed request leaves the screen as it was.
     */
    private void getLineSiteData() {
        HttpParams params = new HttpParams();
        // Each double is turned into a string by concatenation with "" so it can go in as a form
        // field.
        params.put("location[lat]",""+ PointManager.getInstance().getCurrentLocation().latitude);
        params.put("location[lng]",""+PointManager.getInstance().getCurrentLocation().longitude);
        kjh.post(UrlConstant.NEARBY,params,false,new HttpCallBack(){
            @Override
            public void onSuccess(String t) {
                if(t!=null){
                    try {
                        LineSiteResult lineSiteResult = gson.fromJson(t,LineSiteResult.class);
                        if (lineSiteResult != null) {
                            // If no local station matches, the site panel is left as it was, but
                            // the line list below is still filled.
                            Station station = BusInfoUtils.getStationNameByStationId(mContext, lineSiteResult.getStationID());
                            if (station != null) {
                                strNearbyStationID = lineSiteResult.getStationID();

                                txtSiteName.setTag(station);
                                txtSiteName.setText(station.getSiteName());

                                LatLng targetLatLng = new LatLng(station.getLat(), station.getLng());
                                LatLng currentLatLng = PointManager.getInstance().getCurrentLocation();
                                // The distance is in metres.
                                double distance = DistanceUtil.getDistance(currentLatLng, targetLatLng);
                                // Both values are cut to int. For example, 480 m gives 480 / 1.6 =
                                // 300, then 300 / 60 = 5, so the string is formatted with 480 and
                                // 5.
                                txtSiteDesc.setText(String.format(mContext.getString(R.string.bus_site_detail_info),
                                        (int) distance, (int)(distance / 1.6 / 60)));
                                layoutSite.setVisibility(View.VISIBLE);
                                // When the user is not logged in, the star keeps its current
                                // selected state.
                                if(ConfigPreferences.getInstance(mContext).getKeyPhone().trim().equals("")){
                                }else {
                                    String siteID = station.getSiteID();
                                    // parseInt throws on a non-numeric site ID. The outer catch
                                    // then skips the line-list step for this response.
                                    imgCollection.setSelected(ConfigPreferences.getInstance(mContext).checkSiteInCollect(Integer.parseInt(siteID)));
                                }
                            }
                            // This check does not depend on the station lookup, so lines can
                            // appear even when the site panel stays hidden.
                            if(lineSiteResult.getLineList()!=null){
                                // Each response builds a new adapter, which replaces the previous
                                // list contents.
                                nearbyLinesAdapter = new NearbyLinesAdapter(listViewLine, lineSiteResult, mContext,contactsDataBase);
                                listViewLine.setAdapter(nearbyLinesAdapter);
                                layoutLine.setVisibility(View.VISIBLE);
                            }
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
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
    public void onResume() {
        super.onResume();
        // Fetching again on each resume refreshes the nearest stop, distance and lines for
        // wherever the user is now.
        getLineSiteData();


    }

    @Override
    public void addCollectData(CollectData collectData) {
        // A result of 0 is treated as success. The response fields are then copied into a Collect
        // that is appended to the application-wide list.
        if (collectData.getResult() == 0) {
            Collect collect = new Collect();
            collect.setIndex_id(collectData.getIndex_id());
            collect.setLineid(collectData.getLineid());
            collect.setStopid(collectData.getStopid());
            collect.setType(collectData.getType());
            ((OuyuApplication)mContext.getApplicationContext()).collectList.add(collect);
        } else {
            Toast.makeText(mContext, "收藏失败", Toast.LENGTH_SHORT).show();
        }
        // This runs on both outcomes, so the stored preferences always mirror the in-memory
        // collectList after an add.
        ConfigPreferences.getInstance(mContext).setCollectDataList(((OuyuApplication)mContext.getApplicationContext()).collectList);
    }

    @Override
    public void deleteCollectData(CollectData collectData) {
        if(collectData.getResult()==0){
            Collect collect = new Collect();
            collect.setIndex_id(collectData.getIndex_id());
            collect.setLineid(collectData.getLineid());
            collect.setStopid(collectData.getStopid());
            collect.setType(collectData.getType());
            ((OuyuApplication)mContext.getApplicationContext()).collectList.remove(collect);
        }else{
            Toast.makeText(mContext, "删除收藏失败", Toast.LENGTH_SHORT).show();
        }
    }
}
