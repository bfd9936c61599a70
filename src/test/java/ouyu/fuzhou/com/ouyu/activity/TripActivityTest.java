/*
 * Exercises the trip screens end to end under Robolectric: TripActivity's list, EditTripActivity,
 * ActivitySetRepeat and the navigation screens used to plan a trip. The tests check both what
 * these screens show and what the server stores. startWithTrips starts the app, keeps the
 * StandInServer and the uid in fields, and creates trips by posting to trip.php?request=create;
 * tests read them back with server.trips(uid). Screens are chained by taking the next intent one
 * Robolectric activity started and building the target activity from it. Saves and list loads are
 * awaited through StartApp.idleUntil.
 */
package ouyu.fuzhou.com.ouyu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ouyu.fuzhou.com.ouyu.MainActivity;
import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.config.ConfigPreferences;
import ouyu.fuzhou.com.ouyu.model.Trip;
import ouyu.fuzhou.com.ouyu.utils.TripManager;
import standin.StandInServer;
import standin.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ouyu.fuzhou.com.ouyu.activity.LoginActivityTest.post;
import static ouyu.fuzhou.com.ouyu.fragment.NavigationFragmentTest.place;
import static ouyu.fuzhou.com.ouyu.fragment.NavigationFragmentTest.rows;
import static ouyu.fuzhou.com.ouyu.fragment.NavigationFragmentTest.search;
import static ouyu.fuzhou.com.ouyu.fragment.NavigationFragmentTest.start;

@RunWith(RobolectricTestRunner.class)
public class TripActivityTest {

    /**
     * Set by startWithTrips and used by the tests to read back the trips stored under this user.
     */
    private String uid;
    private StandInServer server;

    /** The app started (uid from user.php), with the given trips made through trip.php?request=create. */
    private MainActivity startWithTrips(String... repeats) throws Exception {
        MainActivity main = start().get();
        // The server is taken after start() has returned, and start() waits for a non-empty uid,
        // so the uid read next is already set before any trip is posted.
        server = StandInServer.start();
        uid = ConfigPreferences.getInstance(main).getKeyUid();
        // Each argument creates one trip i, named 行程i and arriving on day i+1 at 07:4i; for
        // example i = 0 gives 2016-05-01 07:40:00. A null argument posts no repeat_type at all,
        // while "[]" posts an empty one.
        for (int i = 0; i < repeats.length; i++) {
            post("http://transit.example/trip.php?request=create", "uid=" + uid + "&describle=" + enc("行程" + i) + "&isopen=1&arrivetime=" + enc("2016-05-0" + (i + 1) + " 07:4" + i + ":00")
                    + "&beginPoint[dec]=" + enc("五四路口") + "&beginPoint[location][lat]=26.1077&beginPoint[location][lng]=119.3030"
                    + "&endPoint[dec]=" + enc("斗门") + "&endPoint[location][lat]=26.1076&endPoint[location][lng]=119.3150"
                    + (repeats[i] == null ? "" : "&repeat_type=" + enc(repeats[i])));
        }
        return main;
    }

