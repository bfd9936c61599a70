/*
 * Shows server search results for the text passed in the "searchContent" extra, split into a
 * station list and a line list. initData starts at page 1. getSearchInfo posts one page at a time
 * and, while the reported total page count exceeds the current page, requests the next page from
 * its own success callback, appending to stationList and lineList. Adapters are built and the
 * lists shown only after the last page. An unreadable or failed response shows the no-data message
 * instead. Tapping a row opens line or station details and logs an analytics event.
 */
package ouyu.fuzhou.com.ouyu.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;

import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.adapter.LinesAdapter;
import ouyu.fuzhou.com.ouyu.adapter.SitesAdpater;
import ouyu.fuzhou.com.ouyu.model.Line;
import ouyu.fuzhou.com.ouyu.model.SearchResultModel;
import ouyu.fuzhou.com.ouyu.model.Station;
import ouyu.fuzhou.com.ouyu.net.UrlConstant;
import ouyu.fuzhou.com.ouyu.utils.ScreenUtil;
import ouyu.fuzhou.com.ouyu.utils.SystemUtil;
import ouyu.fuzhou.com.ouyu.utils.UMengAnalyticsEvent;
import ouyu.fuzhou.com.ouyu.view.CustomProgressDialog;

public class SearchResultActivity extends OYBaseActivity implements AdapterView.OnItemClickListener {

    @BindView(click = true, id = R.id.imgBack)
    private ImageView imgBack;
    @BindView(id = R.id.layoutSite)
    private View layoutSite;
    @BindView(id = R.id.listViewSite)
    private ListView listViewSite;
    @BindView(id = R.id.layoutLine)
    private View layoutLine;
    @BindView(id = R.id.listViewLine)
    private ListView listViewLine;
    @BindView(id = R.id.layoutNoData)
    private View layoutNoData;
    @BindView(id = R.id.scrollViewResult)
    private ScrollView scrollViewResult;
    @BindView(id = R.id.progressBar)
    private ProgressBar progressBar;
    @BindView(id = R.id.txtNoDta)
    private TextView txtNoDta;
    /**
     * Sent to the server as the "params" value; null when the extra is absent.
     */
    private String searchContent;
    private KJHttp kjh;
    private Gson gson;
    private Context mContext;
    private SitesAdpater sitesAdpater;
    private LinesAdapter linesAdapter;
    /**
     * Stays null until page 1 arrives. Page 1 replaces both lists, and later pages append to them.
     */
    private List<Station> stationList;
    private List<Line> lineList;
    private CustomProgressDialog dialog;
    private final String TAG = SearchResultActivity.class.getName();
    private int curPage = 1;

    @Override
    public void setRootView() {
        setContentView(R.layout.search_result_layout);
    }

    @Override
    public void initData() {
        super.initData();
        gson = new Gson();
        kjh = new KJHttp();
        mContext = getApplication();
        searchContent = getIntent().getStringExtra("searchContent");
        stationList = null;
        lineList = null;
        dialog = new CustomProgressDialog(this, "正在加载中", R.anim.frame);
        // The dialog is dismissed when the final page is rendered, or when a page brings no data,
        // fails or cannot be read.
        dialog.show();
        getSearchInfo(1);
    }

