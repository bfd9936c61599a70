/*
 * Checks the pull-to-refresh news list on MainActivity's home screen under Robolectric. It covers
 * placeholder rows before any reply, the first page on pull-down, the next page on pull-up or on
 * scrolling to the end, and a header that stops refreshing once the screen is destroyed. Rows are
 * read as the adapter's News items and compared by id against runs such as 1 to 10. Gestures are
 * fed in as slow touch sequences through drag.
 */
package ouyu.fuzhou.com.ouyu.fragment;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ouyu.fuzhou.com.ouyu.MainActivity;
import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.activity.NewsInfoActivity;
import ouyu.fuzhou.com.ouyu.model.News;
import standin.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void placeholderRowsGiveWayToTheFirstPageAndATappedRowOpensItsNews() throws Exception {
        StartApp.device(StartApp.LAT, StartApp.LNG);
        // The current proxy port is kept so it can be restored before the pull-down.
        String port = System.getProperty("http.proxyPort");
        // Port 0 asks for any free port. The socket closes at the end of the try block, so the
        // proxy then points at a port where nothing listens.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        // No network yet: the news request gets no reply, so the placeholders stay.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartApp.idle(500);
        PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list);
        ListView list = ptr.getRefreshableView();
        List<News> rows = rows(list);
        // Ten placeholder rows, each titled -.
        assertEquals(10, rows.size());
        for (News row : rows) {
            assertEquals("-", row.getTitle());
        }
        list.performItemClick(null, 3, list.getItemIdAtPosition(3));
        // Tapping a placeholder row starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        System.setProperty("http.proxyPort", port);
        // A drag from y 60 to 360 at the top pulls the list down and reloads page one through the
        // restored proxy.
        drag(ptr, 60, 360);
        assertTrue(StartApp.idleUntil(() -> ids(list).equals(ids(1, 10)), 5000));
        News second = rows(list).get(1);
        // Position 3 is expected to be the second News (rows index 1), so two non-News rows
        // precede the news. Its url and title become the NewsInfoActivity extras.
        list.performItemClick(null, 3, list.getItemIdAtPosition(3));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsInfoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(second.getUrl(), started.getStringExtra("url"));
        assertEquals(second.getTitle(), started.getStringExtra("title"));
        assertTrue(second.getUrl().endsWith("news_2.html"));
    }

    @Test
    public void pullUpAppendsTheNextPageAndPullDownReloadsPageOne() throws Exception {
        StartApp.device(StartApp.LAT, StartApp.LNG);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list);
        ListView list = ptr.getRefreshableView();
        assertTrue(StartApp.idleUntil(() -> ids(list).equals(ids(1, 10)), 5000));

        // Jumping near the end first makes the upward drag a pull-up rather than a scroll.
        show(list, list.getCount() - 2);
        drag(ptr, 360, 20);
        // The pull-up appends page two, giving ids 1 to 20.
        assertTrue(StartApp.idleUntil(() -> ids(list).equals(ids(1, 20)), 5000));

        show(list, 0);
        // A pull-down from the top resets the list to page one, dropping ids 11 to 20.
        drag(ptr, 60, 360);
        assertTrue(StartApp.idleUntil(() -> ids(list).equals(ids(1, 10)), 5000));
    }

    @Test
    public void scrollingToTheEndOfAPageKeepsItAndAppendsTheNextPage() throws Exception {
        StartApp.device(StartApp.LAT, StartApp.LNG);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list);
        ListView list = ptr.getRefreshableView();
        assertTrue(StartApp.idleUntil(() -> ids(list).equals(ids(1, 10)), 5000));

        // The finger scrolls until the last row of page 1 shows.
        for (int i = 0; i < 6 && list.getLastVisiblePosition() < list.getHeaderViewsCount() + 9; i++) {
            drag(ptr, 360, 20);
        }
        // The loop drags at most six times and stops once the tenth news row (header count + 9) is
        // visible. Reaching it by scrolling alone is expected to append ids 11 to 20.
        assertTrue(StartApp.idleUntil(() -> ids(list).equals(ids(1, 20)), 5000));
        // A first visible position above 1 shows that the list kept its scroll place after the
        // append instead of jumping back to the top.
        assertTrue(list.getFirstVisiblePosition() > 1);
    }

    @Test
    public void aClosedHomeScreenNoLongerRefreshesItsHeader() throws Exception {
        StartApp.device(StartApp.LAT, StartApp.LNG);
        // Only create and start run, so the activity can be stopped and destroyed without ever
        // resuming.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create().start();
        ListView list = ((PullToRefreshListView) c.get().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The adapter's view at position headerCount - 1, the last header, holds the temperature
        // text.
        TextView temperature = list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list).findViewById(R.id.txtTemperature);
        c.stop().destroy();
        // the header's refresh timer would first run 5 s after the start
        StartApp.idle(6500);
        assertEquals("--°C", temperature.getText().toString());
    }

    /**
     * Keeps only News items, skipping the header and footer positions, so indexes count news rows
     * only.
     */
    private static List<News> rows(ListView list) {
        List<News> rows = new ArrayList<News>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof News) {
                rows.add((News) list.getItemAtPosition(i));
            }
        }
        return rows;
    }

    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<String>();
        for (News row : rows(list)) {
            ids.add(row.getId());
        }
        return ids;
    }

    /**
     * Inclusive on both ends: ids(1, 3) gives "1", "2", "3".
     */
    private static List<String> ids(int from, int to) {
        List<String> ids = new ArrayList<String>();
        for (int i = from; i <= to; i++) {
            ids.add(String.valueOf(i));
        }
        return ids;
    }

    /** Jumps the list to the position and lets it lay out. */
    private static void show(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A slow finger drag from y0 to y1 (no fling): scrolls the list, or pulls when the list is at that edge. */
    private static void drag(View view, float y0, float y1) {
        // The down, ten moves and up share one uptime clock, 100 ms apart and 1.1 s in all. Each
        // move covers a tenth of the distance, so a drag from 60 to 360 advances 30 px per step.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int i = 1; i <= 10; i++) {
            t += 100;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_UP, 100, y1, 0));
        // Idles 100 ms so the release is handled before the caller checks the list.
        StartApp.idle(100);
    }
}


