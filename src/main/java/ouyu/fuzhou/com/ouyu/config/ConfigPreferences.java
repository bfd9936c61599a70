/*
 * Process-wide singleton that keeps the user's uid, phone and static file version in the "config"
 * SharedPreferences, and holds collection data fetched from the server in memory. getGlobaData
 * starts the login-time loads: the collection request through KJHttp and a trip list request
 * through TripManager. Each request tracked in signMap is registered as false and set true when
 * done, and checkGlobaEnd fires the stored callback once every flag is true; only the collection
 * request is tracked here. Both collect checks return false until collection data has arrived.
 */
package ouyu.fuzhou.com.ouyu.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

import ouyu.fuzhou.com.ouyu.model.Collect;
import ouyu.fuzhou.com.ouyu.model.CollectData;
import ouyu.fuzhou.com.ouyu.utils.TripManager;

public class ConfigPreferences {
    private static final String NAME = "config";
    private static final String KEY_UID = "uid";//用户uid
    private static final String KEY_PHONE = "phone";// 用户手机号码
    private static final String FILE_VERSION = "file_version";// 静态文件编号

    private static ConfigPreferences instance;
    /**
     * Static but assigned in the private constructor; getInstance is synchronized, so only the
     * first call builds the instance.
     */
    private static SharedPreferences sp;
    private Context mContext;
    private Gson gson;
    private KJHttp kjh;
    private GlobaCallBack callBack;

    private CollectData collectData;
    private PushAgent mPushAgent;

    private Map<String, Boolean> signMap = new HashMap<String, Boolean>();

    /**
     * Preferences come from the application context, but mContext keeps whatever context the first
     * caller passed, for the singleton's lifetime.
     */
    private ConfigPreferences(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(NAME,
                Context.MODE_PRIVATE);
        mContext = context;
        gson = new Gson();
        kjh = new KJHttp();
    }

    /**
     * Later calls ignore their context argument and return the existing instance.
     */
    public static synchronized ConfigPreferences getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        instance = new ConfigPreferences(context);
        return instance;
    }

    public String getKeyUid() {
        return sp.getString(KEY_UID, "");
    }

    public void setKeyUid(String uid) {
        // commit writes synchronously; its boolean result is ignored.
        sp.edit().putString(KEY_UID, uid).commit();
    }

    public String getKeyPhone() {
        return sp.getString(KEY_PHONE, "");

    }

    public void setKeyPhone(String phone) {
        sp.edit().putString(KEY_PHONE, phone).commit();
    }

    /**
     * Logged in means a non-blank stored phone; the "" default makes a fresh install logged out.
     * The uid is not checked.
     */
    public boolean isLogin() {
        String phone = getKeyPhone();
        if (!phone.trim().equals("")) {
            return true;
        } else {
            return false;
        }
    }

    public CollectData getCollectData() {
        return collectData;
    }

    public void setCollectData(CollectData collectData) {
        this.collectData = collectData;
    }

    public void setCollectDataList(List<Collect> collectionList) {
        if (collectData != null) {
            collectData.setCollectionList(collectionList);
        }
    }

    /**
     * Line IDs and site IDs are looked up through the same checkIDinCollectList call, so both
     * share one ID list.
     */
    public boolean checkLineInCollect(int lineID) {
        return collectData != null && collectData.checkIDinCollectList(lineID);
    }

    public boolean checkSiteInCollect(int siteID) {
        return collectData != null && collectData.checkIDinCollectList(siteID);
    }

    /**
     * 获取远程服务器的数据
     *
     * @param callBack 回调函数
     */
    public void getGlobaData(GlobaCallBack callBack) {
        // The callback is kept in a field and replaced on each call; when not logged in nothing is
        // requested and the callback is never invoked.
        this.callBack = callBack;
        if (isLogin()) {
            getCollectFromWeb();
            TripManager.getInstance(mContext).requestTripList(null);
        }
    }

    /**
     * Returns at the first pending flag; onSuccess fires only after every registered request has
     * set its flag to true.
     */
    private void checkGlobaEnd() {
        Iterator<String> iter = signMap.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            if (!signMap.get(key)) {
                return;
            }
        }
        callBack.onSuccess("getGlobaData success");
    }

    /**
     * 从远程获取收藏的数据
     */
    private void getCollectFromWeb() {
        HttpParams params = new HttpParams();
        params.put("uid", getKeyUid());
        // The flag is registered before posting so checkGlobaEnd sees this request as pending
        // until its response arrives.
        signMap.put("getCollect", false);
        kjh.post("http://api.transit.example/collect.php?request=index", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                // A null body invokes neither callback; a body Gson cannot parse is reported
                // through onFailure.
                if (t != null) {
                    try {
                        CollectData collectData = gson.fromJson(t,
                                CollectData.class);
                        setCollectData(collectData);
                        signMap.put("getCollect", true);
                        checkGlobaEnd();
                    } catch (Exception e) {
                        e.printStackTrace();
                        callBack.onFailure(e.toString());
                    }
                }
            }
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Only the message is forwarded; the error number is dropped.
                callBack.onFailure(strMsg);
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }

    public String getFileVersion() {
        // Returns "8" when no version has been stored yet.
        return sp.getString(FILE_VERSION, "8");
    }

    public void setFileVersion(String fileVersion) {
        sp.edit().putString(FILE_VERSION, fileVersion).commit();
    }



}
