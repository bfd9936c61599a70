package ouyu.fuzhou.com.ouyu.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.List;

import ouyu.fuzhou.com.ouyu.MainActivity;
import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.config.ConfigPreferences;
import ouyu.fuzhou.com.ouyu.model.Address;
import standin.StandInServer;
import standin.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ouyu.fuzhou.com.ouyu.activity.LoginActivityTest.post;
import static ouyu.fuzhou.com.ouyu.fragment.NavigationFragmentTest.find;
import static ouyu.fuzhou.com.ouyu.fragment.NavigationFragmentTest.rows;
import static ouyu.fuzhou.com.ouyu.activity.SearchAddressActivityTest.pickFirst;
import static ouyu.fuzhou.com.ouyu.fragment.NavigationFragmentTest.start;

@RunWith(RobolectricTestRunner.class)
public class CommonAddressActivityTest {

    /**
     * uid and server are set by open(), so a test that reads them must call open() first.
     */
    private String uid;
    private StandInServer server;

    /** The app started (uid from user.php) and the addresses made through address.php?request=create: type, name, lat, lng. */
    private ActivityController<CommonAddressActivity> open(Object... addresses) throws Exception {
        MainActivity main = start().get();
        server = StandInServer.start();
        uid = ConfigPreferences.getInstance(main).getKeyUid();
        // addresses is read four items at a time, so its length must be a multiple of four;
        // open(0, "西湖公园", 26.0990, 119.2995) creates one address of type 0.
        for (int i = 0; i < addresses.length; i += 4) {
            post("http://api.transit.example/address.php?request=create", "uid=" + uid + "&type=" + addresses[i] + "&description="
                    + URLEncoder.encode((String) addresses[i + 1], "UTF-8") + "&location[lat]=" + addresses[i + 2] + "&location[lng]=" + addresses[i + 3]);
        }
        ActivityController<CommonAddressActivity> c = Robolectric.buildActivity(CommonAddressActivity.class, new Intent(main, CommonAddressActivity.class)).setup();
        // The list comes from the server in the background, and its rows cannot be read until the
        // adapter is set.
        assertTrue(StartApp.idleUntil(() -> list(c.get()).getAdapter() != null, 5000));
        return c;
    }

    private static ListView list(CommonAddressActivity activity) {
        return activity.findViewById(R.id.listViewAddress);
    }

    /** Taps the row and opens the AddressActivity it starts. */
    private static AddressActivity tap(CommonAddressActivity activity, int row) {
        list(activity).performItemClick(null, row, row);
        // getNextStartedActivity takes the intent off the queue, so each tap is read exactly once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(AddressActivity.class, intent).setup().get();
    }