    /**
     * Form values are URL-encoded as UTF-8 so Chinese text, spaces, colons and the JSON brackets
     * of repeat lists reach the server intact.
     */
    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /**
     * The add-trip row alone gives a count of 1, so waiting for more than one means at least one
     * trip has been listed.
     */
    private static TripActivity openList(Activity from) throws Exception {
        TripActivity list = Robolectric.buildActivity(TripActivity.class, new Intent(from, TripActivity.class)).setup().get();
        ListView view = list.findViewById(R.id.listView);
        assertTrue(StartApp.idleUntil(() -> view.getAdapter().getCount() > 1, 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a frame lays the rows out
        return list;
    }

    /**
     * Consumes the next intent started by from, checks that it targets type, and builds and sets
     * up that activity. Because the intent is consumed, a later check on the same shadow only sees
     * starts made after this call.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void addedTripIsSavedAndListed() throws Exception {
        MainActivity main = startWithTrips();
        TripActivity list = Robolectric.buildActivity(TripActivity.class, new Intent(main, TripActivity.class)).setup().get();
        ListView view = list.findViewById(R.id.listView);
        // With no trips, the list holds only the add-trip row.
        assertEquals(List.of("+ 添加行程"), rows(view, ""));
        // The add row is clicked through its own view from getView, and that click is expected to
        // open NavigationActivity.
        view.getAdapter().getView(0, null, view).performClick();
        NavigationActivity navigation = next(list, NavigationActivity.class);
        // The start is named 当前位置 at StartApp's default coordinates. The edit screen later shows
        // 五四路口附近, so the begin label does not come from the picked name.
        Intent found = search(navigation, place("当前位置", StartApp.LAT, StartApp.LNG), place("斗门", 26.1076, 119.3150));
        NavigationResultActivity result = Robolectric.buildActivity(NavigationResultActivity.class, found).setup().get();
        // Reached from the trip list, the plan's txtNavigation button is expected to read 安排行程,
        // and clicking it opens EditTripActivity.
        TextView arrange = ((View) result.findViewById(R.id.viewPager)).findViewById(R.id.txtNavigation);
        assertEquals("安排行程", arrange.getText().toString());
        arrange.performClick();

        EditTripActivity edit = next(result, EditTripActivity.class);
        assertEquals("五四路口附近", text(edit, R.id.txtBeginPlace));
        assertEquals("斗门附近", text(edit, R.id.txtEndPlace));
        assertEquals("永不>", text(edit, R.id.txtRepeat));
        // A new trip shows no change-line option; editChangesTimeNoteReminderAndRepeatDays expects
        // it visible for a trip opened from the list.
        assertEquals(View.GONE, edit.findViewById(R.id.txtChangeLine).getVisibility());
        ((TimePicker) edit.findViewById(R.id.timePicker)).setCurrentHour(8);
        ((TimePicker) edit.findViewById(R.id.timePicker)).setCurrentMinute(30);
        ((EditText) edit.findViewById(R.id.editText)).setText("上班");
        edit.findViewById(R.id.txtSave).performClick();
        // Saving ends by starting TripActivity (consumed below), so that start marks the save as
        // finished.
        assertTrue(StartApp.idleUntil(() -> shadowOf(edit).peekNextStartedActivity() != null, 5000));

        List<Trip> saved = server.trips(uid);
        assertEquals(1, saved.size());
        assertEquals("上班", saved.get(0).getDescrible());
        // Only the hour and minute set on the picker are checked; the date part is not asserted.
        assertTrue(saved.get(0).getArrivetime().endsWith(" 08:30:00"));
        // Three route legs are stored with the trip.
        assertEquals(3, saved.get(0).getRoute().size());
        TripActivity again = next(edit, TripActivity.class);
        ListView listed = again.findViewById(R.id.listView);
        assertTrue(StartApp.idleUntil(() -> listed.getAdapter().getCount() == 2, 5000));
        // Row texts joined by | read description line, time and repeat label; a trip with no
        // repeat_type lists as 永不.
        assertEquals(List.of("五四路口附近 - 斗门附近(上班)|时间：08:30|永不", "+ 添加行程"), rows(listed, "|"));
    }

    @Test
    public void editChangesTimeNoteReminderAndRepeatDays() throws Exception {
        // The repeat days are the JSON strings "0" and "6", which the edit screen is expected to
        // show as 周日 周六.
        MainActivity main = startWithTrips("[\"0\",\"6\"]");
        TripActivity list = openList(main);
        ListView view = list.findViewById(R.id.listView);
        view.performItemClick(null, 0, 0);
        EditTripActivity edit = next(list, EditTripActivity.class);
        assertEquals("行程0", text(edit, R.id.editText));
        assertEquals("周日 周六>", text(edit, R.id.txtRepeat));
        // 07:40 comes from the first trip's arrivetime posted by startWithTrips.
        assertEquals(7, (int) ((TimePicker) edit.findViewById(R.id.timePicker)).getCurrentHour());
        assertEquals(40, (int) ((TimePicker) edit.findViewById(R.id.timePicker)).getCurrentMinute());
        assertTrue(((Switch) edit.findViewById(R.id.switchOpen)).isChecked());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.txtChangeLine).getVisibility());

        edit.findViewById(R.id.layoutRepeat).performClick();
        // layoutRepeat starts ActivitySetRepeat for a result. Its intent is built into a real
        // activity here, and the result is fed back to edit through receiveResult.
        ShadowActivity.IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();
        ActivitySetRepeat repeat = Robolectric.buildActivity(ActivitySetRepeat.class, asked.intent).setup().get();
        assertEquals(View.VISIBLE, repeat.findViewById(R.id.img_0).getVisibility());
        assertEquals(View.GONE, repeat.findViewById(R.id.img_1).getVisibility());
        // Clicking all seven day rows toggles each one: days 0 and 6 go off and 1 to 5 come on, so
        // img_0 ends gone and img_3 visible.
        for (int id : new int[]{R.id.layout_0, R.id.layout_1, R.id.layout_2, R.id.layout_3, R.id.layout_4, R.id.layout_5, R.id.layout_6}) {
            repeat.findViewById(id).performClick();
        }
        assertEquals(View.GONE, repeat.findViewById(R.id.img_0).getVisibility());
        assertEquals(View.VISIBLE, repeat.findViewById(R.id.img_3).getVisibility());
        repeat.findViewById(R.id.imgBack).performClick();
        // The result code and intent that the repeat screen set after imgBack are handed to edit,
        // which then labels the weekday set 工作日.
        shadowOf(edit).receiveResult(asked.intent, shadowOf(repeat).getResultCode(), shadowOf(repeat).getResultIntent());
        assertEquals("工作日>", text(edit, R.id.txtRepeat));

        ((Switch) edit.findViewById(R.id.switchOpen)).setChecked(false);
        ((EditText) edit.findViewById(R.id.editText)).setText("下班");
        ((TimePicker) edit.findViewById(R.id.timePicker)).setCurrentHour(18);
        ((TimePicker) edit.findViewById(R.id.timePicker)).setCurrentMinute(5);
        edit.findViewById(R.id.txtSave).performClick();
        // The first stored trip's description turning to 下班 marks the update as saved.
        assertTrue(StartApp.idleUntil(() -> "下班".equals(server.trips(uid).get(0).getDescrible()), 5000));
        Trip saved = server.trips(uid).get(0);
        assertEquals("下班", saved.getDescrible());
        assertEquals(0, saved.getIsopen());
        assertTrue(saved.getArrivetime().endsWith(" 18:05:00"));
        // The weekdays picked above are stored as the string codes 1 to 5.
        assertEquals(List.of("1", "2", "3", "4", "5"), saved.getRepeat_type());
    }

    @Test
    public void changeLineReplansTheTripAndSavesTheNewRoute() throws Exception {
        // An empty repeat list leaves the route as the thing under test.
        MainActivity main = startWithTrips("[]");
        TripActivity list = openList(main);
        ((ListView) list.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        EditTripActivity edit = next(list, EditTripActivity.class);
        // txtChangeLine is expected to open NavigationActivity prefilled with the trip's own begin
        // and end names, with the back image visible.
        edit.findViewById(R.id.txtChangeLine).performClick();
        NavigationActivity navigation = next(edit, NavigationActivity.class);
        View tab = navigation.findViewById(R.id.layoutTop);
        assertEquals("五四路口", ((TextView) tab.findViewById(R.id.edtStart)).getText().toString());
        assertEquals("斗门", ((TextView) tab.findViewById(R.id.edtEnd)).getText().toString());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.imgBack).getVisibility());
        tab.findViewById(R.id.txtSearch).performClick();
        assertTrue(StartApp.idleUntil(() -> shadowOf(navigation).peekNextStartedActivity() != null, 5000));
        NavigationResultActivity result = next(navigation, NavigationResultActivity.class);
        ((View) result.findViewById(R.id.viewPager)).findViewById(R.id.txtNavigation).performClick();

        Intent back = shadowOf(result).getNextStartedActivity();
        // FLAG_ACTIVITY_CLEAR_TOP makes Android bring back an edit screen already in the task,
        // finishing the screens above it, instead of stacking a new one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        EditTripActivity again = Robolectric.buildActivity(EditTripActivity.class, back).setup().get();
        assertEquals("五四路口附近", text(again, R.id.txtBeginPlace));
        again.findViewById(R.id.txtSave).performClick();
        // Waiting for a non-null route and then checking that only one trip exists shows the
        // change updated the trip rather than adding a second.
        assertTrue(StartApp.idleUntil(() -> server.trips(uid).get(0).getRoute() != null, 5000));
        Trip saved = server.trips(uid).get(0);
        assertEquals(1, server.trips(uid).size());
        assertEquals("五四路口附近", saved.getBeginPoint().getDec());
        // Route leg 1 is the bus leg, and its end description names the line and the stop.
        assertEquals("乘坐1路至斗门站", saved.getRoute().get(1).getEndPoint().getDec());
    }

    @Test
    public void listSwitchesTheReminderAndDeletesInEditMode() throws Exception {
        MainActivity main = startWithTrips("[]", "[]");
        TripActivity list = openList(main);
        ListView view = list.findViewById(R.id.listView);
        assertEquals(3, view.getChildCount()); // both trips and the footer are laid out
        ((Switch) view.getChildAt(0).findViewById(R.id.switchOpen)).performClick();
        assertTrue(StartApp.idleUntil(() -> server.trips(uid).get(0).getIsopen() == 0, 5000));
        assertEquals(1, server.trips(uid).get(1).getIsopen());

        // txtEdit toggles edit mode, labelled 完成 while on and 编辑 after. The idle lets the rows
        // redraw with their delete icons.
        list.findViewById(R.id.txtEdit).performClick();
        assertEquals("完成", text(list, R.id.txtEdit));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, view.getChildAt(1).findViewById(R.id.imgDelete).getVisibility());
        // In edit mode a click on row 1 deletes the second trip. 行程0 remains, and the list shrinks
        // to one trip plus the add row.
        view.getChildAt(1).performClick();
        assertTrue(StartApp.idleUntil(() -> server.trips(uid).size() == 1, 5000));
        assertEquals("行程0", server.trips(uid).get(0).getDescrible());
        assertEquals(2, view.getAdapter().getCount());
        list.findViewById(R.id.txtEdit).performClick();
        assertEquals("编辑", text(list, R.id.txtEdit));
        // after 完成 a tap on the trip opens it again and deletes nothing
        NearByLineAndSiteActivityTest.tap(view, 0);
        assertEquals("行程0", ((Trip) next(list, EditTripActivity.class).getIntent().getSerializableExtra("trip")).getDescrible());
        assertEquals(2, view.getAdapter().getCount());
    }

    @Test
    public void tripListFailureReachesTheHandler() throws Exception {
        // With trip.php?index in the broken map, the list request fails, and the handler is
        // expected to receive a message whose what is -1.
        StartApp.device(StartApp.LAT, StartApp.LNG).broken.put("trip.php?index", "");
        List<Integer> got = new ArrayList<>();
        // TripManager is driven directly with a main-looper Handler that records each message's
        // what.
        TripManager.getInstance(RuntimeEnvironment.getApplication()).requestTripList(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what);
            }
        });
        assertTrue(StartApp.idleUntil(() -> got.contains(-1), 5000));
    }

    @Test
    public void repeatDaysReadOnceEveryDayWorkdaysOrTheDays() throws Exception {
        // Six trips are created. Null and [] both read 永不, all seven days read 每天, 1 to 5 read
        // 工作日, and other sets list their day names, including a single day alone.
        MainActivity main = startWithTrips(null, "[]", "[\"0\",\"1\",\"2\",\"3\",\"4\",\"5\",\"6\"]", "[\"1\",\"2\",\"3\",\"4\",\"5\"]",
                "[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\"]", "[\"3\"]");
        TripActivity list = openList(main);
        ListView view = list.findViewById(R.id.listView);
        String[] shown = {"永不", "永不", "每天", "工作日", "周一 周二 周三 周四 周五 周六", "周三"};
        for (int i = 0; i < shown.length; i++) {
            // Each row ends with the repeat label, and the edit screen shows the same label
            // followed by >.
            assertTrue(rows(view, "|").get(i).endsWith("|" + shown[i]));
            view.performItemClick(null, i, i);
            assertEquals(shown[i] + ">", text(next(list, EditTripActivity.class), R.id.txtRepeat));
        }
        // next consumed every start above, so the list started nothing else.
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
