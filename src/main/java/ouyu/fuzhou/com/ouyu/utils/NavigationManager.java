/*
 * Polls the server every 30 seconds, on its own background HandlerThread, for the navigation
 * toolbar state and stores status, route index and station id for other code to read. Each reply
 * is also reconciled with the plan, origin and destination held on the application object. A
 * server trip that can't be found locally, or an active status with no local plan, ends navigation
 * on the server and resets the status. startRunnable and stopRunnable turn polling on and off, and
 * exitNavigation tells the server the trip has ended.
 */
package ouyu.fuzhou.com.ouyu.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

import ouyu.fuzhou.com.ouyu.OuyuApplication;
import ouyu.fuzhou.com.ouyu.config.ConfigPreferences;
import ouyu.fuzhou.com.ouyu.model.Plan;
import ouyu.fuzhou.com.ouyu.model.Toolbar;
import ouyu.fuzhou.com.ouyu.model.Trip;

public class NavigationManager {
    private static NavigationManager sInstance = null;

    private Context mContext;
    private KJHttp kjh;
    private Gson gson;

    /**
     * Milliseconds, used for the 30-second poll interval.
     */
    private static final long ONESECOND = 1000;

    /**
     * Set to 1 by the constructor, then replaced by each successful toolbar reply; 0 means not
     * navigating.
     */
    private int status = 0;
    private int routeIndex = 0;
    private String stationId = "0";
    /**
     * The server status from the previous reply, used to detect when navigation has just ended on
     * the server.
     */
    private int beforeStatus = 0;

    private WorkThread workerThread = new WorkThread("navigation");
    private Handler workThreadHandler;


    private Runnable fetchDataRunnable;

    private NavigationManager(Context ctx) {
        // The thread must be started before getLooper, which returns null for a thread that has
        // not started.
        workerThread.start();
        workThreadHandler = new Handler(workerThread.getLooper());

        mContext = ctx;
        // A cache time of zero is meant to make each poll return a fresh server reply rather than
        // a cached one.
        HttpConfig confug = new HttpConfig();
        confug.cacheTime = 0;
        kjh = new KJHttp(confug);
        gson = new Gson();
        // Starts as navigating on route 1 until the first reply says otherwise.
        status = 1;
        routeIndex = 1;
    }

    public static NavigationManager getInstance(Context ctx) {
        if (sInstance == null) {
            synchronized (NavigationManager.class) {
                if (sInstance == null) {
                    sInstance = new NavigationManager(ctx);
                }
            }
        }
        return sInstance;
    }

    /**
     * Each call builds a new runnable, and the runnable refers to the field, so it always cancels
     * and reposts whichever runnable is currently stored. The first run happens at once, then
     * every 30 seconds.
     */
    public void startRunnable() {
        fetchDataRunnable = new Runnable() {
            public void run() {
                workThreadHandler.removeCallbacks(fetchDataRunnable);
                Log.e("NavigationManager", "NavigationManager --> startRunnable");
                // Only sends the request; the state is updated later in the HTTP callback.
                getToolbar();
                workThreadHandler.postDelayed(fetchDataRunnable, ONESECOND * 30);
            }

        };
        workThreadHandler.post(fetchDataRunnable);

    }

    /**
     * A request already in flight can still update the state after this returns.
     */
    public void stopRunnable() {
        workThreadHandler.removeCallbacks(fetchDataRunnable);
        Log.e("NavigationManager", "NavigationManager --> stopRunnable");
    }

    public void getToolbar() {
        HttpParams params = new HttpParams();
        params.put("uid", ConfigPreferences.getInstance(mContext).getKeyUid());
        LatLng currentLatLng = PointManager.getInstance().getCurrentLocation();
        params.put("location[lat]", "" + currentLatLng.latitude);
        params.put("location[lng]", "" + currentLatLng.longitude);
        params.put("needReturn", "1");
        Log.i("getToolbar", "uid = " + ConfigPreferences.getInstance(mContext).getKeyUid());

        kjh.post("http://transit.example/index.php?request=toolbar", params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (t != null) {
                    try {
                        Toolbar toolbar = gson.fromJson(t, Toolbar.class);
                        if (toolbar != null) {
                            Log.i("getToolbar", "status = " + toolbar.getStatus() + " index = " + toolbar.getRouteIndex());
                            // Only a result of 0 changes state; any other result leaves every
                            // field as it was.
                            switch (toolbar.getResult()) {
                                case 0:
                                    status = toolbar.getStatus();
                                    routeIndex = toolbar.getRouteIndex();
                                    // A null station id in the reply keeps the previous one.
                                    if (toolbar.getStationid() != null)
                                        stationId = toolbar.getStationid();

                                    // When navigating, a logged-in user with a trip index gets
                                    // that trip's route, start and end points installed on the
                                    // application. If the trip is unknown, navigation is ended.
                                    // Without a trip index, or when not logged in, navigating
                                    // continues only if a plan already exists.
                                    if (status != 0) {
                                        boolean isLogin = ConfigPreferences.getInstance(mContext).isLogin();
                                        if (toolbar.getTripIndex() != -1 && isLogin) {
                                            Trip trip = TripManager.getInstance(mContext).getTripById(toolbar.getTripIndex());
                                            if (trip != null) {
                                                Plan plan = new Plan();
                                                plan.setRoute(trip.getRoute());
                                                ((OuyuApplication) mContext.getApplicationContext()).plan = plan;
                                                ((OuyuApplication) mContext.getApplicationContext()).origin = trip.getBeginPoint();
                                                ((OuyuApplication) mContext.getApplicationContext()).destination = trip.getEndPoint();
                                            } else {
                                                exitNavigation();
                                                status = 0;
                                            }
                                        } else {
                                            if (((OuyuApplication) mContext.getApplicationContext()).plan == null) {
                                                exitNavigation();
                                                status = 0;
                                            }
                                        }
                                    } else {
                                        // Example: previous status 2, now 0, so the plan is
                                        // cleared and status stays 0. Previous 0, now 0, but a
                                        // plan was set locally, so status is forced back to 1 on
                                        // route 1.
                                        if (beforeStatus != 0) {
                                            ((OuyuApplication) mContext.getApplicationContext()).plan = null;
                                        }
                                        if (((OuyuApplication) mContext.getApplicationContext()).plan != null) {
                                            status = 1;
                                            routeIndex = 1;
                                        }
                                    }
                                    // Records the server's status, not the locally adjusted one.
                                    beforeStatus = toolbar.getStatus();
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        // A parse failure is only printed; fields already assigned in this reply
                        // keep their new values.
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

    public int getRouteIndex() {
        return routeIndex;
    }

    /**
     * A value set here lasts only until the next successful reply overwrites it.
     */
    public void setRouteIndex(int routeIndex) {
        this.routeIndex = routeIndex;
    }

    public int getStatus() {
        return status;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    /**
     * The next reply with result 0 replaces this value.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Only tells the server; the response is ignored and the local status is not changed here, so
     * callers reset it themselves.
     */
    public void exitNavigation() {
        Log.i("exitNavigation", "exitNavigation");
        HttpParams params = new HttpParams();
        params.put("uid", ConfigPreferences.getInstance(mContext).getKeyUid());
        kjh.post("http://transit.example/trip.php?request=end", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
            }
        });
    }

    /**
     * 创建专门处理定位数据的HandlerThread
     */
    public static class WorkThread extends HandlerThread {

        public WorkThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            // Lowers the thread's priority before the looper starts running, so polling work
            // yields to the UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            super.run();
        }

    }


}
