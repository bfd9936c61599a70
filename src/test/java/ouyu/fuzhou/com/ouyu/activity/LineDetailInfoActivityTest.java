/*
 * Robolectric tests of the line detail screen. Its map overlays are read back through helpers that
 * pick markers by their "makerType" extra and find the first polyline, and the bus counts in the
 * stop list are summed from its texts. The first test opens 20路 at stop 50040 and checks the
 * header, ten stop markers, the path, the info window on 斗门, that the buses on the map match the
 * buses listed, direction switching, folding the list and collecting. The second clears one
 * direction's stored path and expects the stops to show without a line.
 */
package ouyu.fuzhou.com.ouyu.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ouyu.fuzhou.com.ouyu.OuyuApplication;
import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.db.ContactsDataBase;
import ouyu.fuzhou.com.ouyu.model.Line;
import standin.StandInServer;
import standin.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ouyu.fuzhou.com.ouyu.activity.NearByLineAndSiteActivityTest.holds;

@RunWith(RobolectricTestRunner.class)
public class LineDetailInfoActivityTest {

    /** The map's markers of one type ("station" or "busPosition"), in order. */
    private static List<Marker> markers(BaiduMap map, String type) {
        List<Marker> out = new ArrayList<>();
        for (Overlay o : map.getOverlays()) {
            // Every Marker on the map is asked for its extra info, so each one the screen draws
            // must carry a Bundle or this call fails.
            if (o instanceof Marker && type.equals(((Marker) o).getExtraInfo().getString("makerType"))) {
                out.add((Marker) o);
            }
        }
        return out;
    }

    /**
     * Returns the first polyline found, or null when the map has none.
     */
    private static Polyline path(BaiduMap map) {
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Polyline) {
                return (Polyline) o;
            }
        }
        return null;
    }

    /** The buses the stop list shows (the sum of its "n辆驶来中" and "n辆已到站"). */
    private static int busesListed(ListView list) {
        int sum = 0;
        for (List<String> row : NearByLineAndSiteActivityTest.rows(list)) {
            for (String text : row) {
                // Each text must match whole: "2辆驶来中" adds 2, "1辆已到站" adds 1, and any other text
                // adds 0.
                Matcher m = Pattern.compile("(\\d+)辆(驶来中|已到站)").matcher(text);
                sum += m.matches() ? Integer.parseInt(m.group(1)) : 0;
            }
        }
        return sum;
    }

    @Test
    public void drawsTheLineListsItsBusesSwitchesDirectionFoldsAndCollects() throws Exception {
        StandInServer server = NearByLineAndSiteActivityTest.freshApp();
        String uid = NearByLineAndSiteActivityTest.login("13800000701");
        // 20路 as the stop screen of 斗门 hands it over
        Line line = new Line();
        // Only the id, mark and default direction are set, so the names, times and stops must come
        // from the bus data.
        line.setLineID("120");
        line.setMark("20路");
        line.setDefaultDirectionID("1201");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineDetailInfoActivity.class)
                .putExtra("line", line).putExtra("current_station", "50040");
        ActivityController<LineDetailInfoActivity> controller = Robolectric.buildActivity(LineDetailInfoActivity.class, intent).setup();
        LineDetailInfoActivity activity = controller.get();
        final ListView stops = (ListView) activity.findViewById(R.id.listLinePathInfo);
        final BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
        // The stops load in the background, and the wait ends once the list has an adapter.
        assertTrue(StartApp.idleUntil(() -> stops.getAdapter() != null, 5000));

        assertEquals("20路", ((TextView) activity.findViewById(R.id.txtLineName)).getText().toString());
        assertEquals("湖滨路 → 茶园", ((TextView) activity.findViewById(R.id.txtLineSiteName)).getText().toString());
        assertEquals("首班 06:30　末班 21:30　票价 2元", ((TextView) activity.findViewById(R.id.txtLineTime)).getText().toString());
        List<Marker> stations = markers(map, "station");
        assertEquals(10, stations.size());
        assertEquals("湖滨路", stations.get(0).getExtraInfo().getString("des"));
        // The path starts at latitude 26.116892 and has one point per stop marker, ten in all.
        assertEquals(26.116892, path(map).getPoints().get(0).latitude, 1e-6);
        assertEquals(10, path(map).getPoints().size());
        assertEquals("斗门", ((TextView) map.getInfoWindow().getView()).getText().toString());
        // every bus on the map sits at one stop of the list (buses run all day every 3 min)
        int buses = markers(map, "busPosition").size();
        assertTrue(buses > 0);
        assertEquals(10, stops.getAdapter().getCount());
        assertEquals(buses, busesListed(stops));

        // Tapping the line header switches to the other direction, which swaps the terminals and
        // makes 茶园 the first stop marker.
        activity.findViewById(R.id.layoutLineInfo).performClick();
        assertEquals("茶园 → 湖滨路", ((TextView) activity.findViewById(R.id.txtLineSiteName)).getText().toString());
        assertEquals("茶园", markers(map, "station").get(0).getExtraInfo().getString("des"));
        // The buses for the new direction load again in the background, so the test waits for them
        // before comparing with the list.
        assertTrue(StartApp.idleUntil(() -> !markers(map, "busPosition").isEmpty(), 5000));
        assertEquals(markers(map, "busPosition").size(), busesListed(stops));

        // Collapsing hides the stop list and shows the expand button, and expanding reverses both.
        activity.findViewById(R.id.imgCollapseLineInfo).performClick();
        assertEquals(View.GONE, stops.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgExpandLineInfo).getVisibility());
        activity.findViewById(R.id.imgExpandLineInfo).performClick();
        assertEquals(View.VISIBLE, stops.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imgExpandLineInfo).getVisibility());

        View collect = activity.findViewById(R.id.imgCollection);
        collect.performClick();
        // The icon is selected at once on tap, while the server and the application's collectList
        // catch up later and are checked by polling.
        assertTrue(collect.isSelected());
        assertTrue(StartApp.idleUntil(() -> holds(server.collects(uid), 2, "120"), 5000));
        assertTrue(StartApp.idleUntil(() -> holds(((OuyuApplication) activity.getApplication()).collectList, 2, "120"), 5000));
        collect.performClick();
        assertFalse(collect.isSelected());
        assertTrue(StartApp.idleUntil(() -> server.collects(uid).isEmpty(), 5000));
        controller.pause().stop().destroy();
    }

    @Test
    public void aDirectionWithNoStoredPathShowsItsStopsWithoutALine() throws Exception {
        NearByLineAndSiteActivityTest.freshApp();
        ContactsDataBase db = new ContactsDataBase(RuntimeEnvironment.getApplication());
        // Clears the stored path of direction 1201 in the bus database before the screen opens,
        // leaving its stops in place.
        db.getWritableDatabase().execSQL("update tr_direction set path = null where directionID = ?", new Object[]{"1201"});
        db.close();
        Line line = new Line();
        line.setLineID("120");
        line.setMark("20路");
        line.setDefaultDirectionID("1201");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineDetailInfoActivity.class).putExtra("line", line);
        BaiduMap map = ((MapView) Robolectric.buildActivity(LineDetailInfoActivity.class, intent).setup().get().findViewById(R.id.bmapView)).getMap();
        assertEquals(10, markers(map, "station").size());
        // the map takes no line of fewer than two points
        assertNull(path(map));
    }
}
