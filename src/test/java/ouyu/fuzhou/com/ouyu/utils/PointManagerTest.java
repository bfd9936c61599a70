/*
 * These tests cover the app's location reporting in the foreground, once it goes to the
 * background, and after it returns. pass moves the virtual clock forward in steps and drains the
 * other live loopers, so timers and the requests they start can progress. startWithUid waits until
 * ConfigPreferences holds a uid, because the server records locations and local state per uid.
 * Calling StartApp.device again with new coordinates moves the device partway through a test.
 */
package ouyu.fuzhou.com.ouyu.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import ouyu.fuzhou.com.ouyu.MainActivity;
import ouyu.fuzhou.com.ouyu.config.ConfigPreferences;
import ouyu.fuzhou.com.ouyu.model.DateLocation;
import standin.StandInServer;
import standin.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PointManagerTest {

    /** Moves the clock on in steps, letting the app's timers and their requests run. */
    public static void pass(int seconds, int step) {
        // The loop runs ceil(seconds / step) full steps; for example, pass(150, 10) makes 15 steps
        // of 10 s and pass(600, 60) makes 10 steps of 60 s.
        for (int s = 0; s < seconds; s += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(step));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Idling the main looper does not run other loopers, so each one whose thread is
                // alive is drained explicitly.
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            // A short idle after each step lets work started by the drained loopers finish before
            // the clock moves on.
            StartApp.idle(20);
        }
    }

    private static ActivityController<MainActivity> startWithUid() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The uid is stored asynchronously after start, so the wait continues until it is
        // non-empty.
        assertTrue(StartApp.idleUntil(() -> !ConfigPreferences.getInstance(c.get()).getKeyUid().isEmpty(), 5000));
        return c;
    }

    private static double lat(DateLocation d) {
        return Double.parseDouble(d.getLat());
    }

    @Test
    public void foregroundReportsMinuteAveragesEveryFiveMinutes() throws Exception {
        StandInServer server = StartApp.device(26.1000, 119.3000);
        String uid = ConfigPreferences.getInstance(startWithUid().get()).getKeyUid();
        // The first 150 s pass at the start point, then the device moves; after 290 s in total
        // nothing has been sent yet.
        pass(150, 10);
        StartApp.device(26.1010, 119.3010);
        pass(140, 10);
        assertTrue(server.locations(uid).isEmpty());
        // The last 10 s complete 300 s, and the report should then arrive.
        pass(10, 10);
        assertTrue(StartApp.idleUntil(() -> !server.locations(uid).isEmpty(), 5000));
        List<DateLocation> sent = server.locations(uid);
        assertEquals(4, sent.size());
        assertEquals(26.1000, lat(sent.get(0)), 1e-9);
        assertEquals(26.1010, lat(sent.get(3)), 1e-9);
        // The third entry lies strictly between the two points, as an average over samples from
        // both positions would.
        assertTrue(lat(sent.get(2)) > 26.1000 && lat(sent.get(2)) < 26.1010);
    }

    @Test
    public void backgroundReportsAtOnceThenSlowlyAndForegroundAsksTheUpdater() throws Exception {
        StandInServer server = StartApp.device(26.1000, 119.3000);
        ActivityController<MainActivity> c = startWithUid();
        String uid = ConfigPreferences.getInstance(c.get()).getKeyUid();
        ActivityManager am = (ActivityManager) c.get().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(c.get().getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // The process list now reports the app's own process with cached importance, so the app
        // sees itself in the background.
        shadowOf(am).setProcesses(Collections.singletonList(process));
        c.pause().stop();
        // Going to the background sends exactly one location at once and sets the server's local
        // state for the uid to 1.
        assertTrue(StartApp.idleUntil(() -> server.locations(uid).size() == 1 && Integer.valueOf(1).equals(server.localState(uid)), 5000));
        // Ten more minutes in 60 s steps add no further report.
        pass(600, 60);
        assertEquals(1, server.locations(uid).size());

        // Importance is set to foreground before restart so that the resumed app sees itself in
        // the foreground again.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        c.restart().resume();
        assertTrue(StartApp.idleUntil(() -> server.locations(uid).size() > 1, 5000));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
        // Returning to the foreground must show no dialog or toast and start no activity.
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }
}
