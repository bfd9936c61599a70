/*
 * These tests cover the header on MainActivity, including weather fields checked against the
 * weather endpoint read directly and a toolbar line that updates on a 10 s timer. They also check
 * where the games, commonweal, toolbar and bus-line entries lead, both logged out and logged in.
 * The games and commonweal layouts get a non-null tag once their data has loaded, so tests poll
 * for the tag before clicking. One test replaces the weather.php reply with an empty object to
 * check that the placeholder temperature stays.
 */
package ouyu.fuzhou.com.ouyu.view;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ouyu.fuzhou.com.ouyu.MainActivity;
import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.activity.CommonAddressActivity;
import ouyu.fuzhou.com.ouyu.activity.LoginActivity;
import ouyu.fuzhou.com.ouyu.activity.LoginActivityTest;
import ouyu.fuzhou.com.ouyu.activity.NearByLineAndSiteActivity;
import ouyu.fuzhou.com.ouyu.activity.NewsInfoActivity;
import ouyu.fuzhou.com.ouyu.model.Weather;
import ouyu.fuzhou.com.ouyu.model.WeatherResult;
import standin.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeHeadViewTest {

    @Test
    public void headerShowsWeatherAndTheNearestStopAndOpensItsScreens() throws Exception {
        StartApp.device(StartApp.LAT, StartApp.LNG);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TextView temperature = (TextView) activity.findViewById(R.id.txtTemperature);
        // "--°C" is the placeholder, and the wait ends when loaded weather replaces it.
        assertTrue(StartApp.idleUntil(() -> !temperature.getText().toString().equals("--°C"), 5000));
        Weather weather;
        // The expected values come from reading the same endpoint directly and parsing it as UTF-8
        // JSON.
        try (InputStream in = new URL("http://api.transit.example/weather.php").openStream()) {
            weather = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), WeatherResult.class).getWeather();
        }
        assertEquals(weather.getTypedec(), text(activity, R.id.txtWeather));
        // The temperature is shown with "°C" appended to the value from the reply.
        assertEquals(weather.getTemperature() + "°C", temperature.getText().toString());
        assertEquals(weather.getAqi(), text(activity, R.id.txtAqi));
        assertEquals(weather.getAqidec(), text(activity, R.id.txtAqidec));

        // The header refreshes its toolbar line every 10 s.
        assertTrue(StartApp.idleUntil(() -> {
            // Each poll moves the main looper's clock on 10 s so the timer fires, then checks
            // whether the line shows the stop name.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return text(activity, R.id.txtOne).equals("五四路口");
        }, 10000));
        assertEquals("常用地址", text(activity, R.id.txtThree));

        // A non-null tag on the games layout marks that its link has loaded; clicking earlier
        // would find nothing to open.
        assertTrue(StartApp.idleUntil(() -> activity.findViewById(R.id.layoutGames).getTag() != null, 5000));
        activity.findViewById(R.id.layoutGames).performClick();
        Intent games = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsInfoActivity.class.getName(), games.getComponent().getClassName());
        // The recorded intent builds the page, so its title and the URL loaded into the WebView
        // come from the intent's extras.
        NewsInfoActivity page = Robolectric.buildActivity(NewsInfoActivity.class, games).setup().get();
        assertEquals("青运", text(page, R.id.txtTitle));
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/page/qingyun.html"));

        // While logged out, both the commonweal entry and the toolbar lead to LoginActivity.
        activity.findViewById(R.id.layoutCommonWeal).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.layoutToolbar).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The bus-line entry opens the nearby screen without login.
        activity.findViewById(R.id.layoutBusLine).performClick();
        assertEquals(NearByLineAndSiteActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWeatherReplyWithoutTheWeatherLeavesTheHeaderAsItWas() throws Exception {
        // "{}" parses but carries no weather object.
        StartApp.device(StartApp.LAT, StartApp.LNG).broken.put("weather.php", "{}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The games tag is used as a sign that the header's loading has finished, followed by a
        // further short idle.
        assertTrue(StartApp.idleUntil(() -> activity.findViewById(R.id.layoutGames).getTag() != null, 5000));
        StartApp.idle(500);
        assertEquals("--°C", text(activity, R.id.txtTemperature));
    }

    @Test
    public void aLoggedInUserGetsCommonAddressesAndHisLehuoPage() throws Exception {
        StartApp.device(StartApp.LAT, StartApp.LNG);
        // The login happens before MainActivity is built so the header starts with the uid already
        // stored.
        String uid = LoginActivityTest.logIn("15971010011");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.layoutToolbar).performClick();
        assertEquals(CommonAddressActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        assertTrue(StartApp.idleUntil(() -> activity.findViewById(R.id.layoutCommonWeal).getTag() != null, 5000));
        activity.findViewById(R.id.layoutCommonWeal).performClick();
        Intent lehuo = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsInfoActivity.class.getName(), lehuo.getComponent().getClassName());
        assertEquals("乐活", lehuo.getStringExtra("title"));
        // The page URL carries the logged-in uid as a query parameter.
        assertTrue(lehuo.getStringExtra("url").endsWith("/page/lehuo.html?uid=" + uid));
    }

    /**
     * Reads the current text of a TextView by id as a String.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
