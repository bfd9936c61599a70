/*
 * Robolectric tests for LoginActivity that drive its phone field, code button and login button
 * against the server from StartApp.device, then check preferences, toasts, the progress dialog and
 * whether the activity finishes. Each test first creates a user through newUser and stores its uid
 * in ConfigPreferences before building the activity. The public static helpers type, assertToast,
 * newUser, logIn and post are imported by other test classes. post sends a UTF-8 form body over
 * HttpURLConnection and returns the reply text, and logIn chains newUser with the verify.php and
 * phone.php posts.
 */
package ouyu.fuzhou.com.ouyu.activity;

import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.config.ConfigPreferences;
import ouyu.fuzhou.com.ouyu.model.TripList;
import ouyu.fuzhou.com.ouyu.model.TripResult;
import ouyu.fuzhou.com.ouyu.model.UserInfo;
import ouyu.fuzhou.com.ouyu.utils.TripManager;
import standin.StandInServer;
import standin.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void loginWithTheSmsCodeStoresPhoneAndUidAndFetchesCollectsAndTrips() throws Exception {
        // The returned server is asked later for the code it issued to a phone (lastCode) and the
        // phone bound to a uid (phoneOf).
        StandInServer server = StartApp.device(StartApp.LAT, StartApp.LNG);
        String uid = newUser();
        // Seeds one collected stop (type 1, stop 3005) and one trip for the uid, so the login flow
        // has collects and trips to fetch; the trip's index_id is kept to match later.
        post("http://api.transit.example/collect.php?request=create", "uid=" + uid + "&type=1&stopid=3005");
        int trip = new Gson().fromJson(post("http://transit.example/trip.php?request=create",
                "uid=" + uid + "&describle=" + URLEncoder.encode("上班", "UTF-8")), TripResult.class).getIndex_id();
        ConfigPreferences prefs = ConfigPreferences.getInstance(RuntimeEnvironment.getApplication());
        // The uid must be in the preferences before the activity starts; the assertions below
        // expect login to keep this same uid.
        prefs.setKeyUid(uid);
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = (EditText) activity.findViewById(R.id.edtPhone);
        // Typing one key at a time lets the field's formatting react to each change: four digits
        // come back as "159 7", eleven as "159 7101 0001", while the phone stored later has no
        // spaces.
        type(phone, "1597");
        assertEquals("159 7", phone.getText().toString());
        type(phone, "1010001");
        assertEquals("159 7101 0001", phone.getText().toString());
        assertTrue(activity.findViewById(R.id.btnVerificationCode).isEnabled());

        activity.findViewById(R.id.btnVerificationCode).performClick();
        // The code request runs asynchronously, so the test polls up to 5000 for the server to
        // record a code for that phone.
        assertTrue(StartApp.idleUntil(() -> server.lastCode("15971010001") != null, 5000));
        EditText code = (EditText) activity.findViewById(R.id.edtVerificationCode);
        type(code, server.lastCode("15971010001"));
        assertEquals(server.lastCode("15971010001"), code.getText().toString());
        Button login = (Button) activity.findViewById(R.id.btnLogin);
        assertTrue(login.isEnabled());
        login.performClick();

        // The activity finishing is the sign that login succeeded; preferences and server state
        // are checked only after that.
        assertTrue(StartApp.idleUntil(activity::isFinishing, 5000));
        assertEquals("15971010001", prefs.getKeyPhone());
        assertEquals(uid, prefs.getKeyUid());
        assertEquals("15971010001", server.phoneOf(uid));
        // The first stored collect is the stop seeded above, which shows the collect fetch ran
        // after login.
        assertEquals("3005", prefs.getCollectData().getCollectionList().get(0).getStopid());
        // Trips load separately, so the list is polled until it holds exactly the one trip created
        // above.
        assertTrue(StartApp.idleUntil(() -> {
            TripList trips = TripManager.getInstance(activity).getTripList();
            return trips != null && trips.getTripList().size() == 1 && trips.getTripList().get(0).getIndex_id() == trip;
        }, 5000));
    }

    @Test
    public void codeRequestAndLoginErrorsAreToasted() throws Exception {
        StandInServer server = StartApp.device(StartApp.LAT, StartApp.LNG);
        ConfigPreferences prefs = ConfigPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setKeyUid(newUser());
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = (EditText) first.findViewById(R.id.edtPhone);
        // The trailing '-' makes the number invalid, so the code request is refused with a toast.
        type(phone, "1597101000-");
        first.findViewById(R.id.btnVerificationCode).performClick();
        assertToast("输入的手机号码有误");

        // Clearing is needed because type appends to whatever text is already there.
        phone.setText("");
        type(phone, "15971010002");
        first.findViewById(R.id.btnVerificationCode).performClick();
        assertTrue(StartApp.idleUntil(() -> server.lastCode("15971010002") != null, 5000));
        // A second activity instance is used next, so the request limit is shown to hold across
        // screens, not only inside one.
        first.finish();

        // Back on the screen within 60 s, the user asks again.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        phone = (EditText) again.findViewById(R.id.edtPhone);
        type(phone, "15971010002");
        again.findViewById(R.id.btnVerificationCode).performClick();
        assertToast("请求太频繁，请稍候再试");

        // Picks a code sure to differ from the issued one: 2222 if the server issued 1111,
        // otherwise 1111.
        String wrong = "1111".equals(server.lastCode("15971010002")) ? "2222" : "1111";
        type((EditText) again.findViewById(R.id.edtVerificationCode), wrong);
        again.findViewById(R.id.btnLogin).performClick();
        assertToast("输入的验证码错误");

        phone.setText("");
        // Ten digits only; login is refused and the phone key stays empty because no login
        // succeeded.
        type(phone, "1597101000");
        again.findViewById(R.id.btnLogin).performClick();
        assertToast("手机号错误");
        assertEquals("", prefs.getKeyPhone());
    }

    @Test
    public void answersThatAreNoJsonLeaveTheScreenUsable() throws Exception {
        StandInServer server = StartApp.device(StartApp.LAT, StartApp.LNG);
        ConfigPreferences.getInstance(RuntimeEnvironment.getApplication()).setKeyUid(newUser());
        // Entries in server.broken give the HTML reply bodies used here for verify.php and
        // phone.php, so the activity gets replies that are not JSON.
        server.broken.put("verify.php", "<html>error</html>");
        server.broken.put("phone.php", "<html>error</html>");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type((EditText) activity.findViewById(R.id.edtPhone), "15971010003");
        activity.findViewById(R.id.btnVerificationCode).performClick();
        // No code is awaited here; after a 1000 idle the fixed code 1234 is typed.
        StartApp.idle(1000);
        type((EditText) activity.findViewById(R.id.edtVerificationCode), "1234");
        activity.findViewById(R.id.btnLogin).performClick();
        // The dialog must be showing right after the click, then close within 5000 while the
        // activity stays open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(StartApp.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void collectFetchFailingAfterLoginEndsTheWait() throws Exception {
        StandInServer server = StartApp.device(StartApp.LAT, StartApp.LNG);
        ConfigPreferences.getInstance(RuntimeEnvironment.getApplication()).setKeyUid(newUser());
        // Only the collect index fetch gets an empty reply, so the code request and login steps
        // still go through.
        server.broken.put("collect.php?index", "");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type((EditText) activity.findViewById(R.id.edtPhone), "15971010004");
        activity.findViewById(R.id.btnVerificationCode).performClick();
        assertTrue(StartApp.idleUntil(() -> server.lastCode("15971010004") != null, 5000));
        type((EditText) activity.findViewById(R.id.edtVerificationCode), server.lastCode("15971010004"));
        activity.findViewById(R.id.btnLogin).performClick();
        // the failed fetch is reported once: the progress dialog closes and the screen stays
        assertTrue(StartApp.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
        // Even after the phone is bound, the failed collect fetch leaves the activity open.
        assertFalse(activity.isFinishing());
    }

    /** Keys the text in one character at a time, as the keyboard does. */
    public static void type(EditText field, String text) {
        // Each char is appended to the Editable, so listeners see one change per key; existing
        // text is kept, so callers clear the field first when they need it empty.
        for (char c : text.toCharArray()) {
            field.getText().append(c);
        }
    }

    /**
     * Polls up to 5000 until the latest toast equals the text, and the failure message names the
     * toast actually seen. Only the latest toast counts, so a matching toast followed by another
     * one fails.
     */
    public static void assertToast(final String text) throws Exception {
        assertTrue("toast " + text + ", saw " + ShadowToast.getTextOfLatestToast(),
                StartApp.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /** A new uid from user.php, as MainActivity gets one. */
    public static String newUser() throws IOException {
        // Posts type=1 to user.php and reads uid from the JSON reply through UserInfo.
        return new Gson().fromJson(post("http://bus.transit-app.example/user.php", "type=1"), UserInfo.class).getUid();
    }

    /** A logged-in user: a new uid bound to the phone through verify.php and phone.php, kept in the preferences. */
    public static String logIn(String phone) throws IOException {
        String uid = newUser();
        // verify.php must come first: phone.php then sends the code recorded for this phone, read
        // through lastCode on the server from StandInServer.start().
        post("http://api.busline.example/verify.php", "phone=" + phone);
        post("http://api.busline.example/phone.php",
                "phone=" + phone + "&uid=" + uid + "&verification=" + StandInServer.start().lastCode(phone));
        ConfigPreferences prefs = ConfigPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Both keys are set so the app sees this uid as logged in with this phone.
        prefs.setKeyUid(uid);
        prefs.setKeyPhone(phone);
        return uid;
    }

    /** A form POST to the stand-in server (through the JVM proxy, like the app's requests). */
    public static String post(String url, String form) throws IOException {
        // No method is set; with setDoOutput and a body written, HttpURLConnection sends a POST.
        // The form is written as given, so callers encode values themselves, as the trip post
        // does.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws an IOException on an HTTP error status, so a failing endpoint
        // fails the caller.
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