    @Override
    public void initWidget() {
        super.initWidget();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.imgBack: //返回
                finish();
                break;
        }
    }

    /**
     * Pages are 1-based and chained, so only one request is in flight at a time. Example: with
     * totalPage 3, page 1 requests 2 and page 2 requests 3. Since 3 > 3 is false, page 3 renders
     * the combined lists and dismisses the dialog.
     */
    private void getSearchInfo(final int page) {
        HttpParams params = new HttpParams();
        params.put("params", searchContent);
        params.put("page", String.format("%d", page));
        kjh.post(UrlConstant.SEARCH, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                // A null body changes no views and leaves the dialog showing.
                if (t != null) {
                    try {
                        // The inline progress bar is hidden as soon as any page answers.
                        progressBar.setVisibility(View.GONE);
                        SearchResultModel searchResultModel = gson.fromJson(t, SearchResultModel.class);
                        // Gson returns null for an empty body, which shows the no-data message and
                        // stops paging.
                        if (searchResultModel == null) {
                            layoutNoData.setVisibility(View.VISIBLE);
                            txtNoDta.setText(String.format(mContext.getString(R.string.search_line_tips), searchContent));
                            dialog.dismiss();
                        } else {
                            layoutNoData.setVisibility(View.GONE);
                            if (page == 1) {
                                stationList = searchResultModel.getStationList();
                                lineList = searchResultModel.getLineList();
                            } else {
                                // This assumes page 1 returned non-null lists. Otherwise the
                                // exception is caught below, and loading stops with the no-data
                                // state.
                                stationList.addAll(searchResultModel.getStationList());
                                lineList.addAll(searchResultModel.getLineList());
                            }
                            // Rendering is held back until this is false, so intermediate pages
                            // only grow the lists.
                            if (searchResultModel.getTotalPage() > page) {
                                getSearchInfo(page + 1);
                            } else {
                                scrollViewResult.setVisibility(View.VISIBLE);
                                // Each section with no rows is hidden on its own, while the other
                                // section stays visible.
                                if (stationList != null && stationList.size() > 0) {
                                    sitesAdpater = new SitesAdpater(listViewSite, stationList, mContext);
                                    listViewSite.setAdapter(sitesAdpater);
                                    listViewSite.setOnItemClickListener(SearchResultActivity.this);
                                    ScreenUtil.setListViewHeightBasedOnChildren(listViewSite);
                                } else {
                                    layoutSite.setVisibility(View.GONE);
                                }

                                if (lineList != null && lineList.size() > 0) {
                                    linesAdapter = new LinesAdapter(listViewLine, lineList, mContext);
                                    listViewLine.setAdapter(linesAdapter);
                                    listViewLine.setOnItemClickListener(SearchResultActivity.this);
                                    ScreenUtil.setListViewHeightBasedOnChildren(listViewLine);
                                } else {
                                    layoutLine.setVisibility(View.GONE);
                                }
                                // With neither section having rows, the scroll view is hidden and
                                // the no-data text replaces it.
                                if ((lineList == null || lineList.size() == 0) && (stationList == null || stationList.size() == 0)) {
                                    scrollViewResult.setVisibility(View.GONE);
                                    layoutNoData.setVisibility(View.VISIBLE);
                                    txtNoDta.setText(String.format(mContext.getString(R.string.search_line_tips), searchContent));
                                }
                                dialog.dismiss();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        layoutNoData.setVisibility(View.VISIBLE);
                        txtNoDta.setText(String.format(mContext.getString(R.string.search_line_tips), searchContent));
                        dialog.dismiss();
                    }

                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                progressBar.setVisibility(View.GONE);
                layoutNoData.setVisibility(View.VISIBLE);
                txtNoDta.setText(String.format(mContext.getString(R.string.search_line_tips), searchContent));
                dialog.dismiss();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.listViewLine:
                Line line = (Line) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.setClass(mContext, LineDetailInfoActivity.class);
                intent.putExtra("line", line);
                // The new-task flag goes with launching from the application context held in
                // mContext rather than from this activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SystemUtil.startActivity(mContext, intent);
                MobclickAgent.onEvent(mContext, UMengAnalyticsEvent.EVENT_SEARCH_LINE);
                break;
            case R.id.listViewSite:
                Station station = (Station) parent.getAdapter().getItem(position);
                Intent stationIntent = new Intent();
                stationIntent.setClass(mContext, LineAndSiteActivity.class);
                stationIntent.putExtra("station", station);
                stationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SystemUtil.startActivity(mContext, stationIntent);
                MobclickAgent.onEvent(mContext, UMengAnalyticsEvent.EVENT_SEARCH_SITE);
                break;
        }
    }
}
