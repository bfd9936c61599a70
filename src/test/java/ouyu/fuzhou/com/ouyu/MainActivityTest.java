/*
 * Robolectric tests of MainActivity's start. The first expects three tab buttons with home
 * selected, and a uid that later reaches ConfigPreferences. The second has user.php answer with
 * HTML and expects the uid to stay empty and the activity to keep running.
 */
package ouyu.fuzhou.com.ouyu;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ouyu.fuzhou.com.ouyu.config.ConfigPreferences;
import standin.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsThreeTabsWithHomeSelectedAndKeepsTheUid() throws Exception {
        StartApp.device(StartApp.LAT, StartApp.LNG);
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Button home = (Button) activity.findViewById(R.id.btn_tab_home);
        assertEquals("首页", home.getText().toString());
        assertTrue(home.isSelected());
        assertFalse(activity.findViewById(R.id.btn_tab_navigation).isSelected());
        assertFalse(activity.findViewById(R.id.btn_tab_my).isSelected());
        // The uid comes from a background request, so the test polls for up to five seconds
        // instead of asserting at once.
        assertTrue(StartApp.idleUntil(() -> !ConfigPreferences.getInstance(activity).getKeyUid().isEmpty(), 5000));
    }

    @Test
    public void aUserAnswerThatIsNoJsonLeavesTheAppRunning() throws Exception {
        StartApp.device(StartApp.LAT, StartApp.LNG).broken.put("user.php", "<html>error</html>");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        StartApp.idle(1000);
        assertEquals("", ConfigPreferences.getInstance(activity).getKeyUid());
        assertFalse(activity.isFinishing());
    }
}
