/*
 * Samples the device's last known position from a Baidu LocationClient on a background handler
 * thread, averages the samples into timestamped DateLocation points, and posts batches of those
 * points as JSON to a server. initManager has to run before startLocationService, because it
 * creates the worker thread and the handler that every scheduled runnable is posted to. Three
 * self-rescheduling runnables share two lists: raw samples in locationList and averaged points in
 * aveLocationCache. Their intervals depend on the navigation and background flags, and each flag
 * change stops the cycle and starts it again. If an upload fails, its points go back to the front
 * of the cache.
 */
package ouyu.fuzhou.com.ouyu.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

import ouyu.fuzhou.com.ouyu.config.ConfigPreferences;
import ouyu.fuzhou.com.ouyu.model.DateLocation;

public class PointManager implements BDLocationListener {

    /**
     * Created lazily by getInstance; the Context comes later through initManager.
     */
    private static PointManager pointManager;
    private LocationClient mLocClient;
    private Context mContext;
    private KJHttp kjh;
    private Gson gson;
    /**
     * The navigation flag is tested before the background flag in startSendLocation, so navigation
     * timing wins when both flags are set.
     */
    private boolean onNavigation = false;
    private boolean onBackground = false;
    /**
     * Raw samples added by pickUpLocation and cleared each time they are averaged into
     * aveLocationCache.
     */
    private List<BDLocation> locationList = new ArrayList<BDLocation>();
    /**
     * Averaged points waiting for upload; sendLocations replaces this list with a new one, so the
     * field must be read again rather than kept in a local.
     */
    private List<DateLocation> aveLocationCache = new ArrayList<DateLocation>();
    private Handler workThreadHandler;
    private WorkThread workerThread;
    /**
     * Converts the interval values in startSendLocation, which are in seconds, into postDelayed
     * milliseconds.
     */
    private final long ONESECOND = 1000;
    /**
     * The three runnables are kept in fields so that stopSendLocation can remove them from the
     * handler queue.
     */
    private Runnable pickPointRunnable;
    private Runnable operateRunnable;
    private Runnable sendLocationRunnable;

    private PointManager() {

    }

    public static synchronized PointManager getInstance() {
        if (pointManager != null) {
            return pointManager;
        }
        pointManager = new PointManager();
        return pointManager;
    }

    /**
     * Each helper is created only once, so repeated calls only replace the Context. getLooper is
     * read after start because a HandlerThread has no looper before it runs.
     */
    public void initManager(Context c) {
        this.mContext = c;
        if (mLocClient == null)
            mLocClient = new LocationClient(mContext);
        if (gson == null)
            gson = new Gson();
        if (kjh == null) {
            HttpConfig confug = new HttpConfig();
            confug.cacheTime = 0;
            kjh = new KJHttp(confug);
        }
        if (workThreadHandler == null) {
            workerThread = new WorkThread("navigation");
            workerThread.start();
            workThreadHandler = new Handler(workerThread.getLooper());
        }
    }

    public void startLocationService() {
        if (mLocClient != null) {
            mLocClient.registerLocationListener(this);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setCoorType("bd09ll");
            // A fix every 1000 ms matches the 1-second sampling used in navigation mode.
            option.setScanSpan(1000);
            mLocClient.setLocOption(option);
        } else {
            mLocClient = new LocationClient(mContext);
            mLocClient.registerLocationListener(this);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setCoorType("bd09ll");
            option.setScanSpan(1000);
            mLocClient.setLocOption(option);
        }
        mLocClient.start();
        startSendLocation();
    }

    /**
     * Only queued runs are removed; samples and averaged points stay in memory and are used when
     * the service is started again.
     */
    public void stopLocationService() {
        mLocClient.stop();
        stopSendLocation();
    }

