/*
 * Robolectric tests for SearchAddressActivity, opened with a fromCode extra that comes back as the
 * result code. Private helpers type a keyword and search, pick a row by name and read the returned
 * MyPoiInfo; the public pickFirst lets another test answer a SearchAddressActivity its host
 * started for a result. The tests cover listed and mapped search results, a search with no result,
 * a newest-first history of picks that can be cleared, and a pick from the map tab through the
 * info window.
 */
package ouyu.fuzhou.com.ouyu.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.fragment.SearchAddressMapFragment;
import ouyu.fuzhou.com.ouyu.model.MyPoiInfo;
import standin.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ouyu.fuzhou.com.ouyu.fragment.NavigationFragmentTest.find;
import static ouyu.fuzhou.com.ouyu.fragment.NavigationFragmentTest.fragment;
import static ouyu.fuzhou.com.ouyu.fragment.NavigationFragmentTest.rows;

@RunWith(RobolectricTestRunner.class)
public class SearchAddressActivityTest {

    private static SearchAddressActivity open(int fromCode) {
        // fromCode is the only extra, and every pick asserts it as the result code.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchAddressActivity.class).putExtra("fromCode", fromCode);
        return Robolectric.buildActivity(SearchAddressActivity.class, intent).setup().get();
    }

    /** Types the keyword, taps search and waits for the place server's answer. */
    private static ListView search(SearchAddressActivity activity, String keyword) throws Exception {
        ((TextView) activity.findViewById(R.id.edtSearch)).setText(keyword);
        activity.findViewById(R.id.imgSearch).performClick();
        // A short idle lets the place search reply and the list fill; the same ListView is
        // returned each time, so a later search changes a list fetched earlier.
        StartApp.idle(50);
        return activity.findViewById(R.id.listView);
    }

    /** Picks the row with that name; returns what the screen hands back. */
    private static MyPoiInfo pick(SearchAddressActivity activity, ListView list, String name, int fromCode) {
        int row = 0;
        // Rows are joined with '|', and matching on the name plus '|' keeps one name from matching
        // a longer name that begins with it.
        while (!rows(list, "|").get(row).startsWith(name + "|")) {
            row++;
        }
        // The click must finish the screen with the caller's code and a myPoiInfo extra.
        list.performItemClick(null, row, row);
        assertTrue(activity.isFinishing());
        assertEquals(fromCode, shadowOf(activity).getResultCode());
        return (MyPoiInfo) shadowOf(activity).getResultIntent().getSerializableExtra("myPoiInfo");
    }

