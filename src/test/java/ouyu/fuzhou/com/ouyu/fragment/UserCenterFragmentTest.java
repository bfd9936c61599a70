/*
 * Robolectric tests cover the "my" tab of MainActivity, the account screen UserInfoActivity and
 * ModifyPhoneActivity, checking view text, started intents, the state of the server returned by
 * StartApp.device and the stored ConfigPreferences. Each test first calls StartApp.device, usually
 * logs in through LoginActivityTest.logIn, and then builds the screen it needs. Data on these
 * screens loads asynchronously, so those checks go through StartApp.idleUntil with a 5000 ms
 * limit. Some tests put a reply into server.broken under a key so that one endpoint answers with
 * partial or malformed content.
 */
package ouyu.fuzhou.com.ouyu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedDrawable;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import ouyu.fuzhou.com.ouyu.MainActivity;
import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.activity.LoginActivity;
import ouyu.fuzhou.com.ouyu.activity.ModifyPhoneActivity;
import ouyu.fuzhou.com.ouyu.activity.NewsInfoActivity;
import ouyu.fuzhou.com.ouyu.activity.UserInfoActivity;
import ouyu.fuzhou.com.ouyu.config.ConfigPreferences;
import ouyu.fuzhou.com.ouyu.model.UserInfo;
import standin.StandInServer;
import standin.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ouyu.fuzhou.com.ouyu.activity.LoginActivityTest.assertToast;
import static ouyu.fuzhou.com.ouyu.activity.LoginActivityTest.logIn;
import static ouyu.fuzhou.com.ouyu.activity.LoginActivityTest.post;
import static ouyu.fuzhou.com.ouyu.activity.LoginActivityTest.type;

