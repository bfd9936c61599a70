package ouyu.fuzhou.com.ouyu.utils;

import android.content.Context;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ouyu.fuzhou.com.ouyu.activity.NearByLineAndSiteActivityTest;
import ouyu.fuzhou.com.ouyu.model.Bus;
import ouyu.fuzhou.com.ouyu.model.LineSiteResult;

import static org.junit.Assert.assertEquals;

/** The next-bus rules on the real Contacts.db: stop 五四路口 (site 3005) is station 50021 of 7路 1071 and 50005 of 1路 1011. */
@RunWith(RobolectricTestRunner.class)
public class BusInfoUtilsTest {

    /** A nearby.php reply for station 50021 with the given buses (target stations) on 1071 and 1011. */
    private static LineSiteResult nearby(String[] buses1071, String[] buses1011) {
        // Gson parses leniently, so single quotes are accepted. Times are seconds between
        // neighbouring stations: 60, 120, 180, 240 up to 50021 on 1071, 300 past it; 150 and 90 up
        // to 50005 on 1011.
        String json = "{'stationID':'50021','lineList':["
                + "{'lineID':'107','defaultDirectionID':'1071','directionList':[{'directionID':'1071','busList':" + buses(buses1071) + "}]},"
                + "{'lineID':'101','defaultDirectionID':'1011','directionList':[{'directionID':'1011','busList':" + buses(buses1011) + "}]}],"
                + "'stationTimeList':["
                + "{'SIDA':'50017','SIDB':'50018','time':60},{'SIDA':'50018','SIDB':'50019','time':120},"
                + "{'SIDA':'50019','SIDB':'50020','time':180},{'SIDA':'50020','SIDB':'50021','time':240},"
                + "{'SIDA':'50021','SIDB':'50022','time':300},"
                + "{'SIDA':'50003','SIDB':'50004','time':150},{'SIDA':'50004','SIDB':'50005','time':90}]}";
        return new Gson().fromJson(json, LineSiteResult.class);
    }

    private static String buses(String[] targets) {
        StringBuilder s = new StringBuilder("[");
        for (String t : targets) {
            // The builder already holds "[", so a comma goes before every bus but the first.
            s.append(s.length() > 1 ? "," : "").append("{'state':'1','targetStationID':'").append(t).append("'}");
        }
        return s.append("]").toString();
    }

    /**
     * Only the target station is set, which is all the stop count reads.
     */
    private static Bus bus(String target) {
        Bus bus = new Bus();
        bus.setTargetStationID(target);
        return bus;
    }

    @Test
    public void nextBusIsTheNearestBehindTheStopWithTheTimesSummedFromItsTarget() throws Exception {
        NearByLineAndSiteActivityTest.freshApp();
        Context context = RuntimeEnvironment.getApplication();
        LineSiteResult result = nearby(new String[]{"50017", "50019", "50022"}, new String[]{"50004"});
        // 1071: the bus bound for 50019 is 2 stops before 50021 (shown as 3), 180 s + 240 s = 7 min
        assertEquals(Arrays.asList("3", "7"), BusInfoUtils.getBusLineDetailInfo(context, result, "1071"));
        // 1011 passes the same stop as 50005: the bus bound for 50004 is 1 stop before, 90 s = 1 min
        assertEquals(Arrays.asList("2", "1"), BusInfoUtils.getBusLineDetailInfo(context, result, "1011"));
        // 茶园 (50043) is 50042, the last stop of 20路 1201: a bus bound for it is 0 stops away
        LineSiteResult atEnd = new Gson().fromJson("{'stationID':'50043','stationTimeList':[],'lineList':[{'lineID':'120',"
                + "'defaultDirectionID':'1201','directionList':[{'directionID':'1201','busList':" + buses(new String[]{"50042"}) + "}]}]}",
                LineSiteResult.class);
        assertEquals(Arrays.asList("1", "0"), BusInfoUtils.getBusLineDetailInfo(context, atEnd, "1201"));

        // Same buses as above: 50017 is 4 stops back, 50022 is past the stop, so the bus for 50019
        // gives 3.
        assertEquals(3, BusInfoUtils.getBusSiteNumByDirectionID(context, "1071", "50021",
                Arrays.asList(bus("50017"), bus("50019"), bus("50022"))));
        // A bus bound for 50021 itself is nearer than the one for 50019 and counts as 1.
        assertEquals(1, BusInfoUtils.getBusSiteNumByDirectionID(context, "1071", "50021",
                Arrays.asList(bus("50019"), bus("50021"))));
    }

    @Test
    public void noBusBehindTheStopAndADirectionNotThroughIt() throws Exception {
        NearByLineAndSiteActivityTest.freshApp();
        Context context = RuntimeEnvironment.getApplication();
        // Both 1011 buses are bound beyond 50005, so neither line has a bus behind the stop.
        LineSiteResult result = nearby(new String[0], new String[]{"50006", "50007"});
        assertEquals(Collections.singletonList("暂无车辆信息"), BusInfoUtils.getBusLineDetailInfo(context, result, "1071"));
        assertEquals(Collections.singletonList("暂无车辆信息"), BusInfoUtils.getBusLineDetailInfo(context, result, "1011"));
        // 20路 does not pass 五四路口
        assertEquals(Collections.singletonList("该方向未经过该站点"), BusInfoUtils.getBusLineDetailInfo(context, result, "1201"));

        // the stop count for navigation: only a bus already past 五四路口 on 1071 is no bus for it
        assertEquals(-1, BusInfoUtils.getBusSiteNumByDirectionID(context, "1071", "50021", Arrays.asList(bus("50022"))));
    }
}
