package ouyu.fuzhou.com.ouyu.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ouyu.fuzhou.com.ouyu.activity.NearByLineAndSiteActivityTest.holds;
import static ouyu.fuzhou.com.ouyu.activity.LoginActivityTest.post;
import static ouyu.fuzhou.com.ouyu.activity.NearByLineAndSiteActivityTest.rows;
import static ouyu.fuzhou.com.ouyu.activity.NearByLineAndSiteActivityTest.tap;

@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest {

    @Test
    public void listsTheCollectedStopAndLineOpensThemAndDeletesInEditMode() throws Exception {
        StandInServer server = NearByLineAndSiteActivityTest.freshApp();
        String uid = NearByLineAndSiteActivityTest.login("13800001401");
        // The collects are made directly on the server before the screen opens, so the lists show
        // only what the server returns.
        post("http://transit.example/collect.php?request=create", "uid=" + uid + "&stopid=3013&type=1");
        post("http://transit.example/collect.php?request=create", "uid=" + uid + "&lineid=107&type=2");

        CollectActivity activity = Robolectric.buildActivity(CollectActivity.class).setup().get();
        final ListView sites = (ListView) activity.findViewById(R.id.listViewSite);
        final ListView lines = (ListView) activity.findViewById(R.id.listViewLine);
        // Both lists load in the background, and the wait ends only when each of them has an
        // adapter.
        assertTrue(StartApp.idleUntil(() -> sites.getAdapter() != null && lines.getAdapter() != null, 5000));
        assertEquals(Collections.singletonList(Collections.singletonList("东街口")), rows(sites));
        assertEquals(Collections.singletonList(Collections.singletonList("7路")), rows(lines));

        // performItemClick with a null view still calls the item-click listener for position 0.
        // The started intent is then taken from the application's shadow.
        sites.performItemClick(null, 0, 0);
        Intent site = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LineAndSiteActivity.class.getName(), site.getComponent().getClassName());
        Station station = (Station) site.getSerializableExtra("station");
        assertEquals(Arrays.asList("3013", "东街口"), Arrays.asList(station.getSiteID(), station.getSiteName()));
        lines.performItemClick(null, 0, 0);
        Intent line = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LineDetailInfoActivity.class.getName(), line.getComponent().getClassName());
        assertEquals("1071", ((Line) line.getSerializableExtra("line")).getDefaultDirectionID());

        // edit mode: tapping a row deletes it
        TextView edit = (TextView) activity.findViewById(R.id.txtEdit);
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        // Here the tap goes to a row view built by the adapter rather than through the list's item
        // click, and the adapter drops the row at once.
        sites.getAdapter().getView(0, null, sites).performClick();
        assertEquals(0, sites.getAdapter().getCount());
        assertTrue(StartApp.idleUntil(() -> !holds(server.collects(uid), 1, "3013"), 5000));
        assertTrue(holds(server.collects(uid), 2, "107"));
        edit.performClick();
        assertEquals("编辑", edit.getText().toString());
        // after 完成 a tap on the line opens it again and deletes nothing
        tap(lines, 0);
        assertEquals(LineDetailInfoActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, lines.getAdapter().getCount());
    }

    @Test
    public void aStopAndALineTheBusDataNoLongerHoldsAreListedWithoutANameAndOpenNothing() throws Exception {
        NearByLineAndSiteActivityTest.freshApp();
        String uid = NearByLineAndSiteActivityTest.login("13800001402");
        // Id 99999 is absent from the bus data, so these collects exist only on the server.
        post("http://transit.example/collect.php?request=create", "uid=" + uid + "&stopid=99999&type=1");
        post("http://transit.example/collect.php?request=create", "uid=" + uid + "&lineid=99999&type=2");

        CollectActivity activity = Robolectric.buildActivity(CollectActivity.class).setup().get();
        final ListView sites = (ListView) activity.findViewById(R.id.listViewSite);
        final ListView lines = (ListView) activity.findViewById(R.id.listViewLine);
        assertTrue(StartApp.idleUntil(() -> sites.getAdapter() != null && lines.getAdapter() != null, 5000));
        // Each list still has one row, but the row yields no texts.
        assertEquals(Collections.singletonList(Collections.emptyList()), rows(sites));
        assertEquals(Collections.singletonList(Collections.emptyList()), rows(lines));
        sites.performItemClick(null, 0, 0);
        lines.performItemClick(null, 0, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
