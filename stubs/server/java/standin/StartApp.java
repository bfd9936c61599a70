// Stand-in for the device that runs the app: starts the stand-in server, points the JVM proxy at it, gives the
// device a location fix, launches MainActivity under Robolectric as Android would (OuyuApplication first),
// lets the first requests answer, prints the texts the screen shows and writes a screenshot PNG.
// Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import ouyu.fuzhou.com.ouyu.MainActivity;
import ouyu.fuzhou.com.ouyu.config.ConfigPreferences;
import ouyu.fuzhou.com.ouyu.utils.CollectManager;
import ouyu.fuzhou.com.ouyu.utils.MediaPlayerManager;
import ouyu.fuzhou.com.ouyu.utils.NavigationManager;
import ouyu.fuzhou.com.ouyu.utils.PointManager;
import ouyu.fuzhou.com.ouyu.utils.TripManager;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static final double LAT = 26.107767, LNG = 119.303046;

    private static Application lastApplication;

    /** Starts the server and gives the device a fix; call before the activity is built (again to move the fix). */
    public static StandInServer device(double lat, double lng) throws Exception {
        StandInServer server = StandInServer.start();
        server.broken.clear();
        Application context = RuntimeEnvironment.getApplication();
        if (context != lastApplication) {
            lastApplication = context;
            newProcess(lastApplication);
        }
        // Both location permissions are granted outright, unlike Android 6.0 and later, where the
        // user has to allow them at run time.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            fix.setAccuracy(10);
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).setProviderEnabled(provider, true);
            // This fix stays as set until device is called again, whereas a real device's last
            // known location changes as new fixes come in.
            shadowOf(lm).setLastKnownLocation(provider, fix);
        }
        return server;
    }

    /**
     * Robolectric keeps one class loader for the tests of a run, so the app's singletons would outlive the
     * application of the test that made them; a device starts a new process for each application instead.
     */
    private static void newProcess(Application application) throws Exception {
        Field pointManager = PointManager.class.getDeclaredField("pointManager");
        Field navigationManager = NavigationManager.class.getDeclaredField("sInstance");
        pointManager.setAccessible(true);
        navigationManager.setAccessible(true);
        if (pointManager.get(null) != null) {
            ((PointManager) pointManager.get(null)).stopLocationService();
        }
        if (navigationManager.get(null) != null) {
            ((NavigationManager) navigationManager.get(null)).stopRunnable();
        }
        for (Class<?> c : new Class<?>[]{ConfigPreferences.class, PointManager.class, NavigationManager.class,
                TripManager.class, CollectManager.class, MediaPlayerManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // made at once for this application: a caller left from an earlier test (a HomeFragment's timer) must not
        // make them for its own, older application
        ConfigPreferences.getInstance(application);
        NavigationManager.getInstance(application);
        TripManager.getInstance(application);
        CollectManager.getInstance(application);
        // as OuyuApplication.onCreate does
        PointManager.getInstance().initManager(application);
        PointManager.getInstance().startLocationService();
    }

    /** Runs the main looper for the given time, so that replies from the server land. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, at most for the given time; tells whether it held. */
    public static boolean idleUntil(java.util.concurrent.Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle(50);
        }
        return true;
    }

    /** The texts of the shown TextViews (buttons too) below the view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void start() throws Exception {
        device(LAT, LNG);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 120; i++) { // 12 s, the app's clock going with the real one
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            idle(100);
        }
        MainActivity activity = controller.get();
        System.out.println("=== The screen shows ===");
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
        File png = new File(System.getProperty("user.dir"), "target/screenshot.png");
        screenshot(activity, png);
        System.out.println("=== Screenshot: " + png + " ===");
    }
}
