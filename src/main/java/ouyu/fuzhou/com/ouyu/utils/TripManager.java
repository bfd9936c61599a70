/*
 * Sends trip list, create, update and delete requests to a server as HTTP POSTs keyed by the
 * stored uid, and keeps the last fetched TripList in memory. Each request reports back to the
 * caller's Handler as a TYPE_SUCCESS message, or a TYPE_ERROR message usually carrying error text
 * in obj. A server result of 0 means success. getTripList and getTripById read only the cached
 * list, so they return null until a list response has been parsed. A successful delete also
 * removes the trip from that cache, while a save leaves the cache unchanged.
 */
package ouyu.fuzhou.com.ouyu.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

import ouyu.fuzhou.com.ouyu.config.ConfigPreferences;
import ouyu.fuzhou.com.ouyu.model.Trip;
import ouyu.fuzhou.com.ouyu.model.TripList;
import ouyu.fuzhou.com.ouyu.model.TripResult;

/**
 * 行程信息管理类
 */
public class TripManager {
    /**
     * Comes from the first getInstance call; Context arguments passed on later calls are ignored.
     */
    private Context mContext;
    private KJHttp kjh;
    private Gson gson;
    private static TripManager sInstance = null;
    /**
     * Replaced on every successfully parsed list response, even when its result is not 0.
     */
    private TripList tripList = null;

    private TripManager(Context ctx) {
        mContext = ctx;
        gson = new Gson();
        HttpConfig confug = new HttpConfig();
        confug.cacheTime = 0;
        kjh = new KJHttp(confug);
    }

    public static synchronized TripManager getInstance(Context ctx) {
        if (sInstance != null) {
            return sInstance;
        }
        sInstance = new TripManager(ctx);
        return sInstance;
    }