    /** Drives the SearchAddressActivity the host just started for a result: search, pick the first place, hand it back. */
    public static void pickFirst(Activity host, String keyword) throws Exception {
        // Takes the host's latest start-for-result; the new activity is built from that intent, so
        // it sees what the host sent.
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        SearchAddressActivity activity = Robolectric.buildActivity(SearchAddressActivity.class, asked.intent).setup().get();
        search(activity, keyword).performItemClick(null, 0, 0);
        // Handing the result code and intent back to the host runs its onActivityResult as a real
        // return would.
        shadowOf(host).receiveResult(asked.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    }

    private static BaiduMap map(SearchAddressActivity activity) {
        // The map is reached through the MapView inside the map fragment's view.
        return find(fragment(activity, SearchAddressMapFragment.class).getView(), MapView.class).getMap();
    }

    @Test
    public void placeSearchInFuzhouListsAndMarksPlacesAndReturnsThePicked() throws Exception {
        SearchAddressActivity activity = open(102);
        ListView list = search(activity, "公园");
        assertEquals(List.of("西湖公园|鼓楼区湖滨路", "左海公园|鼓楼区梦山路", "温泉公园|鼓楼区五四路", "茶亭公园|台江区八一七中路"), rows(list, "|"));
        assertEquals(View.GONE, activity.findViewById(R.id.txtClear).getVisibility());
        // One overlay per listed place, four here, and the info window opens on the first place.
        assertEquals(4, map(activity).getOverlays().size());
        assertEquals("西湖公园", ((TextView) map(activity).getInfoWindow().getView()).getText().toString());

        // The second search toasts that nothing was found, yet the list keeps the four earlier
        // places, which pick then reads.
        search(activity, "飞机场");
        assertEquals("未找到结果", ShadowToast.getTextOfLatestToast());
        MyPoiInfo picked = pick(activity, list, "温泉公园", 102);
        assertEquals("温泉公园", picked.name);
        assertEquals("鼓楼区五四路", picked.address);
        // Coordinates come back as strings and are parsed and compared with a tolerance of 1e-9.
        assertEquals(26.0965, Double.parseDouble(picked.location.getLat()), 1e-9);
        assertEquals(119.3205, Double.parseDouble(picked.location.getLng()), 1e-9);
    }

    @Test
    public void aSearchAnsweredWithNoResultSaysNotFound() throws Exception {
        SearchAddressActivity activity = open(102);
        ((TextView) activity.findViewById(R.id.edtSearch)).setText("公园");
        activity.findViewById(R.id.imgSearch).performClick();
        // the place search answers a failed request with no result object
        activity.onGetPoiResult(null);
        assertEquals("未找到结果", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pickedPlacesMakeTheHistoryNewestFirstUntilCleared() throws Exception {
        SearchAddressActivity first = open(101);
        // Before any pick, the history list is empty.
        assertEquals(0, rows(first.findViewById(R.id.listView), "|").size());
        pick(first, search(first, "公园"), "温泉公园", 101);
        SearchAddressActivity second = open(101);
        pick(second, search(second, "华林"), "华林寺", 101);
        SearchAddressActivity third = open(101);
        ListView history = third.findViewById(R.id.listView);
        assertEquals(List.of("华林寺|鼓楼区华林路", "温泉公园|鼓楼区五四路"), rows(history, "|"));
        // Picking a history entry again moves it to the top without a duplicate; the fourth screen
        // still shows two rows.
        pick(third, history, "温泉公园", 101);

        SearchAddressActivity fourth = open(101);
        history = fourth.findViewById(R.id.listView);
        assertEquals(List.of("温泉公园|鼓楼区五四路", "华林寺|鼓楼区华林路"), rows(history, "|"));
        assertEquals(View.VISIBLE, fourth.findViewById(R.id.txtClear).getVisibility());
        fourth.findViewById(R.id.txtClear).performClick();
        // Clearing hides the list and the clear control, and a new screen shows no rows, so the
        // history itself is emptied.
        assertEquals(View.GONE, history.getVisibility());
        assertEquals(View.GONE, fourth.findViewById(R.id.txtClear).getVisibility());
        assertEquals(0, rows(open(101).findViewById(R.id.listView), "|").size());
    }

    @Test
    public void mapPickLooksUpTheTappedPlaceAndReturnsItsWindow() throws Exception {
        SearchAddressActivity activity = open(104);
        // Selecting the map tab shows the map fragment; the idle lets the fragment change run.
        activity.findViewById(R.id.btn_tab_navigation).performClick();
        StartApp.idle(0);
        assertTrue(activity.findViewById(R.id.btn_tab_navigation).isSelected());
        SearchAddressMapFragment mapTab = fragment(activity, SearchAddressMapFragment.class);
        assertFalse(mapTab.isHidden());
        // The POI tap goes straight to the fragment, which returns true; after the lookup, the
        // info window shows the name.
        assertTrue(mapTab.onMapPoiClick(new MapPoi("华林寺", new LatLng(26.10401, 119.30951))));
        StartApp.idle(50);
        View window = map(activity).getInfoWindow().getView();
        assertEquals("华林寺", ((TextView) window).getText().toString());
        window.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(104, shadowOf(activity).getResultCode());
        MyPoiInfo picked = (MyPoiInfo) shadowOf(activity).getResultIntent().getSerializableExtra("myPoiInfo");
        assertEquals("华林寺", picked.name);
        assertEquals("鼓楼区华林路", picked.address);
        // The expected latitude 26.1040 differs from the tapped 26.10401 by far more than 1e-9, so
        // the returned place carries the looked-up position rather than the tap's.
        assertEquals(26.1040, Double.parseDouble(picked.location.getLat()), 1e-9);
    }
}