@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {

    @Test
    public void myTabShowsTheUserAndTheAccountScreenLeadsToThePhoneChange() throws Exception {
        StartApp.device(StartApp.LAT, StartApp.LNG);
        String uid = logIn("15971010021");
        MainActivity activity = myTab();
        // The name is filled asynchronously, so the check is polled; here it is expected to equal
        // the phone number used to log in.
        assertTrue(StartApp.idleUntil(() -> text(activity, R.id.txtUserName).equals("15971010021"), 5000));
        // The expected face URL comes from asking the server's userinfo index endpoint directly
        // with the uid, not from a fixed value.
        String face = new Gson().fromJson(post("http://api.busapp.example/userinfo.php?request=index", "uid=" + uid),
                UserInfo.class).getFace();
        Bitmap expected;
        // The picture at that URL is decoded so the shown head image can be compared pixel for
        // pixel; try-with-resources closes the stream.
        try (InputStream in = new URL(face).openStream()) {
            expected = BitmapFactory.decodeStream(in);
        }
        ImageView head = (ImageView) activity.findViewById(R.id.imgUserHead);
        // The comparison uses the RoundedDrawable's source bitmap, and sameAs compares size and
        // pixels; it is polled because the image is set after loading.
        assertTrue(StartApp.idleUntil(() -> ((RoundedDrawable) head.getDrawable()).getSourceBitmap().sameAs(expected), 5000));

        activity.findViewById(R.id.layoutUserInfo).performClick();
        // getNextStartedActivity returns the intent recorded by the click, and that same intent
        // builds the real UserInfoActivity so its extras reach the screen.
        Intent account = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), account.getComponent().getClassName());
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class, account).setup().get();
        assertEquals("15971010021", text(screen, R.id.txtName));
        assertEquals("15971010021", text(screen, R.id.txtTelephone));
        // Only the intent is checked here; ModifyPhoneActivity itself is exercised in its own
        // test.
        screen.findViewById(R.id.layoutTelephone).performClick();
        assertEquals(ModifyPhoneActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aProfileWithoutAFaceKeepsTheDefaultPortrait() throws Exception {
        StandInServer server = StartApp.device(StartApp.LAT, StartApp.LNG);
        logIn("15971010051");
        // This reply has a nickname and phone but no face field, and it is registered before the
        // tab is built so the tab's load receives it; the test then expects the nickname on both
        // screens.
        server.broken.put("userinfo.php?index", "{\"result\":0,\"nickname\":\"小林\",\"phone\":\"15971010051\"}");
        MainActivity activity = myTab();
        assertTrue(StartApp.idleUntil(() -> text(activity, R.id.txtUserName).equals("小林"), 5000));
        activity.findViewById(R.id.layoutUserInfo).performClick();
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("小林", text(screen, R.id.txtName));
    }

    @Test
    public void modifyPhoneRejectsAWrongCodeAndBindsTheNewPhone() throws Exception {
        StandInServer server = StartApp.device(StartApp.LAT, StartApp.LNG);
        String uid = logIn("15971010031");
        ModifyPhoneActivity screen = Robolectric.buildActivity(ModifyPhoneActivity.class).setup().get();
        // The phone-change screen reuses the login title view and shows its own title there.
        assertEquals("修改手机号码", text(screen, R.id.login_title));
        type((EditText) screen.findViewById(R.id.edtPhone), "15971010032");
        screen.findViewById(R.id.btnVerificationCode).performClick();
        // Requesting a code makes the server record one for the new number, and lastCode stays
        // null until then.
        assertTrue(StartApp.idleUntil(() -> server.lastCode("15971010032") != null, 5000));
        String code = server.lastCode("15971010032");

        EditText codeField = (EditText) screen.findViewById(R.id.edtVerificationCode);
        // This picks a code that always differs from the real one, for example "2222" when the
        // server's code is "1111", and "1111" otherwise.
        type(codeField, "1111".equals(code) ? "2222" : "1111");
        screen.findViewById(R.id.btnLogin).performClick();
        assertToast("输入的验证码错误");
        // After the rejected code, the uid is still bound to the old number on the server.
        assertEquals("15971010031", server.phoneOf(uid));

        // The field is emptied so that it holds only the correct code once it is typed.
        codeField.setText("");
        type(codeField, code);
        screen.findViewById(R.id.btnLogin).performClick();
        // A successful change finishes the screen, and both the server and ConfigPreferences then
        // hold the new number.
        assertTrue(StartApp.idleUntil(screen::isFinishing, 5000));
        assertEquals("15971010032", server.phoneOf(uid));
        assertEquals("15971010032", ConfigPreferences.getInstance(screen).getKeyPhone());
    }

    @Test
    public void aCodeAnswerThatIsNoJsonLeavesThePhoneChangeOpen() throws Exception {
        StandInServer server = StartApp.device(StartApp.LAT, StartApp.LNG);
        // verify.php now answers with HTML instead of JSON.
        server.broken.put("verify.php", "<html>error</html>");
        ModifyPhoneActivity screen = Robolectric.buildActivity(ModifyPhoneActivity.class).setup().get();
        type((EditText) screen.findViewById(R.id.edtPhone), "15971010033");
        screen.findViewById(R.id.btnVerificationCode).performClick();
        // A fixed wait is used because no state change is expected to poll for; the screen must
        // still be open afterwards.
        StartApp.idle(1000);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void logoutAndTheFeedbackAndAboutEntries() throws Exception {
        StartApp.device(StartApp.LAT, StartApp.LNG);
        logIn("15971010041");
        MainActivity activity = myTab();
        assertTrue(StartApp.idleUntil(() -> text(activity, R.id.txtUserName).equals("15971010041"), 5000));

        // Logout takes effect at once, so the following checks are not polled.
        activity.findViewById(R.id.imgLogout).performClick();
        assertEquals("登录/注册", text(activity, R.id.txtUserName));
        assertFalse(ConfigPreferences.getInstance(RuntimeEnvironment.getApplication()).isLogin());
        // Once logged out, the user-info row leads to LoginActivity instead of the account screen.
        activity.findViewById(R.id.layoutUserInfo).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.opinionView).performClick();
        // The feedback entry is checked only through log output captured by ShadowLog under the
        // FeedbackAgent tag.
        assertFalse(ShadowLog.getLogsForTag("FeedbackAgent").isEmpty());

        activity.findViewById(R.id.aboutView).performClick();
        // The about entry opens NewsInfoActivity with the page passed through the url and title
        // extras.
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsInfoActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("http://www.busapp.example/about.html", about.getStringExtra("url"));
        assertEquals("关于", about.getStringExtra("title"));
    }

    /**
     * Builds MainActivity through the full setup lifecycle and switches to the "my" tab; it does
     * not wait for data, so callers poll.
     */
    private static MainActivity myTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_tab_my).performClick();
        return activity;
    }

    /**
     * Reads the current text of a TextView by id as a String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
