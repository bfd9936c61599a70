/*
 * Robolectric test for NearByLineAndSiteActivity, plus public helpers reused by other test
 * classes. freshApp starts the server with the device at StartApp's default position and copies
 * Contacts.db into the app's databases folder. login builds on LoginActivityTest.logIn and waits
 * for the collect data; rows, tap and holds read list rows, deliver a touch tap and search
 * collects. The test checks the nearest stop, its lines and next-bus text, the direction switch,
 * collecting the stop on the server and in the application, the search box, and the intents for
 * the stop and a line.
 */
package ouyu.fuzhou.com.ouyu.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ouyu.fuzhou.com.ouyu.OuyuApplication;
import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.config.ConfigPreferences;
import ouyu.fuzhou.com.ouyu.config.GlobaCallBack;
import ouyu.fuzhou.com.ouyu.model.Collect;
import ouyu.fuzhou.com.ouyu.model.Line;
import ouyu.fuzhou.com.ouyu.model.Station;
import ouyu.fuzhou.com.ouyu.utils.FileUtil;
import standin.StandInServer;
import standin.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NearByLineAndSiteActivityTest {

    // ---- shared by the other test classes of this job group ----

    /** The server up, the device at the default fix (a new process), Contacts.db copied as MainActivity.copyAssetDB does. */
    public static StandInServer freshApp() throws Exception {
        StandInServer server = StartApp.device(StartApp.LAT, StartApp.LNG);
        Application app = RuntimeEnvironment.getApplication();
        // The target is the app's databases folder under the data directory, so the file must be
        // copied before any screen opens it.
        FileUtil.copyAssetsFile(app, "Contacts.db", Environment.getDataDirectory() + "/data/" + app.getPackageName() + "/databases/", "Contacts.db");
        return server;
    }

    /** Logs a new user in with this phone as LoginActivity does (user.php, verify.php, phone.php, then the collects); the uid. */
    public static String login(String phone) throws Exception {
        String uid = LoginActivityTest.logIn(phone);
        final ConfigPreferences prefs = ConfigPreferences.getInstance(RuntimeEnvironment.getApplication());
        // getGlobaData starts the collect fetch; both callbacks are empty because the test only
        // waits for the collect data to reach the preferences.
        prefs.getGlobaData(new GlobaCallBack() {
            @Override
            public void onSuccess(String content) {
            }

            @Override
            public void onFailure(String errorMsg) {
            }
        });
        // Without this wait, screens under test could start before the collects are stored.
        assertTrue(StartApp.idleUntil(() -> prefs.getCollectData() != null, 5000));
        return uid;
    }

    /** The texts of every row of the list, rendered through its adapter. */
    public static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView renders a fresh row for each position, including
            // rows not on screen.
            rows.add(StartApp.texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** A finger's tap on the laid-out row at this position, given to the list as a user gives it. */
    public static void tap(ListView list, int position) {
        // Idling one second first lets the list lay out, so the child row exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The child index is relative to the first visible position: position 5 with first visible
        // 3 is child 2. The position must be on screen.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Touches the row's centre, in the list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // An up 50 ms after a down at the same point counts as a click; the idle that follows lets
        // the click handler and posted work run.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Type 1 matches on stop id and any other type on line id; the first hit returns true, and an
     * empty list gives false.
     */
    public static boolean holds(List<Collect> collects, int type, String id) {
        for (Collect c : collects) {
            if (c.getType() == type && id.equals(type == 1 ? c.getStopid() : c.getLineid())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showsTheNearestStopItsLinesAndOpensSearchStopAndLine() throws Exception {
        StandInServer server = freshApp();
        String uid = login("13800000401");
        NearByLineAndSiteActivity activity = Robolectric.buildActivity(NearByLineAndSiteActivity.class).setup().get();
        final ListView lines = (ListView) activity.findViewById(R.id.listViewLine);
        assertTrue(StartApp.idleUntil(() -> lines.getAdapter() != null, 5000));

        // The expected stop, its 20 m distance and its 0-minute walk follow from the server's data
        // around StartApp.LAT and LNG.
        assertEquals("五四路口", ((TextView) activity.findViewById(R.id.txtSiteName)).getText().toString());
        assertEquals("距离20米，步行约0分钟", ((TextView) activity.findViewById(R.id.txtSiteDesc)).getText().toString());
        List<List<String>> rows = rows(lines);
        assertEquals(2, rows.size());
        assertEquals("1路", rows.get(0).get(0));
        assertEquals("开往 王庄", rows.get(0).get(1));
        assertEquals("7路", rows.get(1).get(0));
        assertEquals("开往 茶亭", rows.get(1).get(1));
        // buses run all day every 3 min, so the next one is some stops and minutes away
        String next = String.format(activity.getString(R.string.bus_line_detail_info), "N", "N");
        // Digits become N, so the format is checked without depending on the stops and minutes at
        // the current time.
        assertEquals(next, rows.get(0).get(2).replaceAll("\\d+", "N"));
        assertEquals(next, rows.get(1).get(2).replaceAll("\\d+", "N"));

        // direction switch of 7路
        lines.getAdapter().getView(1, null, lines).findViewById(R.id.imgChangeDirection).performClick();
        // The flip is read back by rendering row 1 again; the terminus in its second text changes.
        assertEquals("开往 新店", rows(lines).get(1).get(1));

        // collect the stop
        View collect = activity.findViewById(R.id.imgCollection);
        collect.performClick();
        // Selection is set at once on click, while the server and the application's collectList
        // change asynchronously and are polled.
        assertTrue(collect.isSelected());
        assertTrue(StartApp.idleUntil(() -> holds(server.collects(uid), 1, "3005"), 5000));
        assertTrue(StartApp.idleUntil(() -> holds(((OuyuApplication) activity.getApplication()).collectList, 1, "3005"), 5000));
        // the app keeps it: the screen opened again shows the stop collected
        NearByLineAndSiteActivity again = Robolectric.buildActivity(NearByLineAndSiteActivity.class).setup().get();
        // The adapter appearing means the load has finished, so the collect icon of the new screen
        // can be checked.
        assertTrue(StartApp.idleUntil(() -> ((ListView) again.findViewById(R.id.listViewLine)).getAdapter() != null, 5000));
        assertTrue(again.findViewById(R.id.imgCollection).isSelected());

        // search box
        ((EditText) activity.findViewById(R.id.edtSearch)).setText("屏山");
        activity.findViewById(R.id.imgSearch).performClick();
        // The search starts from the activity, so the activity's shadow records it; the stop and
        // line intents below go through the application context and are read from its shadow.
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("屏山", search.getStringExtra("searchContent"));

        // the stop and a line (both started through the application context)
        Application app = RuntimeEnvironment.getApplication();
        activity.findViewById(R.id.layoutNearySite).performClick();
        Intent site = shadowOf(app).getNextStartedActivity();
        assertEquals(LineAndSiteActivity.class.getName(), site.getComponent().getClassName());
        assertEquals("3005", ((Station) site.getSerializableExtra("station")).getSiteID());
        lines.performItemClick(null, 0, 0);
        Intent line = shadowOf(app).getNextStartedActivity();
        assertEquals(LineDetailInfoActivity.class.getName(), line.getComponent().getClassName());
        assertEquals("101", ((Line) line.getSerializableExtra("line")).getLineID());
        assertEquals("50021", line.getStringExtra("current_station"));
    }
}