    public boolean isStarted() {
        return mLocClient.isStarted();
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {

    }

    /**
     * When there is no fix yet, a fixed fallback coordinate is returned instead of null.
     */
    public LatLng getCurrentLocation() {
        LatLng ll;
        BDLocation currentLocation = mLocClient.getLastKnownLocation();
        if (currentLocation != null) {
            ll = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        } else {
            ll = new LatLng(26.107767, 119.303046);
        }
        return ll;
    }

    /**
     * Intervals are in seconds for sample, average and upload: navigation 1/5/15, background
     * 30/60/1800, otherwise 10/60/300. With the default values, about 6 samples become one
     * averaged point each minute, and about 5 points are uploaded every 300 s. The intervals are
     * captured as final locals, so a mode change only takes effect after stopSendLocation and a
     * new call.
     */
    public void startSendLocation() {
        final int pickPointInterval;
        final int operateIntervel;
        final int sendLocationInterval;
        if (onNavigation) {
            pickPointInterval = 1;
            operateIntervel = 5;
            sendLocationInterval = 15;
        } else if (onBackground) {
            pickPointInterval = 30;
            operateIntervel = 60;
            sendLocationInterval = 30 * 60;
        } else {

            pickPointInterval = 10;
            operateIntervel = 60;
            sendLocationInterval = 5 * 60;
        }
        sendLocationStatus();
        pickPointRunnable = new Runnable() {
            @Override
            public void run() {
                // Removing any queued copy first keeps at most one pending instance of this
                // runnable, even if it was posted twice.
                workThreadHandler.removeCallbacks(pickPointRunnable);
                pickUpLocation();
                workThreadHandler.postDelayed(pickPointRunnable, pickPointInterval * ONESECOND);
            }
        };
        workThreadHandler.post(pickPointRunnable);
        operateRunnable = new Runnable() {
            @Override
            public void run() {
                workThreadHandler.removeCallbacks(operateRunnable);
                // The averaging method is chosen by onNavigation at run time, but the interval was
                // fixed when the runnable was created.
                if (onNavigation) {
                    operateNavigationLocations();
                } else {
                    operateLocations();
                }
                workThreadHandler.postDelayed(operateRunnable, operateIntervel * ONESECOND);
            }
        };
        workThreadHandler.post(operateRunnable);
        sendLocationRunnable = new Runnable() {
            @Override
            public void run() {
                workThreadHandler.removeCallbacks(sendLocationRunnable);
                sendLocations();
                workThreadHandler.postDelayed(sendLocationRunnable, sendLocationInterval * ONESECOND);
            }
        };
        workThreadHandler.post(sendLocationRunnable);
    }

    public void stopSendLocation() {
        workThreadHandler.removeCallbacks(pickPointRunnable);
        workThreadHandler.removeCallbacks(operateRunnable);
        workThreadHandler.removeCallbacks(sendLocationRunnable);
    }

    /**
     * The runnables are restarted only when the flag actually changes; repeated calls do nothing.
     */
    public void enterBackground() {
        if (!onBackground) {
            onBackground = true;
            stopSendLocation();
            startSendLocation();
        }
    }

    public void enterForeground() {
        if (onBackground) {
            onBackground = false;
            stopSendLocation();
            startSendLocation();
        }
    }

    public void startNavigation() {
        Log.i("startNavigation", "onNavigation = " + onNavigation);
        if (!onNavigation) {
            onNavigation = true;
            stopSendLocation();
            startSendLocation();
        }
    }

    public void exitNavigation() {
        if (onNavigation) {
            onNavigation = false;
            stopSendLocation();
            startSendLocation();
        }
    }

    /**
     * No sample is added when there is no fix, so the lists can stay empty and the averaging step
     * then returns early.
     */
    private void pickUpLocation() {
        BDLocation currentLocation = mLocClient.getLastKnownLocation();
        if (currentLocation != null) {
            locationList.add(currentLocation);
        }
    }

    /**
     * Averages every sample taken since the last run into one point, stamped with the current
     * epoch milliseconds as a string. An empty sample list leaves the cache unchanged.
     */
    private void operateLocations() {
        if (locationList.size() < 1) {
            return;
        }
        LatLng avelatLng = getAveLatLng(locationList);

        long date = System.currentTimeMillis();
        DateLocation dLocation = new DateLocation();
        dLocation.setDate(Long.toString(date));
        dLocation.setLat(Double.toString(avelatLng.latitude));
        dLocation.setLng(Double.toString(avelatLng.longitude));
        aveLocationCache.add(dLocation);
        locationList.clear();
    }

    /**
     * Drops samples more than 100 m from the first mean, then averages again. For samples along a
     * line at 0, 10, 20 and 400 m, the mean is 107.5, so the samples at 0 (107.5 away) and 400
     * (292.5 away) are removed, and the new mean is 15.
     */
    private void operateNavigationLocations() {
        if (locationList.size() < 1) {
            return;
        }
        LatLng avelatLng = getAveLatLng(locationList);
        List<BDLocation> toRemoveNoise = new ArrayList<BDLocation>();
        for (int i = 0; i < locationList.size(); i++) {
            BDLocation point = locationList.get(i);
            LatLng tempPoint = new LatLng(point.getLatitude(), point.getLongitude());
            if (DistanceUtil.getDistance(avelatLng, tempPoint) > 100) {
                toRemoveNoise.add(point);
            }
        }
        if (toRemoveNoise.size() > 0) {
            locationList.removeAll(toRemoveNoise);
            avelatLng = getAveLatLng(locationList);
        }
        long date = System.currentTimeMillis();
        DateLocation dLocation = new DateLocation();
        dLocation.setDate(Long.toString(date));
        dLocation.setLat(Double.toString(avelatLng.latitude));
        dLocation.setLng(Double.toString(avelatLng.longitude));
        aveLocationCache.add(dLocation);
        locationList.clear();
    }

    /**
     * The whole cache is sent as one JSON array under "location". The field is swapped for a new
     * list before posting, so points averaged while the request is in flight go into the new list.
     * On success the sent batch is simply dropped.
     */
    private void sendLocations() {
        if (aveLocationCache.size() < 1) {
            return;
        }
        HttpParams params = new HttpParams();
        params.put("uid", ConfigPreferences.getInstance(mContext).getKeyUid());
        params.put("needReturn", 0);
        String str = gson.toJson(aveLocationCache);
        params.put("location", str);
        final List<DateLocation> sentLocations = aveLocationCache;
        aveLocationCache = new ArrayList<DateLocation>();
        Log.i("sendLocations", "str = " + str);
        kjh.post("http://transit.example/location.php", params, false, new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        // kept for the next report, on the thread that owns the cache
                        workThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Inserting at index 0 puts the failed, older points ahead of any
                                // newer ones, so the order stays chronological.
                                aveLocationCache.addAll(0, sentLocations);
                            }
                        });
                    }
                }

        );
    }

    /**
     * Takes the plain arithmetic mean of latitude and longitude separately. For example, (26.10,
     * 119.30) and (26.12, 119.32) give (26.11, 119.31). An empty list gives (0, 0), which
     * operateNavigationLocations can reach when every sample lies over 100 m from the mean, such
     * as two samples 300 m apart.
     */
    private LatLng getAveLatLng(List<BDLocation> locations) {
        LatLng latLng;
        if (locations.size() == 0) {
            latLng = new LatLng(0, 0);
        } else {
            double latSum = 0;
            double lngSum = 0;
            for (int i = 0; i < locations.size(); i++) {
                BDLocation location = locations.get(i);
                latSum += location.getLatitude();
                lngSum += location.getLongitude();
            }
            latSum /= locations.size();
            lngSum /= locations.size();
            latLng = new LatLng(latSum, lngSum);
        }
        return latLng;
    }

    /**
     * Reports localstate 1 while the location client is started and 0 otherwise; only a successful
     * response is logged.
     */
    public void sendLocationStatus() {
        HttpParams params = new HttpParams();
        params.put("uid", ConfigPreferences.getInstance(mContext).getKeyUid());
        Log.i("sendLocationStatus", "status = " + isStarted() + " uid = " + ConfigPreferences.getInstance(mContext).getKeyUid());
        if (isStarted()) {
            params.put("localstate", 1);
        } else {
            params.put("localstate", 0);
        }
        kjh.post("http://transit.example/localstate.php", params, false, new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        Log.i("sendLocationStatus", "success " + t);
                    }
                }

        );
    }

    /**
     * The priority is set inside run, before the looper starts, so every runnable posted through
     * workThreadHandler runs at background priority.
     */
    public static class WorkThread extends HandlerThread {
        public WorkThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            super.run();
        }
    }
}