    /** Taps the address field and picks the first place found in SearchAddressActivity. */
    private static void choose(AddressActivity activity, String keyword) throws Exception {
        activity.findViewById(R.id.inputLayout).performClick();
        // The address field asks for a result with request code 104. Peeking leaves the intent
        // queued for pickFirst.
        assertEquals(104, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        pickFirst(activity, keyword);
    }

    private static String text(AddressActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static BaiduMap map(AddressActivity activity) {
        return find(activity.findViewById(R.id.fragment_container), MapView.class).getMap();
    }

    private void saved(AddressActivity activity, String toast) throws Exception {
        activity.findViewById(R.id.txtSaveAddress).performClick();
        // Saving is asynchronous, and the toast text is the sign that the server has answered.
        assertTrue(StartApp.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void homeIsPickedCreatedShownAndUpdated() throws Exception {
        ActivityController<CommonAddressActivity> c = open();
        // With nothing stored, the home and company rows show only their titles and the add row
        // comes last.
        assertEquals(List.of("家", "公司", "添加地址"), rows(list(c.get()), "|"));
        AddressActivity home = tap(c.get(), 0);
        assertEquals("家", text(home, R.id.txtTitle));
        choose(home, "火车站");
        assertEquals("福州火车站", text(home, R.id.txtDestination));
        assertEquals("福州火车站", ((TextView) map(home).getInfoWindow().getView()).getText().toString());
        saved(home, "添加成功");
        assertTrue(home.isFinishing());
        List<Address> held = server.addresses(uid);
        assertEquals(1, held.size());
        // Home is stored as type 1, with the picked place's latitude kept as a string.
        assertEquals(1, held.get(0).getType());
        assertEquals("26.1135", held.get(0).getLocation().getLat());

        // Pausing and resuming makes the list load again, and home now shows its description.
        c.pause().resume();
        assertTrue(StartApp.idleUntil(() -> rows(list(c.get()), "|").get(0).equals("家|福州火车站"), 5000));
        AddressActivity again = tap(c.get(), 0);
        assertEquals("福州火车站", text(again, R.id.txtDestination));
        assertEquals(26.1135, map(again).getMapStatus().target.latitude, 1e-9);
        choose(again, "华林寺");
        // The same save now updates the one stored address instead of adding a second, so the
        // toast reads 修改成功 and both the description and the latitude change.
        saved(again, "修改成功");
        assertEquals("华林寺", server.addresses(uid).get(0).getDescription());
        assertEquals("26.104", server.addresses(uid).get(0).getLocation().getLat());
    }

    @Test
    public void companyIsCreatedWithItsType() throws Exception {
        ActivityController<CommonAddressActivity> c = open();
        AddressActivity company = tap(c.get(), 1);
        assertEquals("公司", text(company, R.id.txtTitle));
        choose(company, "火车站");
        saved(company, "添加成功");
        assertEquals(2, server.addresses(uid).get(0).getType());
    }

    @Test
    public void editTappedWhileTheListFailedTakesEffectOnceItLoads() throws Exception {
        MainActivity main = start().get();
        // An empty answer for the address index makes the list fail to load.
        StandInServer.start().broken.put("address.php?index", "");
        ActivityController<CommonAddressActivity> c = Robolectric.buildActivity(CommonAddressActivity.class, new Intent(main, CommonAddressActivity.class)).setup();
        StartApp.idle(1000);
        // Edit mode is switched on while the list has no rows.
        c.get().findViewById(R.id.txtEdit).performClick();
        assertEquals("完成", ((TextView) c.get().findViewById(R.id.txtEdit)).getText().toString());
        StandInServer.start().broken.clear();
        // With the server answering again, resuming reloads the list; the edit mode set earlier
        // must still apply, so a tap on home is refused.
        c.pause().resume();
        assertTrue(StartApp.idleUntil(() -> list(c.get()).getAdapter() != null, 5000));
        list(c.get()).performItemClick(null, 0, 0);
        assertEquals("不可删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void slotsKeepHomeAndCompanyFirstThenOthersThenTheAddRow() throws Exception {
        // Type 2 fills the company slot, and the two type-0 places follow in the order they were
        // created.
        ActivityController<CommonAddressActivity> c = open(0, "西湖公园", 26.0990, 119.2995, 2, "东街口", 26.0915, 119.3105,
                0, "三坊七巷", 26.0895, 119.3040);
        assertEquals(List.of("家", "公司|东街口", "西湖公园", "三坊七巷", "添加地址"), rows(list(c.get()), "|"));
    }

    @Test
    public void serverAndScreenRefuseWhatCannotBeSavedOrDeleted() throws Exception {
        ActivityController<CommonAddressActivity> c = open(1, "福州火车站", 26.1135, 119.3235, 0, "华林寺", 26.1040, 119.3095);
        // Row 3 is the add row here, because home holds 福州火车站, company is empty and row 2 holds
        // 华林寺.
        AddressActivity add = tap(c.get(), 3);
        saved(add, "请输入目的地");
        choose(add, "华林寺");
        // 华林寺 is already stored, so the server refuses the same coordinates and the screen stays
        // open with two addresses kept.
        saved(add, "地址坐标重复");
        assertFalse(add.isFinishing());
        assertEquals(2, server.addresses(uid).size());
        AddressActivity other = tap(c.get(), 2); // 华林寺 moved to home's place
        choose(other, "火车站");
        // Resetting the toasts lets the wait below see a new 地址坐标重复 rather than the earlier one.
        ShadowToast.reset();
        saved(other, "地址坐标重复");
        assertFalse(other.isFinishing());

        c.get().findViewById(R.id.txtEdit).performClick();
        assertEquals("完成", ((TextView) c.get().findViewById(R.id.txtEdit)).getText().toString());
        list(c.get()).performItemClick(null, 0, 0);
        assertEquals("不可删除", ShadowToast.getTextOfLatestToast());
        // Row 2 holds 华林寺 of type 0, which can be deleted, while home was refused just before.
        list(c.get()).performItemClick(null, 2, 2);
        assertTrue(StartApp.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(1, server.addresses(uid).size());
        // After the delete the list reloads to home, the empty company slot and the add row.
        assertTrue(StartApp.idleUntil(() -> rows(list(c.get()), "|").equals(List.of("家|福州火车站", "公司", "添加地址")), 5000));
    }
}
