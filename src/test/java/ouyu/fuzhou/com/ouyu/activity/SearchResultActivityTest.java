/*
 * Drives SearchResultActivity under Robolectric with a keyword passed as an intent extra. It
 * checks the stop and line rows for a match, the taps that open a stop or a line, the row counts
 * for an empty keyword, and the no-data text when nothing matches or the request fails. Each test
 * first calls NearByLineAndSiteActivityTest.freshApp. search() only returns once one of the two
 * result views is visible, so the assertions run against a finished search.
 */
package ouyu.fuzhou.com.ouyu.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.model.Line;
import ouyu.fuzhou.com.ouyu.model.Station;
import standin.StandInServer;
import standin.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ouyu.fuzhou.com.ouyu.activity.NearByLineAndSiteActivityTest.rows;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

    /** The search screen as the nearby screen opens it (the keyword comes as the "searchContent" extra), once it shows a result. */
    private static SearchResultActivity search(String keyword) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("searchContent", keyword);
        final SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        // The wait ends when either the result scroll view or the no-data layout is visible, so
        // search() serves both hits and misses. The assertion fails if idleUntil returns false
        // within its 5000 limit.
        assertTrue(StartApp.idleUntil(() -> activity.findViewById(R.id.scrollViewResult).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.layoutNoData).getVisibility() == View.VISIBLE, 5000));
        return activity;
    }

    @Test
    public void listsMatchingStopsAndLinesAndOpensThem() throws Exception {
        NearByLineAndSiteActivityTest.freshApp();
        SearchResultActivity activity = search("路");
        ListView sites = (ListView) activity.findViewById(R.id.listViewSite);
        ListView lines = (ListView) activity.findViewById(R.id.listViewLine);
        // rows() comes from NearByLineAndSiteActivityTest and yields each row's texts as a list of
        // strings, so one row is compared against Arrays.asList of its labels.
        List<List<String>> siteRows = rows(sites), lineRows = rows(lines);
        assertEquals(4, siteRows.size());
        assertEquals(Arrays.asList("五四路口", "距离29米，步行约0分钟"), siteRows.get(0));
        assertEquals("湖滨路", siteRows.get(1).get(0));
        assertEquals(3, lineRows.size());
        assertEquals(Arrays.asList("1路", "西湖公园", " → ", "王庄", "首 06:00　末 22:30　票价 1元"), lineRows.get(0));
        assertEquals(Arrays.asList("20路", "湖滨路", " → ", "茶园", "首 06:30　末 21:30　票价 2元"), lineRows.get(2));

        // Clicking position 0 of the stops list is expected to start LineAndSiteActivity with the
        // Station of row 0 (3005, 五四路口). The intent is read from the application shadow.
        sites.performItemClick(null, 0, 0);
        Intent site = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LineAndSiteActivity.class.getName(), site.getComponent().getClassName());
        Station station = (Station) site.getSerializableExtra("station");
        assertEquals("3005", station.getSiteID());
        assertEquals("五四路口", station.getSiteName());
        // Position 1 is the second line row. Its Line is expected to carry id 107 and default
        // direction 1071, neither of which appears in the row texts checked above.
        lines.performItemClick(null, 1, 1);
        Intent line = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LineDetailInfoActivity.class.getName(), line.getComponent().getClassName());
        assertEquals("107", ((Line) line.getSerializableExtra("line")).getLineID());
        assertEquals("1071", ((Line) line.getSerializableExtra("line")).getDefaultDirectionID());
    }

    @Test
    public void pagesThroughEveryPageAndShowsTheNoDataText() throws Exception {
        NearByLineAndSiteActivityTest.freshApp();
        // an empty box matches all 23 stops and 3 lines: three pages of ten
        SearchResultActivity all = search("");
        // Counting the adapter rather than the rows checks that the pages after the first (10 + 10
        // + 3) were all appended.
        assertEquals(23, ((ListView) all.findViewById(R.id.listViewSite)).getAdapter().getCount());
        assertEquals(3, ((ListView) all.findViewById(R.id.listViewLine)).getAdapter().getCount());

        SearchResultActivity none = search("地铁");
        assertEquals(View.GONE, none.findViewById(R.id.scrollViewResult).getVisibility());
        // The no-data text quotes the keyword back inside the fixed sentence.
        assertEquals("没有找到与“地铁”相关的站点或线路", ((TextView) none.findViewById(R.id.txtNoDta)).getText().toString());
    }

    @Test
    public void aFailedSearchShowsTheNoDataTextAndClosesItsDialog() throws Exception {
        StandInServer server = NearByLineAndSiteActivityTest.freshApp();
        // With search.php put into the server's broken map, the search is expected to end on the
        // no-data layout and leave the latest dialog closed.
        server.broken.put("search.php", "");
        SearchResultActivity activity = search("路");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutNoData).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
