/*
 * Sets up process-wide services when the app starts and holds state shared across screens.
 * onCreate initializes the Baidu map SDK first, starts location tracking through PointManager,
 * then requests the user's saved collection list with the stored uid. The foreground and
 * background hooks forward to PointManager, and entering the foreground also runs the Umeng update
 * check with a dialog listener.
 */
package ouyu.fuzhou.com.ouyu;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

import ouyu.fuzhou.com.ouyu.config.ConfigPreferences;
import ouyu.fuzhou.com.ouyu.model.Collect;
import ouyu.fuzhou.com.ouyu.model.CollectData;
import ouyu.fuzhou.com.ouyu.model.Plan;
import ouyu.fuzhou.com.ouyu.model.Point;
import ouyu.fuzhou.com.ouyu.utils.PointManager;

public class OuyuApplication extends Application {

    /**
     * Starts empty, so readers see an empty list until the collection response arrives; a parsed
     * response replaces the list rather than merging into it.
     */
    public List<Collect> collectList = new ArrayList<Collect>();
    private Gson gson;
    private KJHttp kjh;
    public String uid;
    public Point origin;
    public Point destination;
    public Plan plan;

    @Override
    public void onCreate() {
        super.onCreate();
        //在使用SDK各组件之前初始化context信息
        SDKInitializer.initialize(this);
        // The manager is initialized with the application context before location tracking is
        // started.
        PointManager.getInstance().initManager(this);
        PointManager.getInstance().startLocationService();
        gson = new Gson();
        kjh = new KJHttp();
        getCollectData();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * 版本更新
     *
     * @param mContext
     */
    public void updateVersion(final Context mContext) {
        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
            @Override
            public void onClick(int status) {
                // The update dialog pops up automatically. Status 5 sends the user to the home
                // screen after 3000 ms, and status 6 runs the update again and shows a toast
                // asking for an update before entering.
                switch (status) {
                    case 5:
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                Intent home = new Intent(Intent.ACTION_MAIN);
                                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                home.addCategory(Intent.CATEGORY_HOME);
                                mContext.startActivity(home);
                            }
                        }, 3000);
                        break;
                    case 6:
                        UmengUpdateAgent.update(mContext);
                        Toast.makeText(mContext, "请更新后进入应用", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        });
        //不是只在WiFi下提示更新
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(mContext);
    }

    /**
     * 获取收藏数据
     */
    private void getCollectData() {
        HttpParams params = new HttpParams();
        // The stored uid is sent even when empty; collectList changes only when the JSON parses to
        // a non-null object.
        params.put("uid", ConfigPreferences.getInstance(this).getKeyUid());
        kjh.post("http://bus.transit-app.example/collect.php?request=index", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String json) {
                if (json != null) {
                    CollectData collectData = null;
                    try {
                        collectData = gson.fromJson(json, CollectData.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (collectData != null) {
                        collectList = collectData.getCollectionList();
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

    /**
     * application 进入前台和后台回调接口
     */

    public void enterForeground(Activity act) {
        Log.i("-------------------->", "进入前台");
        // Every return to the foreground checks for an app update against the given activity.
        updateVersion(act);
        PointManager.getInstance().enterForeground();
    }

    public void enterBackground() {
        Log.i("-------------------->", "进入后台台");
        PointManager.getInstance().enterBackground();
    }
}
