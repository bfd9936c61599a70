/*
 * Lists the user's saved stops and lines fetched from the server. It splits them by type into two
 * lists, each with its own adapter, and hides a section that has no entries. Tapping an entry
 * looks it up in local bus data and opens the stop or line detail screen. A text label switches
 * both adapters between normal and delete mode, and inDelete keeps that mode across reloads. Each
 * load also caches the parsed data in preferences and in the application object's collectList.
 */
package ouyu.fuzhou.com.ouyu.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;

import ouyu.fuzhou.com.ouyu.OuyuApplication;
import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.adapter.CollectAdapter;
import ouyu.fuzhou.com.ouyu.config.ConfigPreferences;
import ouyu.fuzhou.com.ouyu.model.Collect;
import ouyu.fuzhou.com.ouyu.model.CollectData;
import ouyu.fuzhou.com.ouyu.model.Line;
import ouyu.fuzhou.com.ouyu.model.Site;
import ouyu.fuzhou.com.ouyu.model.Station;
import ouyu.fuzhou.com.ouyu.utils.BusInfoUtils;
import ouyu.fuzhou.com.ouyu.utils.ScreenUtil;
import ouyu.fuzhou.com.ouyu.utils.SystemUtil;

public class CollectActivity extends OYBaseActivity {
    @BindView(click = true, id = R.id.imgBack)
    private View imgBack;
    @BindView(click = true, id = R.id.txtEdit)
    private TextView txtEdit;
    @BindView(id = R.id.listViewSite)
    private ListView listViewSite;
    @BindView(id = R.id.listViewLine)
    private ListView listViewLine;
    @BindView(id = R.id.layoutSite)
    private View layoutSite;
    @BindView(id = R.id.layoutLine)
    private View layoutLine;

    private KJHttp kjh;
    private Gson gson;
    /**
     * Current delete mode. Adapters created by a later reload take it over, so a reload keeps the
     * mode.
     */
    private boolean inDelete = false;
    private CollectAdapter lineAdapter,siteAdapter;
    private Context mContext;


    @Override
    public void onResume() {
        // Reloads each time the screen comes back to the front, so the lists follow the server's
        // current data.
        super.onResume();
        getCollectData();
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_collect);
        mContext = this;
    }

    @Override
    public void initData() {
        super.initData();
        gson = new Gson();
        kjh = new KJHttp();
        getCollectData();
    }

    @Override
    public void initWidget() {
        super.initWidget();

    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.txtEdit:
                // The label's text is the state. The first text turns on delete mode in both
                // adapters and changes the label to the second text; the second text reverses
                // this. Each adapter is null until a load has produced entries of its type, hence
                // the null checks.
                String strEdit = txtEdit.getText().toString();
                if (strEdit.equals("编辑")) {
                    if(lineAdapter!=null) lineAdapter.setShowDelete(true);
                    if(siteAdapter!=null) siteAdapter.setShowDelete(true);
                    inDelete = true;
                    txtEdit.setText("完成");
                } else if (strEdit.equals("完成")) {
                    if(lineAdapter!=null) lineAdapter.setShowDelete(false);
                    if(siteAdapter!=null) siteAdapter.setShowDelete(false);
                    inDelete = false;
                    txtEdit.setText("编辑");
                }
                break;
        }
    }

    private void getCollectData() {
        HttpParams params = new HttpParams();
        params.put("uid", ConfigPreferences.getInstance(mContext).getKeyUid());
        // Posts the uid from preferences; the result is handled only in onSuccess, and a null body
        // does nothing.
        kjh.post("http://api.transit.example/collect.php?request=index", params,false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                if (t != null) {
                    CollectData collectData = null;
                    try {
                        collectData = gson.fromJson(t, CollectData.class);
                        // Caching happens before any view changes. If parsing throws, nothing is
                        // cached and collectData stays null.
                        ConfigPreferences.getInstance(mContext).setCollectData(collectData);
                        ((OuyuApplication) mContext.getApplicationContext()).collectList = collectData.getCollectionList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Response could not be parsed
                    if (collectData == null) {
                        return;
                    }
                    List<Collect> collectList = collectData.getCollectionList();
                    // A null list hides both sections. An empty list falls through, and the size
                    // checks below hide both sections.
                    if (collectList == null) {
                        layoutLine.setVisibility(View.GONE);
                        layoutSite.setVisibility(View.GONE);
                        return;
                    } else {
                        List<Collect> lineList = new ArrayList<Collect>();
                        List<Collect> siteList = new ArrayList<Collect>();
                        for (int i = 0; i < collectList.size(); i++) {
                            Collect collect = collectList.get(i);
                            // Type 1 entries go to the stop list and type 2 entries to the line
                            // list; entries of any other type are dropped.
                            switch (collect.getType()) {
                                case 1:
                                    siteList.add(collect);
                                    break;
                                case 2:
                                    lineList.add(collect);
                                    break;
                            }
                        }
                        if (siteList.size() > 0) {
                            layoutSite.setVisibility(View.VISIBLE);
                            // A new adapter is created on each load; it takes over delete mode
                            // from inDelete.
                            siteAdapter = new CollectAdapter(listViewSite, siteList, mContext);
                            siteAdapter.setShowDelete(inDelete);
                            listViewSite.setAdapter(siteAdapter);
                            listViewSite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Collect collect = (Collect) parent.getAdapter().getItem(position);
                                    // Looks the stop up by id in local data; if nothing is found,
                                    // the tap opens nothing.
                                    Site site = BusInfoUtils.getSiteInfoBySiteID(mContext, collect.getStopid());
                                    if (site == null) {
                                        return;
                                    }
                                    Station station = new Station();
                                    station.setSiteID(collect.getStopid());
                                    station.setSiteName(site.getName());
                                    station.setLat(site.getLat());
                                    station.setLng(site.getLng());

                                    Intent intent = new Intent();
                                    intent.setClass(mContext, LineAndSiteActivity.class);
                                    intent.putExtra("station", station);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    SystemUtil.startActivity(mContext, intent);
                                }
                            });
                            // Sizes the list to the total height of its rows, so it has to come
                            // after setAdapter.
                            ScreenUtil.setListViewHeightBasedOnChildren(listViewSite);
                        }else{
                            layoutSite.setVisibility(View.GONE);
                        }
                        if (lineList.size() > 0) {
                            layoutLine.setVisibility(View.VISIBLE);
                            lineAdapter = new CollectAdapter(listViewLine, lineList, mContext);
                            lineAdapter.setShowDelete(inDelete);
                            listViewLine.setAdapter(lineAdapter);
                            listViewLine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Collect collect = (Collect) parent.getAdapter().getItem(position);
                                    // Looks the line up by id in local data; if nothing is found,
                                    // the tap opens nothing.
                                    Line line = BusInfoUtils.getLineInfoByLineID(mContext, collect.getLineid());
                                    if (line == null) {
                                        return;
                                    }
                                    // getDirectionIDList is split on ';' and its first entry
                                    // becomes the default direction. For example, "12;13" gives
                                    // "12", and a value with no ';' is used whole.
                                    line.setDefaultDirectionID(line.getDirectionIDList().split(";")[0]);
                                    Intent intent = new Intent();
                                    intent.setClass(mContext, LineDetailInfoActivity.class);
                                    intent.putExtra("line", line);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    SystemUtil.startActivity(mContext, intent);
                                }
                            });
                            ScreenUtil.setListViewHeightBasedOnChildren(listViewLine);
                        }else{
                            layoutLine.setVisibility(View.GONE);
                        }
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
