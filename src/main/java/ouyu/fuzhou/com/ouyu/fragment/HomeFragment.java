/*
 * Shows the paged news feed in a pull-to-refresh list under a header view, and opens a tapped
 * story in NewsInfoActivity. initData fills the list with ten placeholder rows, requests page 1
 * and starts a timer. Each server response is parsed with Gson and either replaces the list (on
 * the first response or on page 1) or is appended to it. The page field is shared by the request
 * and its callback: it is set to the requested page and incremented after each successful
 * response, so pulling up or reaching the last row fetches the next page. The timer fires on its
 * own thread and hands off to a Handler, which refreshes the header view.
 */
package ouyu.fuzhou.com.ouyu.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJFragment;

import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.activity.NewsInfoActivity;
import ouyu.fuzhou.com.ouyu.adapter.NewsAdapter;
import ouyu.fuzhou.com.ouyu.model.News;
import ouyu.fuzhou.com.ouyu.model.NewsResult;
import ouyu.fuzhou.com.ouyu.net.UrlConstant;
import ouyu.fuzhou.com.ouyu.utils.UMengAnalyticsEvent;
import ouyu.fuzhou.com.ouyu.view.HomeHeadView;

public class HomeFragment extends KJFragment implements AdapterView.OnItemClickListener{
    public static final String TAG = HomeFragment.class.getSimpleName();
    @BindView(id = R.id.pull_refresh_list)
    private PullToRefreshListView mPullRefreshListView;
    @BindView(id = R.id.layoutNoNetwork)
    private View layoutNoNetwork;
    private NewsAdapter adapter;
    private ListView listView;
    private KJHttp kjh;
    private Context mContext;
    private HomeHeadView homeHeadView;
    /**
     * Next page to request; 1 means the list starts over.
     */
    private int page = 1;
    private String cache;
    /**
     * True until the first response with news arrives, so that response drops the placeholder
     * rows.
     */
    private Boolean isDefaultNews = true;
    private Timer timer = new Timer();//定时器
    //Timer执行timerTask的主要工作就是定时发送消息给主线程
    private TimerTask task = new TimerTask(){
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };
    //主线程接受到消息后根据消息what进行相应操作
    final Handler handler = new Handler(){
        // Created with no Looper argument, so it handles messages on the thread that builds the
        // fragment, which lets refreshView touch the header view.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    homeHeadView.refreshView();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        return View.inflate(mContext, R.layout.home_page_layout, null);
    }
    @Override
    protected void initData() {
        super.initData();
        gson = new Gson();
        kjh = new KJHttp();
        homeHeadView = (HomeHeadView) LayoutInflater.from(mContext).inflate(R.layout.home_head_view_layout, null);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1, which makes the success callback replace the list
                // instead of appending to it.
                getNewsListData(1);
                homeHeadView.refreshView();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getNewsListData(page);
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Uses the page left by the last successful response, e.g. 3 after pages 1 and 2
                // have loaded.
                getNewsListData(page);

            }
        });
        listView = mPullRefreshListView.getRefreshableView();
        adapter = new NewsAdapter(listView, new ArrayList<News>(), mContext);
        listView.addHeaderView(homeHeadView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        // Placeholders go in before the request so the list has rows while page 1 loads.
        addDefaultNews();
        getNewsListData(1);
        //5秒后开始，每隔30秒执行一次run方法
        timer.schedule(task, 5000, 30000);
    }

    private void addDefaultNews(){
        List<News> news = new ArrayList<News>();
        // Each placeholder has an empty url, which onItemClick uses to ignore taps on it.
        for(int i=0; i<10; i++){
            News temp = new News();
            temp.setId(Integer.toString(i));
            temp.setUrl("");
            temp.setType(2);
            temp.setTime_stamp("");
            temp.setTitle("-");
            temp.setImgurl("");
            temp.setMediaName("-");
            temp.setSubtitle("-");
            news.add(temp);
        }
        adapter.addList(news);
        adapter.notifyDataSetChanged();
        mPullRefreshListView.onRefreshComplete();
    }
    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
    }
    private Gson gson;
    //获取新闻列表数据
    private void getNewsListData(int pageIndex){
        // The field is set before the request so the callback's page == 1 check and its increment
        // apply to this request.
        page = pageIndex;
        HttpParams params = new HttpParams();
        params.put("page", pageIndex);
        kjh.post(UrlConstant.NEWS, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.e(TAG, "news success");
                layoutNoNetwork.setVisibility(View.GONE);
                // A null body leaves page unchanged, so the same page is requested again next
                // time.
                if (t != null){
                    NewsResult newsResult = gson.fromJson(t, NewsResult.class);
                    if (newsResult.getNews() != null){
                        if (isDefaultNews){
                            isDefaultNews = false;
                            adapter = new NewsAdapter(listView, new ArrayList<News>(), mContext);
                            listView.setAdapter(adapter);
                        } else {
                            // After the first load, only a page-1 response (from pull-down) swaps
                            // in an empty adapter; later pages are appended to the current one.
                            if (page == 1){
                                adapter = new NewsAdapter(listView, new ArrayList<News>(), mContext);
                                listView.setAdapter(adapter);
                            }
                         }
                        adapter.addList(newsResult.getNews());
                    }
                    adapter.notifyDataSetChanged();
                    // Advances even when the response has no news list, e.g. page 4 returning no
                    // news still moves page to 5.
                    page++;
                }
                mPullRefreshListView.onRefreshComplete();
            }
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // A failure is only logged; page stays the same and the no-network layout is not
                // shown here.
                Log.e(TAG, strMsg);
            }
            @Override
            public void onFinish() {
                super.onFinish();
                Log.e(TAG, "news onFinish");
                // Also stops the pull indicator, which onFailure does not do.
                mPullRefreshListView.onRefreshComplete();
            }
        });
    }
    @Override
    protected void initDataFromThread() {
        super.initDataFromThread();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the header refresh messages once the fragment is gone.
        timer.cancel();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are two ahead of adapter items, so a tap at position 3 opens adapter item
        // 1; position 1 is skipped, and items with an empty url, such as the placeholders, open
        // nothing.
        if ((position-1) != 0 && !adapter.getItem(position-2).getUrl().equals("")){
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", adapter.getItem(position-2).getUrl());
            intent.putExtra("title", adapter.getItem(position-2).getTitle());
            intent.setClass(mContext, NewsInfoActivity.class);
            startActivity(intent);
            //umeng event
            HashMap<String,String> map =new HashMap<String,String>();
            // The story title is sent to Umeng analytics with the item-click event.
            map.put("title", adapter.getItem(position-2).getTitle());
            MobclickAgent.onEvent(mContext, UMengAnalyticsEvent.EVENT_NEW_ITEM,map);
        }
    }
}