    /**
     * 访问行程列表
     *
     * @param mHandler
     */
    public void requestTripList(final Handler mHandler) {
        Log.i("TripManager", "requestTripList");
        HttpParams params = new HttpParams();
        params.put("uid", ConfigPreferences.getInstance(mContext).getKeyUid());
        kjh.post("http://transit.example/trip.php?request=index", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.i("TripManager", "t = " + t);
                // A null body ends the request without any message, so the Handler is not
                // notified.
                if (t == null) {
                    return;
                }
                try {
                    // Malformed JSON, or an empty body that parses to null and then throws on
                    // getResult, reaches the catch block. That block reports TYPE_ERROR through
                    // onFailure.
                    TripList newTripList = gson.fromJson(t, TripList.class);
                    Log.i("TripManager", "result = " + newTripList.getResult());
                    // The cache is replaced before the result code is checked.
                    tripList = newTripList;
                    Message msg = new Message();
                    if (tripList.getResult() == 0) {
                        msg.what = HandlerMessageType.TYPE_SUCCESS;
                    } else {
                        msg.what = HandlerMessageType.TYPE_ERROR;
                        msg.obj = "保存失败！";
                    }
                    // The Handler may be null; the cache is still updated.
                    if (mHandler != null) {
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(-1, e.toString());
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                Message msg = new Message();
                msg.what = HandlerMessageType.TYPE_ERROR;
                msg.obj = "保存失败！";
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 获取行程列表
     */
    public TripList getTripList() {
        return tripList;
    }

    /**
     * 请求保存设定的行程，如果index_id为-1，则为新建行程
     *
     * @param trip
     * @param mHandler
     */
    public void requestSaveTrip(Trip trip, final Handler mHandler) {
        // Nested points are sent as bracket-style form keys. The trip, its begin and end points,
        // and their locations must be non-null, or the call throws before any request is made.
        // repeat_type is sent only when present; route is always serialized as JSON.
        HttpParams params = new HttpParams();
        params.put("uid", ConfigPreferences.getInstance(mContext).getKeyUid());
        params.put("describle", trip.getDescrible());
        params.put("beginPoint[dec]", trip.getBeginPoint().getDec());
        params.put("beginPoint[location][lat]", trip.getBeginPoint().getLocation().getLat());
        params.put("beginPoint[location][lng]", trip.getBeginPoint().getLocation().getLng());
        params.put("endPoint[dec]", trip.getEndPoint().getDec());
        params.put("endPoint[location][lat]", trip.getEndPoint().getLocation().getLat());
        params.put("endPoint[location][lng]", trip.getEndPoint().getLocation().getLng());
        if (trip.getRepeat_type() != null) {
            params.put("repeat_type", gson.toJson(trip.getRepeat_type()));
            Log.i("repeat_type", gson.toJson(trip.getRepeat_type()));
        }
        params.put("isopen", trip.getIsopen());
        params.put("route", gson.toJson(trip.getRoute()));

        params.put("arrivetime", trip.getArrivetime());
        String URLString = "http://transit.example/trip.php?request=create";
        // An index_id of -1 means create; any other value, such as 12, goes to the update URL with
        // index_id=12.
        if (trip.getIndex_id() != -1) {
            URLString = "http://transit.example/trip.php?request=update";
            params.put("index_id", trip.getIndex_id());
        }
        kjh.post(URLString, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (t == null) {
                    return;
                }
                Log.i("requestSaveTrip", t);
                try {
                    // Success here does not add or change anything in the cached tripList.
                    TripResult tripResult = gson.fromJson(t, TripResult.class);
                    Message msg = new Message();
                    if (tripResult.getResult() == 0) {
                        msg.what = HandlerMessageType.TYPE_SUCCESS;
                    } else {
                        msg.what = HandlerMessageType.TYPE_ERROR;
                        msg.obj = "保存失败！";
                        Log.i("requestSaveTrip", "result = " + tripResult.getResult());
                    }
                    if (mHandler != null) {
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(-1, e.toString());
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                Message msg = new Message();
                msg.what = HandlerMessageType.TYPE_ERROR;
                msg.obj = "保存失败！";
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
            }
        });
    }


    /**
     * 请求删除行程，需要指定某条行程的index_id
     *
     * @param trip
     * @param mHandler
     */
    public void requestDeleteTrip(final Trip trip, final Handler mHandler) {
        HttpParams params = new HttpParams();
        params.put("uid", ConfigPreferences.getInstance(mContext).getKeyUid());
        String URLString;
        // A trip with index_id -1 is never sent; the Handler gets TYPE_ERROR with no text in obj.
        if (trip.getIndex_id() != -1) {
            URLString = "http://transit.example/trip.php?request=delete";
            params.put("index_id", trip.getIndex_id());
        } else {
            Message msg = new Message();
            msg.what = HandlerMessageType.TYPE_ERROR;
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            }
            return;
        }
        kjh.post(URLString, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (t == null) {
                    return;
                }
                Log.i("requestDeleteTrip", t);
                try {
                    TripResult tripResult = gson.fromJson(t, TripResult.class);
                    Message msg = new Message();
                    if (tripResult.getResult() == 0) {
                        msg.what = HandlerMessageType.TYPE_SUCCESS;
                        // The cached copy is removed only after the server reports result 0.
                        removeTripByIndexId(trip.getIndex_id());
                    } else {
                        msg.what = HandlerMessageType.TYPE_ERROR;
                        msg.obj = "保存失败！";
                        Log.i("requestDeleteTrip", "result = " + tripResult.getResult());
                    }
                    if (mHandler != null) {
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(-1, e.toString());
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                Message msg = new Message();
                msg.what = HandlerMessageType.TYPE_ERROR;
                msg.obj = "保存失败！";
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 删除已保存行程
     *
     * @param indexId
     */
    private void removeTripByIndexId(int indexId) {
        // Removes only the first entry whose index_id matches. Nothing happens when no list is
        // cached or no entry matches.
        if (tripList == null) {
            return;
        }
        for (int i = 0; i < tripList.getTripList().size(); i++) {
            if (indexId == tripList.getTripList().get(i).getIndex_id()) {
                tripList.getTripList().remove(i);
                return;
            }
        }
    }

    /**
     * 找到当前信息为tripId的行程
     *
     * @param tripId
     * @return
     */
    public Trip getTripById(int tripId) {
        // A linear search that returns the first match, or null when no list is cached or no entry
        // has that index_id.
        if (tripList == null) {
            return null;
        }
        for (int i = 0; i < tripList.getTripList().size(); i++) {
            if (tripId == tripList.getTripList().get(i).getIndex_id()) {
                return tripList.getTripList().get(i);
            }
        }
        return null;
    }
}
