/*
 * Adds and removes the user's saved favourites on the server and keeps the app-wide list of them
 * in step. Adding posts the stop or line id and hands the parsed reply to the registered listener.
 * Deleting first looks up the entry's index id in the application's in-memory collectList: type 1
 * matches by stop id, type 2 by line id. After a successful reply it removes that entry locally,
 * notifies the listener and saves the list to preferences. One shared instance holds the context,
 * the HTTP client, the Gson parser and the single listener.
 */
package ouyu.fuzhou.com.ouyu.utils;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

import ouyu.fuzhou.com.ouyu.OuyuApplication;
import ouyu.fuzhou.com.ouyu.activity.LoginActivity;
import ouyu.fuzhou.com.ouyu.config.ConfigPreferences;
import ouyu.fuzhou.com.ouyu.model.Collect;
import ouyu.fuzhou.com.ouyu.model.CollectData;

public class CollectManager {
    /**
     * Created lazily by getInstance and reused for the life of the process.
     */
    private static CollectManager sInstance = null;

    private Context mContext;
    /**
     * Only one listener is kept; a new call to the setter replaces the old one, and with none set,
     * replies are parsed and then dropped.
     */
    private CollectRequestListener collectRequestListener;

    private KJHttp kjh;
    private Gson gson;

    private CollectManager(Context ctx) {
        mContext = ctx;
        kjh = new KJHttp();
        gson = new Gson();
    }

    /**
     * Only the context from the first call is stored; later calls return the same instance and
     * ignore their argument. The lock is the NavigationManager class object, the same lock used by
     * the other managers' getInstance methods.
     */
    public static CollectManager getInstance(Context ctx) {
        if (sInstance == null) {
            synchronized (NavigationManager.class) {
                if (sInstance == null) {
                    sInstance = new CollectManager(ctx);
                }
            }
        }
        return sInstance;
    }

    /**
     * A null lineid or stopid is left out of the request, while uid and type are always sent. The
     * result arrives asynchronously through the listener, and only on success.
     */
    public void addCollectData(String lineid, String stopid, int type) {
        HttpParams params = new HttpParams();
        params.put("uid", ConfigPreferences.getInstance(mContext).getKeyUid());
        if (lineid != null) {
            params.put("lineid", lineid);
        }
        if (stopid != null) {
            params.put("stopid", stopid);
        }
        params.put("type", type);
        kjh.post("http://transit.example/collect.php?request=create&type=1 ", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                if (t != null) {
                    CollectData collectData = null;
                    try {
                        // If the reply is not valid JSON for CollectData, the exception is printed
                        // and collectData stays null, so the listener receives null.
                        collectData = gson.fromJson(t, CollectData.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (collectRequestListener != null) {
                        collectRequestListener.addCollectData(collectData);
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
     * Opens the login screen instead of deleting when no phone number is stored. Otherwise it
     * sends a delete request and updates the local list once the reply arrives.
     */
    public void deleteCollectData(final String lineid,final String stopid,final int type) {
        // A blank stored phone number is treated as not logged in, and no request is made in that
        // case.
        if(ConfigPreferences.getInstance(mContext).getKeyPhone().trim().equals("")){
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            SystemUtil.startActivity(mContext, intent);
        }else {
            final List<Collect> collectList = ((OuyuApplication) mContext.getApplicationContext()).collectList;
            HttpParams params = new HttpParams();
            String index_id = "";
            // Takes the first entry of the same type whose id matches. For example, with type 1
            // and stopid "s5", the first type-1 entry with stop id "s5" supplies its index_id.
            // With no match, or a type other than 1 or 2, index_id stays an empty string and is
            // still sent.
            for (int i = 0; i < collectList.size(); i++) {
                Collect collect = collectList.get(i);
                if (collect.getType() == type) {
                    if (type == 1) {
                        if (collect.getStopid().equals(stopid)) {
                            index_id = collect.getIndex_id();
                            break;
                        }
                    } else if (type == 2) {
                        if (collect.getLineid().equals(lineid)) {
                            index_id = collect.getIndex_id();
                            break;
                        }
                    }
                }
            }
            params.put("uid", ConfigPreferences.getInstance(mContext).getKeyUid());
            params.put("index_id", index_id);
            // Only the id that identifies this type is sent: the stop id for type 1, the line id
            // for type 2.
            if (type == 1) {
                params.put("stopid", stopid);
            } else if (type == 2) {
                params.put("lineid", lineid);
            }
            params.put("type", type);
            // The inner callback needs an effectively final copy of the index id found above.
            final String finalIndex_id = index_id;
            kjh.post("http://transit.example/collect.php?request=delete&type=1", params, false, new HttpCallBack() {
                @Override
                public void onSuccess(String t) {
                    if (t != null) {
                        CollectData collectData = null;
                        try {
                            collectData = gson.fromJson(t, CollectData.class);
                            // Removes at most one entry: the first with the same type and the
                            // index id that was sent. This runs only if parsing did not throw.
                            for (int i = 0; i < collectList.size(); i++) {
                                Collect collect = collectList.get(i);
                                if (collect.getType() == type && collect.getIndex_id().equals(finalIndex_id)) {
                                    ((OuyuApplication) mContext.getApplicationContext()).collectList.remove(i);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Called even when parsing failed, in which case collectData is null.
                        if (collectRequestListener != null) {
                            collectRequestListener.deleteCollectData(collectData);
                        }
                        // Saves the list whether or not an entry was removed.
                        ConfigPreferences.getInstance(mContext).setCollectDataList(((OuyuApplication) mContext.getApplicationContext()).collectList);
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

    /**
     * Pass null to stop receiving results.
     */
    public void setCollectRequestListener(CollectRequestListener collectRequestListener) {
        this.collectRequestListener = collectRequestListener;
    }

    /**
     * Both callbacks run only after a reply arrives and receive the parsed reply, or null when it
     * could not be parsed.
     */
    public static interface CollectRequestListener {
        public void addCollectData(CollectData collectData);

        public void deleteCollectData(CollectData collectData);

    }

}
