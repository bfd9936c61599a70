/*
 * Robolectric tests for NavigationResultActivity, built from the Intent that
 * NavigationFragmentTest.search returns for a fixed route between two places, which is expected to
 * yield two plans. Each ViewPager page is compared with the Plan from the intent's navigation
 * extra: its title, bus line, stop count, walking total, the less-walk and fastest tags, and the
 * detail list that a tap on the plan toggles. Further tests check the remaining-minutes text and
 * the toast shown when starting navigation is refused.
 */
package ouyu.fuzhou.com.ouyu.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ouyu.fuzhou.com.ouyu.MainActivity;
import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.config.ConfigPreferences;
import ouyu.fuzhou.com.ouyu.model.Navigation;
import ouyu.fuzhou.com.ouyu.model.Plan;
import ouyu.fuzhou.com.ouyu.model.Route;
import standin.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ouyu.fuzhou.com.ouyu.fragment.NavigationFragmentTest.place;
import static ouyu.fuzhou.com.ouyu.fragment.NavigationFragmentTest.rows;
import static ouyu.fuzhou.com.ouyu.fragment.NavigationFragmentTest.search;
import static ouyu.fuzhou.com.ouyu.fragment.NavigationFragmentTest.start;

@RunWith(RobolectricTestRunner.class)
public class NavigationResultActivityTest {

    /** The result screen for the two-plan route (20路 and 1路), as the navigation tab opens it. */
    private static NavigationResultActivity twoPlans() throws Exception {
        // search drives MainActivity's navigation tab from the first place to the second and
        // returns the Intent it would start.
        MainActivity main = start().get();
        Intent found = search(main, place("省体育中心", 26.1120, 119.3030), place("华林路", 26.1110, 119.3140));
        return Robolectric.buildActivity(NavigationResultActivity.class, found).setup().get();
    }

    private static boolean shown(View page, int id) {
        // Only VISIBLE counts; GONE and INVISIBLE both give false.
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void plansShowInThePagerWithTheirTagsAndDetails() throws Exception {
        NavigationResultActivity activity = twoPlans();
        List<Plan> plans = ((Navigation) activity.getIntent().getSerializableExtra("navigation")).getPlanList();
        assertEquals(2, plans.size());
        // Index of the plan with the shorter walk; a tie gives 0. For example, walks of 300 and
        // 250 give 1.
        int lessWalk = plans.get(1).getWalkDistance() < plans.get(0).getWalkDistance() ? 1 : 0;
        // The same rule for the earlier arrival, comparing the arrival strings parsed with Joda
        // DateTime; equal times give 0.
        int fastest = new DateTime(plans.get(1).getArriveTime()).isBefore(new DateTime(plans.get(0).getArriveTime())) ? 1 : 0;
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            View page = pager.getChildAt(i);
            // The tag on the page's navigation button carries the Plan the page renders; it is
            // matched to the intent's plan by arrival time.
            Plan plan = (Plan) page.findViewById(R.id.txtNavigation).getTag();
            assertEquals(plans.get(i).getArriveTime(), plan.getArriveTime());
            // Each route is expected as walk, bus, walk: index 1 is the bus leg, 0 and 2 are the
            // walks.
            Route bus = plan.getRoute().get(1), walk1 = plan.getRoute().get(0), walk2 = plan.getRoute().get(2);
            List<String> texts = StartApp.texts(page);
            // Pages are numbered from 1 in the title, so page 0 shows 1 of 2.
            assertEquals("方案" + (i + 1) + "/2", texts.get(0));
            // The regex keeps only the captured line name from the bus end point's description;
            // "乘坐20路至X" becomes "20路".
            assertTrue(texts.contains(bus.getEndPoint().getDec().replaceAll("乘坐(\\d+路)至.*", "$1")));
            assertTrue(texts.contains(bus.getStationCount() + "站"));
            // The walking figure is the sum of both walk legs; legs of 120 and 80 give 200.
            assertTrue(texts.contains("步行" + (walk1.getDistance() + walk2.getDistance()) + "米"));
            assertTrue(shown(page, R.id.txtThrough));
            assertEquals(i == lessWalk, shown(page, R.id.txtWalk));
            assertEquals(i == fastest, shown(page, R.id.txtFastest));
            assertTrue(texts.contains("开始导航"));

            // Tapping the plan content toggles the detail: the first tap shows it, the second
            // hides it.
            page.findViewById(R.id.layoutPlanContent).performClick();
            assertTrue(shown(page, R.id.layoutDetail));
            // Three detail rows are expected, built from the bus leg's begin and end descriptions
            // and the second walk leg's begin point.
            assertEquals(List.of("起点步行至" + bus.getBeginPoint().getDec(), bus.getBeginPoint().getDec() + bus.getEndPoint().getDec(),
                    walk2.getBeginPoint().getDec() + "步行至终点"), rows((ListView) page.findViewById(R.id.listViewPlan), ""));
            page.findViewById(R.id.layoutPlanContent).performClick();
            assertFalse(shown(page, R.id.layoutDetail));
        }
    }

    @Test
    public void remainingMinutesCountTheHoursAndStopAtZero() throws Exception {
        Intent found = search(start().get(), place("省体育中心", 26.1120, 119.3030), place("华林路", 26.1110, 119.3140));
        List<Plan> plans = ((Navigation) found.getSerializableExtra("navigation")).getPlanList();
        // Arrival 90 min 30 s ahead; the 30 s margin keeps the text at 90 minutes while the screen
        // is built, so an hour and a half shows as 90 minutes.
        plans.get(0).setArriveTime(new DateTime(System.currentTimeMillis() + 90 * 60000 + 30000).toString());
        // An arrival 5 min in the past must show 0, never a negative count.
        plans.get(1).setArriveTime(new DateTime(System.currentTimeMillis() - 5 * 60000).toString());
        ViewPager pager = Robolectric.buildActivity(NavigationResultActivity.class, found).setup().get().findViewById(R.id.viewPager);
        assertEquals("约90分钟", ((TextView) pager.getChildAt(0).findViewById(R.id.txtArriveTime)).getText().toString());
        assertEquals("约0分钟", ((TextView) pager.getChildAt(1).findViewById(R.id.txtArriveTime)).getText().toString());
    }

    @Test
    public void startRefusedByTheServerIsToldAndStays() throws Exception {
        NavigationResultActivity activity = twoPlans();
        // With the uid cleared, the start request is expected to be refused, and the screen must
        // toast and stay open.
        ConfigPreferences.getInstance(activity).setKeyUid("");
        ((ViewPager) activity.findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.txtNavigation).performClick();
        assertTrue(StartApp.idleUntil(() -> "导航失败，请重试".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(activity.isFinishing());
    }
}
