package ouyu.fuzhou.com.ouyu.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.model.Line;
import ouyu.fuzhou.com.ouyu.model.Station;
import standin.StandInServer;
import standin.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ouyu.fuzhou.com.ouyu.activity.NearByLineAndSiteActivityTest.holds;

@RunWith(RobolectricTestRunner.class)
public class LineAndSiteActivityTest {

    @Test
    public void listsTheLinesAtTheStopAndTogglesItsCollect() throws Exception {
        StandInServer server = NearByLineAndSiteActivityTest.freshApp();
        String uid = NearByLineAndSiteActivityTest.login("13800000601");
        // the stop as a search result hands it over
        Station station = new Station();
        station.setSiteID("3007");
        station.setSiteName("斗门");
        station.setLat(26.1076);
        station.setLng(119.3145);
        // The Station travels as a serializable extra under "station", the same key that
        // CollectActivity's rows put it under.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineAndSiteActivity.class).putExtra("station", station);
        LineAndSiteActivity activity = Robolectric.buildActivity(LineAndSiteActivity.class, intent).setup().get();
        final ListView lines = (ListView) activity.findViewById(R.id.listViewLine);
        assertTrue(StartApp.idleUntil(() -> lines.getAdapter() != null, 5000));

        assertEquals("斗门", ((TextView) activity.findViewById(R.id.txtSiteName)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutLine).getVisibility());
        List<List<String>> rows = NearByLineAndSiteActivityTest.rows(lines);
        // In the bus data stop 3007 is served by two lines, listed as 1路 then 20路, each with its
        // destination.
        assertEquals(2, rows.size());
        assertEquals("1路", rows.get(0).get(0));
        assertEquals("开往 王庄", rows.get(0).get(1));
        assertEquals("20路", rows.get(1).get(0));
        assertEquals("开往 茶园", rows.get(1).get(1));

        View collect = activity.findViewById(R.id.imgCollection);
        assertFalse(collect.isSelected());
        collect.performClick();
        // The collect request runs in the background, so the server side is checked by polling.
        assertTrue(StartApp.idleUntil(() -> holds(server.collects(uid), 1, "3007"), 5000));
        collect.performClick();
        // The second tap unselects the icon at once, before the server delete can be seen.
        assertFalse(collect.isSelected());
        assertTrue(StartApp.idleUntil(() -> server.collects(uid).isEmpty(), 5000));

        // Row 1 is 20路, whose line id is 120.
        lines.performItemClick(null, 1, 1);
        Intent line = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LineDetailInfoActivity.class.getName(), line.getComponent().getClassName());
        assertEquals("120", ((Line) line.getSerializableExtra("line")).getLineID());
        // The current stop goes over as 50007, an id that differs from the station's own 3007.
        assertEquals("50007", line.getStringExtra("current_station"));
    }

    @Test
    public void aStopOpensBeforeTheLoggedInUsersCollectsHaveCome() throws Exception {
        NearByLineAndSiteActivityTest.freshApp();
        // The screen is built right after login with no wait, so the icon must start unselected
        // before any collects arrive.
        LoginActivityTest.logIn("13800000602");
        Station station = new Station();
        station.setSiteID("3007");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineAndSiteActivity.class).putExtra("station", station);
        LineAndSiteActivity activity = Robolectric.buildActivity(LineAndSiteActivity.class, intent).setup().get();
        assertFalse(activity.findViewById(R.id.imgCollection).isSelected());
    }
}
