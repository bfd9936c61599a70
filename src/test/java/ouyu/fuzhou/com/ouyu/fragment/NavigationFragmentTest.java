/*
 * Tests NavigationFragment inside MainActivity: filling in the start and end, swapping them,
 * searching, history, and live navigation. Live navigation follows changing device locations and
 * mirrors its state on the home tab's HomeHeadView. The file also provides start, place, picked,
 * search and rows, which TripActivityTest imports, plus fragment, find and text. These helpers
 * build a running app, feed SearchAddressActivity answers straight into the host's
 * onActivityResult, and return the NavigationResultActivity intent. Live checks move the device
 * with StartApp.device, advance time through pass until a condition holds, and count refreshes
 * from log lines.
 */
package ouyu.fuzhou.com.ouyu.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;

import ouyu.fuzhou.com.ouyu.MainActivity;
import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.activity.NavigationResultActivity;
import ouyu.fuzhou.com.ouyu.config.ConfigPreferences;
import ouyu.fuzhou.com.ouyu.model.Location;
import ouyu.fuzhou.com.ouyu.model.MyPoiInfo;
import ouyu.fuzhou.com.ouyu.model.Navigation;
import ouyu.fuzhou.com.ouyu.model.Plan;
import ouyu.fuzhou.com.ouyu.model.Point;
import ouyu.fuzhou.com.ouyu.model.Route;
import ouyu.fuzhou.com.ouyu.view.HomeHeadView;
import standin.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ouyu.fuzhou.com.ouyu.activity.SearchAddressActivityTest.pickFirst;
import static ouyu.fuzhou.com.ouyu.utils.PointManagerTest.pass;

@RunWith(RobolectricTestRunner.class)
public class NavigationFragmentTest {

    /** 斗门 is a direct 1路 ride from the default location, 福州大学(旗山校区) has no route. */
    static final MyPoiInfo DOUMEN = place("斗门", 26.1076, 119.3150), QISHAN = place("福州大学(旗山校区)", 26.0625, 119.2040);
    static final MyPoiInfo WUSI = place("五四路口", StartApp.LAT, StartApp.LNG);

    /**
     * Coordinates are stored as strings in Location, which is the form the model takes.
     */
    public static MyPoiInfo place(String name, double lat, double lng) {
        MyPoiInfo p = new MyPoiInfo();
        p.name = name;
        p.location = new Location();
        p.location.setLat(String.valueOf(lat));
        p.location.setLng(String.valueOf(lng));
        return p;
    }

    /** The app as started by the launcher, with its uid from user.php. */
    public static ActivityController<MainActivity> start() throws Exception {
        StartApp.device(StartApp.LAT, StartApp.LNG);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The uid from user.php arrives asynchronously, and start does not return before it is
        // non-empty.
        assertTrue(StartApp.idleUntil(() -> !ConfigPreferences.getInstance(c.get()).getKeyUid().isEmpty(), 5000));
        return c;
    }

