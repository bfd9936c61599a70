/*
 * Shows one bus stop received in the "station" extra: its name, the distance and time from the
 * current location, and the lines through it. The lines are loaded from the server by site ID.
 * Tapping a line opens LineDetailInfoActivity with that line and the first local station ID found
 * for the site. The collection icon adds or removes the stop when a phone number is stored, and
 * opens login otherwise.
 */
package ouyu.fuzhou.com.ouyu.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;

import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.adapter.NearbyLinesAdapter;
import ouyu.fuzhou.com.ouyu.config.ConfigPreferences;
import ouyu.fuzhou.com.ouyu.db.ContactsDataBase;
import ouyu.fuzhou.com.ouyu.model.Line;
import ouyu.fuzhou.com.ouyu.model.LineSiteResult;
import ouyu.fuzhou.com.ouyu.model.Site;
import ouyu.fuzhou.com.ouyu.model.Station;
import ouyu.fuzhou.com.ouyu.utils.BusInfoUtils;
import ouyu.fuzhou.com.ouyu.utils.CollectManager;
import ouyu.fuzhou.com.ouyu.utils.PointManager;

public class LineAndSiteActivity extends OYBaseActivity {

    private final String TAG = LineAndSiteActivity.class.getName();

    @BindView(id = R.id.layoutSite)
    private View layoutSite;

    @BindView(id = R.id.layoutLine)
    private View layoutLine;

    @BindView(click = true,id = R.id.imgBack)
    private View imgBack;

    @BindView(click = true,id = R.id.imgCollection)
    private ImageView imgCollection;

    @BindView(id = R.id.listViewLine)
    private ListView listViewLine;

    @BindView(id = R.id.txtSiteName)
    private TextView txtSiteName;

    @BindView(id = R.id.txtSiteDesc)
    private TextView txtSiteDesc;

    private NearbyLinesAdapter nearbyLinesAdapter;

    private Gson gson;
    private KJHttp kjh;

    private Context mContext;

    private ContactsDataBase contactsDataBase;

    private Station station;

    /**
     * Set only when the local site lookup returns at least one station ID. Until then, null is
     * what gets passed to the detail screen.
     */
    private String curStationID;

    @Override
    public void setRootView() {
        setContentView(R.layout.line_site_layout);
    }

    @Override
    public void initData() {
        super.initData();
        gson = new Gson();
        kjh = new KJHttp();
        mContext = getApplication();
        station = (Station) getIntent().getSerializableExtra("station");
        contactsDataBase = new ContactsDataBase(mContext);
        // A non-empty stored phone number counts as signed in. Only then is the icon's selected
        // state read from the collection. That check parses the site ID as an int, while
        // CollectManager receives the string form.
        if(!ConfigPreferences.getInstance(mContext).getKeyPhone().equals("")){
            imgCollection.setSelected( ConfigPreferences.getInstance(mContext).checkSiteInCollect(Integer.parseInt(station.getSiteID())));
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // The line list stays hidden until a response parses. A failed or empty response leaves it
        // hidden.
        layoutLine.setVisibility(View.GONE);
        getLineSiteData();
        listViewLine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Line line = nearbyLinesAdapter.getItem(position);
                Intent intent = new Intent();
                intent.setClass(mContext, LineDetailInfoActivity.class);
                intent.putExtra("line", line);
                intent.putExtra("current_station", curStationID);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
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
                if(ConfigPreferences.getInstance(mContext).getKeyPhone().trim().equals("")) {
                    Intent intentLogin = new Intent();
                    intentLogin.setClass(mContext, LoginActivity.class);
                    startActivity(intentLogin);
                }else{
                    // The icon state flips before the CollectManager call, so it shows the
                    // requested state rather than a confirmed result.
                    if(imgCollection.isSelected()){
                        imgCollection.setSelected(false);
                        CollectManager.getInstance(mContext).deleteCollectData(null,station.getSiteID(), 1);
                    }else {
                        imgCollection.setSelected(true);
                        CollectManager.getInstance(mContext).addCollectData(null,station.getSiteID(), 1);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void getLineSiteData() {
        if (station != null) {
            txtSiteName.setText(station.getSiteName());
            LatLng targetLatLng = new LatLng(station.getLat(), station.getLng());
            LatLng currentLatLng = PointManager.getInstance().getCurrentLocation();
            // The distance is in meters between the current location and the stop. The second
            // figure is distance / 1.6 / 60, truncated. For example, 960 m gives 960 / 1.6 = 600,
            // then 600 / 60 = 10.
            double distance = DistanceUtil.getDistance(currentLatLng, targetLatLng);
            txtSiteDesc.setText(String.format(mContext.getString(R.string.bus_site_detail_info), (int) distance, (int) (distance / 1.6 / 60)));
        }

        HttpParams params = new HttpParams();
        params.put("sid", station.getSiteID());
        kjh.post("http://api.transit.example/station.php", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                if (t != null) {
                    try {
                        LineSiteResult lineSiteResult = gson.fromJson(t, LineSiteResult.class);
                        if (lineSiteResult != null) {
                            // Maps the site ID from the reply to a locally stored Site. Its first
                            // station ID is used both for the detail screen and inside
                            // lineSiteResult, which the adapter receives.
                            Site site = BusInfoUtils.getSiteInfoBySiteID(mContext, lineSiteResult.getSiteID());
                            if(site != null && site.getStationIDList().size() > 0) {
                                curStationID = site.getStationIDList().get(0).toString();
                                lineSiteResult.setStationID(site.getStationIDList().get(0));
                            }
                            // A new adapter is built for each successful response and is given the
                            // contacts database opened in initData.
                            nearbyLinesAdapter = new NearbyLinesAdapter(listViewLine, lineSiteResult, mContext,contactsDataBase);
                            listViewLine.setAdapter(nearbyLinesAdapter);
                            layoutLine.setVisibility(View.VISIBLE);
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