    /**
     * Returns the first fragment of that type in the host's fragment manager, or null when none
     * matches.
     */
    public static <T> T fragment(Activity host, Class<T> type) {
        for (Fragment f : host.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static View tab(MainActivity main) {
        // Switches to the navigation tab first, then returns that fragment's root view.
        main.findViewById(R.id.btn_tab_navigation).performClick();
        return fragment(main, NavigationFragment.class).getView();
    }

    /** SearchAddressActivity's answer for the start (101) or end (102) field, delivered to the host. */
    public static void picked(Activity host, int code, MyPoiInfo place) {
        // The request code is also passed as the result code, and the place travels under the
        // myPoiInfo extra.
        shadowOf(host).callOnActivityResult(code, code, new Intent().putExtra("myPoiInfo", place));
    }

    /** Picks both ends, taps 搜索 and returns the NavigationResultActivity intent the host started. */
    public static Intent search(Activity host, MyPoiInfo from, MyPoiInfo to) throws Exception {
        picked(host, 101, from);
        picked(host, 102, to);
        fragment(host, NavigationFragment.class).getView().findViewById(R.id.txtSearch).performClick();
        // Peeking leaves the intent queued while waiting, and the next line consumes it.
        assertTrue(StartApp.idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null, 5000));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(NavigationResultActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** The first view of that type below the given one. */
    public static <T> T find(View view, Class<T> type) {
        // Depth-first and pre-order, with the view itself checked first. For a view that is not a
        // ViewGroup, the loop ends at once.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Each list row's shown texts, joined by the separator. */
    public static List<String> rows(ListView list, String separator) {
        List<String> out = new ArrayList<>();
        // Each row is built fresh with a null convert view, so rows that are not on screen are
        // included too. A null adapter gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(String.join(separator, StartApp.texts(list.getAdapter().getView(i, null, list))));
        }
        return out;
    }

    @Test
    public void locateAndPickedPlaceFindPlansAndOpenTheResult() throws Exception {
        MainActivity main = start().get();
        View tab = tab(main);
        tab.findViewById(R.id.imgLocation).performClick();
        // imgLocation is expected to fill the start field with 当前位置 once the location arrives.
        assertTrue(StartApp.idleUntil(() -> text(tab, R.id.edtStart).equals("当前位置"), 5000));

        tab.findViewById(R.id.edtEnd).performClick();
        // The end field asks SearchAddressActivity for a result with request code 102, and
        // pickFirst answers with the first hit for the query.
        assertEquals(102, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        pickFirst(main, "汽车北站");
        assertEquals("福州汽车北站", text(tab, R.id.edtEnd));

        tab.findViewById(R.id.txtSearch).performClick();
        assertTrue(StartApp.idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 5000));
        ShadowActivity.IntentForResult result = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NavigationResultActivity.class.getName(), result.intent.getComponent().getClassName());
        // The result screen is opened for a result with code 103. Its Navigation extra carries a
        // destination described as 王庄附近 and two plans.
        assertEquals(103, result.requestCode);
        Navigation navigation = (Navigation) result.intent.getSerializableExtra("navigation");
        assertEquals("王庄附近", navigation.getDestination().getDec());
        assertEquals(2, navigation.getPlanList().size());
    }

    @Test
    public void emptyFieldsAndSwapAndNoRouteAreToldByToasts() throws Exception {
        MainActivity main = start().get();
        View tab = tab(main);
        View searchButton = tab.findViewById(R.id.txtSearch);
        // With both fields empty, the start is reported first.
        searchButton.performClick();
        assertEquals("请输入起点", ShadowToast.getTextOfLatestToast());

        picked(main, 102, QISHAN);
        searchButton.performClick();
        assertEquals("请输入起点", ShadowToast.getTextOfLatestToast());
        // imgChange swaps the fields even when one is empty, so the hint of the now empty end
        // field shows.
        tab.findViewById(R.id.imgChange).performClick();
        assertEquals("福州大学(旗山校区)", text(tab, R.id.edtStart));
        assertEquals("", text(tab, R.id.edtEnd));
        assertEquals("请输入终点", ((TextView) tab.findViewById(R.id.edtEnd)).getHint().toString());
        searchButton.performClick();
        assertEquals("请输入终点", ShadowToast.getTextOfLatestToast());

        picked(main, 102, DOUMEN);
        // After 斗门 fills the empty end and the swap, QISHAN becomes the end, a pair with no route.
        tab.findViewById(R.id.imgChange).performClick();
        assertEquals("斗门", text(tab, R.id.edtStart));
        assertEquals("福州大学(旗山校区)", text(tab, R.id.edtEnd));
        searchButton.performClick();
        assertTrue(StartApp.idleUntil(() -> "没有该路线，请重新搜索".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After the no-route toast, the loading layout is hidden again and no result screen has
        // been started.
        assertEquals(View.GONE, tab.findViewById(R.id.layoutLoad).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void historyListsRecentSearchesNewestFirstReplaysAndClears() throws Exception {
        ActivityController<MainActivity> c = start();
        MainActivity main = c.get();
        View tab = fragment(main, NavigationFragment.class).getView();
        MyPoiInfo here = place("五四路口", StartApp.LAT, StartApp.LNG);
        // Three searches over two pairs; the repeated 五四路口 → 斗门 is expected only once, at the top
        // of the history.
        search(main, here, DOUMEN);
        search(main, DOUMEN, here);
        search(main, here, DOUMEN);
        // pause and resume make the history list reload.
        c.pause().resume();
        ListView history = tab.findViewById(R.id.listViewHistory);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutHistory).getVisibility());
        assertEquals(List.of("五四路口 → 斗门", "斗门 → 五四路口"), rows(history, ""));

        // Row 1, the older 斗门 → 五四路口, refills the start field and reruns the search straight away.
        history.performItemClick(null, 1, 1);
        assertEquals("斗门", text(tab, R.id.edtStart));
        assertTrue(StartApp.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 5000));
        Navigation replay = (Navigation) shadowOf(main).getNextStartedActivity().getSerializableExtra("navigation");
        assertEquals("五四路口附近", replay.getDestination().getDec());

        // Clearing shows 清除成功, and after the next resume the history layout is hidden.
        tab.findViewById(R.id.txtClearHistory).performClick();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        c.pause().resume();
        assertEquals(View.GONE, tab.findViewById(R.id.layoutHistory).getVisibility());
    }

    @Test
    public void liveNavigationFollowsTheDeviceAlongTheRouteUntilStopped() throws Exception {
        ActivityController<MainActivity> c = start();
        MainActivity main = c.get();
        View tab = tab(main);
        // The device is moved before the search so that 当前位置 sits at the live location.
        StartApp.device(26.1120, 119.3030);
        Intent found = search(main, place("当前位置", 26.1120, 119.3030), place("华林路", 26.1110, 119.3140));
        NavigationResultActivity result = Robolectric.buildActivity(NavigationResultActivity.class, found).setup().get();
        View start = ((ViewGroup) result.findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.txtNavigation);
        // The 1路 plan may be on either page of the view pager. Each button's tag holds its Plan,
        // and the second page is used when page one's bus leg does not end with 乘坐1路至斗门站.
        if (!((Plan) start.getTag()).getRoute().get(1).getEndPoint().getDec().equals("乘坐1路至斗门站")) {
            start = ((ViewGroup) result.findViewById(R.id.viewPager)).getChildAt(1).findViewById(R.id.txtNavigation);
        }
        Plan plan = (Plan) start.getTag(); // the 1路 plan
        start.performClick();
        // Starting navigation finishes the result screen, and its result is handed to main by
        // hand.
        assertTrue(StartApp.idleUntil(result::isFinishing, 5000));
        shadowOf(main).receiveResult(found, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());

        assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutBottom).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.layoutTop).getVisibility());
        assertTrue(text(tab, R.id.txtTime).matches("预计\\d+分钟后到达"));
        follow(main, 26.1120, 119.3030, "步行前往 五四路口");
        // The station count may be negative, so the pattern allows a minus sign.
        assertTrue(StartApp.idleUntil(() -> text(tab, R.id.txtThree).matches("1路 距您还有-?\\d+站"), 5000));
        assertTrue(text(tab, R.id.txtTwo).matches("距离\\d+米"));

        Route bus = plan.getRoute().get(1), walk = plan.getRoute().get(2);
        // At the bus leg's begin point the state becomes waiting for 1路, and the home toolbar's
        // second line shows the vehicle's station count.
        HomeHeadView home = follow(main, lat(bus.getBeginPoint()), lng(bus.getBeginPoint()), "正在等待 1路");
        assertTrue(text(home, R.id.txtTwo).matches("车辆距您还有-?\\d+站"));
        // The bus path is lng,lat pairs separated by ;, and the middle pair is taken: with five
        // pairs the index is 5 / 2 = 2. Field 1 is the latitude and field 0 the longitude.
        String[] mid = bus.getPath().split(";")[bus.getPath().split(";").length / 2].split(",");
        LatLng riding = new LatLng(Double.parseDouble(mid[1]), Double.parseDouble(mid[0]));
        home = follow(main, riding.latitude, riding.longitude, "乘车中，在 斗门 下车");
        // the metres to the bus route's own end, not to the next route's
        String dropOff = "距下车站" + (int) DistanceUtil.getDistance(riding, new LatLng(lat(bus.getEndPoint()), lng(bus.getEndPoint()))) + "米";
        // The int cast drops the fraction, so 312.8 m reads as 312. Both the navigation tab and
        // the home toolbar must show the same text.
        assertEquals(dropOff, text(tab, R.id.txtTwo));
        assertEquals(dropOff, text(home, R.id.txtTwo));
        // The midpoint between the final walk leg's ends puts the device on that last walk.
        follow(main, (lat(walk.getBeginPoint()) + lat(walk.getEndPoint())) / 2, (lng(walk.getBeginPoint()) + lng(walk.getEndPoint())) / 2,
                "步行前往 华林路口附近");

        // imgNavigationOut leaves navigation and brings back the search layout.
        tab.findViewById(R.id.imgNavigationOut).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutTop).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.layoutBottom).getVisibility());
        // the home toolbar offers 常用地址 again
        main.findViewById(R.id.btn_tab_home).performClick();
        TextView commonAddress = find(main.getWindow().getDecorView(), HomeHeadView.class).findViewById(R.id.txtThree);
        assertTrue(until(() -> commonAddress.getVisibility() == View.VISIBLE));
        assertEquals("常用地址", commonAddress.getText().toString());
    }

    @Test
    public void aTripOfMoreThanAnHourShowsAllItsMinutes() throws Exception {
        MainActivity main = start().get();
        View tab = tab(main);
        Intent found = search(main, WUSI, DOUMEN);
        for (Plan plan : ((Navigation) found.getSerializableExtra("navigation")).getPlanList()) {
            // Each plan is set to arrive 90 min 30 s from now, over an hour, and the label is
            // expected to count all 90 minutes.
            plan.setArriveTime(new DateTime().plusMinutes(90).plusSeconds(30).toString());
        }
        navigate(main, found);
        assertEquals("预计90分钟后到达", text(tab, R.id.txtTime));
    }

    @Test
    public void arrivingEndsTheNavigationAndItsRefresh() throws Exception {
        MainActivity main = start().get();
        View tab = tab(main);
        navigate(main, search(main, WUSI, DOUMEN));
        // A getToolbar log with status 1 to 4 shows navigation is running before the device is
        // moved to 斗门.
        assertTrue(until(() -> ShadowLog.getLogsForTag("getToolbar").stream().anyMatch(log -> log.msg.matches("status = [1-4] .*"))));
        StartApp.device(Double.parseDouble(DOUMEN.location.getLat()), Double.parseDouble(DOUMEN.location.getLng()));
        // Arriving at the destination returns the tab to its search layout.
        assertTrue(until(() -> tab.findViewById(R.id.layoutTop).getVisibility() == View.VISIBLE));
        int updates = updates();
        // The updateViewInfo count must not grow while pass runs the clock afterwards, which shows
        // that the refresh stopped.
        pass(60, 5);
        assertEquals(updates, updates());
    }

    @Test
    public void aClosedScreenStopsTheNavigationRefresh() throws Exception {
        ActivityController<MainActivity> c = start();
        tab(c.get());
        navigate(c.get(), search(c.get(), WUSI, DOUMEN));
        // Tearing the activity down during navigation must likewise stop the refresh.
        c.pause().stop().destroy();
        int updates = updates();
        pass(60, 5);
        assertEquals(updates, updates());
    }

    /** Starts navigating the first plan shown, as its 开始导航 does, and hands the result to the main screen. */
    private static void navigate(MainActivity main, Intent found) throws Exception {
        NavigationResultActivity result = Robolectric.buildActivity(NavigationResultActivity.class, found).setup().get();
        ((ViewGroup) result.findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.txtNavigation).performClick();
        assertTrue(StartApp.idleUntil(result::isFinishing, 5000));
        shadowOf(main).receiveResult(found, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
    }

    /** How often the navigation tab's refresh has run. */
    private static int updates() {
        // Counts NavigationFragment log lines ending with updateViewInfo, one per refresh.
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NavigationFragment")) {
            n += item.msg.endsWith("updateViewInfo") ? 1 : 0;
        }
        return n;
    }

    private static double lat(Point p) {
        return Double.parseDouble(p.getLocation().getLat());
    }

    private static double lng(Point p) {
        return Double.parseDouble(p.getLocation().getLng());
    }

    /**
     * Moves the device there and lets the timers run until the navigation tab shows the state, then until the
     * home tab's toolbar shows it too; ends back on the navigation tab.
     */
    private static HomeHeadView follow(MainActivity main, double lat, double lng, String shown) throws Exception {
        StartApp.device(lat, lng);
        View tab = fragment(main, NavigationFragment.class).getView();
        // On failure the message shows the expected state next to the one shown.
        assertTrue(shown + " / " + text(tab, R.id.txtOne), until(() -> text(tab, R.id.txtOne).equals(shown)));
        main.findViewById(R.id.btn_tab_home).performClick();
        // A one-element array lets the lambda store the HomeHeadView it finds, since a lambda can
        // only capture effectively final locals.
        HomeHeadView[] home = new HomeHeadView[1];
        assertTrue(until(() -> (home[0] = find(main.getWindow().getDecorView(), HomeHeadView.class)) != null
                && text(home[0], R.id.txtOne).equals(shown)));
        // Returns to the navigation tab so the caller's next checks read its fields.
        main.findViewById(R.id.btn_tab_navigation).performClick();
        return home[0];
    }

    /** Lets the clock run (at most 10 s of real time) until the condition holds. */
    private static boolean until(Callable<Boolean> condition) throws Exception {
        // The 10 s limit uses wall-clock time, not the clock that pass advances. The condition is
        // checked once more after the loop, so success on the last step still counts.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            pass(5, 5);
        }
        return condition.call();
    }
}
