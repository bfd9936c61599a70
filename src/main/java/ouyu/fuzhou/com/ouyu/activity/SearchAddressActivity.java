/*
 * Lets the user pick an address in Fuzhou, either from saved history or from a keyword POI search,
 * and returns it to the activity that opened this screen. initData builds the two fragments and
 * one PoiSearch, and registers this activity as its result listener, so onGetPoiResult pushes
 * results into both the list fragment and the map fragment. Tab clicks in widgetClick swap which
 * fragment is visible. When a fragment reports a pick through getOnPoinfoClick, the POI is copied
 * into a MyPoiInfo and written to the local history database. It is then returned with the launch
 * code as the result code, and the activity finishes.
 */
package ouyu.fuzhou.com.ouyu.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.db.AddressHistoryTable;
import ouyu.fuzhou.com.ouyu.db.HistoryDataBase;
import ouyu.fuzhou.com.ouyu.fragment.HistoryFragment;
import ouyu.fuzhou.com.ouyu.fragment.SearchAddressMapFragment;
import ouyu.fuzhou.com.ouyu.model.Location;
import ouyu.fuzhou.com.ouyu.model.MyPoiInfo;
import ouyu.fuzhou.com.ouyu.utils.ActivityResultHelper;
import ouyu.fuzhou.com.ouyu.utils.SystemUtil;
import ouyu.fuzhou.com.ouyu.view.CustomProgressDialog;

public class SearchAddressActivity extends OYBaseActivity implements OnGetPoiSearchResultListener, HistoryFragment.PoinfoInterface {

    @BindView(click = true, id = R.id.imgBack)
    private View imgBack;
    @BindView(id = R.id.edtSearch)
    private EditText edtSearch;
    @BindView(id = R.id.imgSearch, click = true)
    private ImageView imgSearch;

    /**
     * Holds the application context rather than the activity, and it is the context handed to
     * every HistoryDataBase opened here.
     */
    private Context mContext;
    private FragmentManager fragmentManager;
    /**
     * Index order matches mTabs (0 is history, 1 is map), and widgetClick relies on the two arrays
     * lining up.
     */
    private Fragment[] fragments;
    private HistoryFragment historyFragment;
    private SearchAddressMapFragment searchAddressMapFragment;
    //搜索
    private PoiSearch mPoiSearch = null;
    private Button[] mTabs;
    /**
     * currentTabIndex is the tab now shown and index is the tab asked for by the latest click;
     * both start at 0, matching the history fragment shown first.
     */
    private int currentTabIndex;
    private int index;
    private int fromCode; //来着哪个页面

    private CustomProgressDialog dialog;

    @Override
    public void setRootView() {
        setContentView(R.layout.search_address_layout);
    }

    @Override
    public void initData() {
        super.initData();
        mContext = getApplication();
        // Without a "fromCode" extra this defaults to the start field's code. The same value is passed
        // to the history list and returned as the result code, so the caller must match on it.
        fromCode = getIntent().getIntExtra("fromCode", ActivityResultHelper.REQUEST_SEARCH_ACTIVITY_START_POSITION);
        historyFragment = new HistoryFragment();
        searchAddressMapFragment = new SearchAddressMapFragment();
        mTabs = new Button[2];
        // The listener is set before the same instance is handed to the map fragment, so results
        // of searches started through it are delivered to onGetPoiResult here.
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        // Must run after fromCode is read, because the history fragment receives the same code
        // that is later returned as the result.
        historyFragment.setDataResource(fromCode);
        historyFragment.setPoinfoInterface(this);

        searchAddressMapFragment.setPoinfoInterface(this);
        searchAddressMapFragment.setmPoiSearch(mPoiSearch);
        dialog = new CustomProgressDialog(this, "正在加载中", R.anim.frame);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mTabs[0] = (Button) findViewById(R.id.btn_tab_home);
        mTabs[1] = (Button) findViewById(R.id.btn_tab_navigation);

        //把第一个tab设为选中状态
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setOnClickListener(this);
        }
        mTabs[0].setSelected(true);
        fragments = new Fragment[]{historyFragment, searchAddressMapFragment};
        // Both fragments are added once here with the map hidden, so later tab switches in
        // widgetClick normally just hide and show, and the isAdded branch there is skipped.
        FragmentTransaction tran = getFragmentManager().beginTransaction();
        tran.add(R.id.fragment_container, historyFragment);
        tran.add(R.id.fragment_container, searchAddressMapFragment);
        tran.hide(searchAddressMapFragment);
        tran.show(historyFragment);
        tran.commit();
        // Returning true only for IME_ACTION_SEARCH consumes that key, while other editor actions
        // fall back to default handling. Unlike the search button, this path does not check for
        // empty text.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isSearch = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The city is fixed and only the first result page (pageNum 0) is requested;
                    // the answer arrives later in onGetPoiResult, which cancels the dialog.
                    mPoiSearch.searchInCity(new PoiCitySearchOption().city("福州")
                            .keyword(edtSearch.getText().toString()).pageNum(0));
                    SystemUtil.hideKeyboard(edtSearch);
                    dialog.show();
                    isSearch = true;
                }
                return isSearch;
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // 读取所有记录
        List<PoiInfo> poiInfoList = getAllAddressHistoryRecord();
        // With no saved rows the list is left as it was, so results from an earlier search stay
        // visible after returning to this screen.
        if (poiInfoList.size() > 0) {
            //更新列表信息
            historyFragment.updateListData(poiInfoList, 0);
        }
    }

    /**
     * Every click, including back and search, reaches the tab-sync block after the switch. For
     * those two, index keeps its old value, so it equals currentTabIndex and nothing visible
     * changes. Example: with tab 0 shown, tapping navigation sets index to 1, hides fragments[0],
     * shows fragments[1], deselects mTabs[0], selects mTabs[1] and stores 1 in currentTabIndex.
     */
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.imgBack: //返回
                finish();
                break;
            case R.id.btn_tab_home:
                index = 0;
                break;
            case R.id.btn_tab_navigation:
                index = 1;
                break;
            case R.id.imgSearch://开始搜
                if (!edtSearch.getText().toString().equals("")) {
                    mPoiSearch.searchInCity(new PoiCitySearchOption().city("福州")
                            .keyword(edtSearch.getText().toString()).pageNum(0));
                    SystemUtil.hideKeyboard(edtSearch);
                    dialog.show();
                }
                break;
        }
        if (currentTabIndex != index) {
            FragmentTransaction trx = getFragmentManager().beginTransaction();
            trx.hide(fragments[currentTabIndex]);
            if (!fragments[index].isAdded()) {
                trx.add(R.id.fragment_container, fragments[index]);
            }
            trx.show(fragments[index]).commit();
        }
        mTabs[currentTabIndex].setSelected(false);
        //把当前tab设为选中状态
        mTabs[index].setSelected(true);
        currentTabIndex = index;
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // A null poiResult gives a null list. A null list or RESULT_NOT_FOUND shows the "not
        // found" toast. Either way the dialog is cancelled.
        List<PoiInfo> poiInfoList = poiResult == null ? null : poiResult.getAllPoi();
        if (poiInfoList != null && (poiResult != null && poiResult.error != SearchResult.ERRORNO.RESULT_NOT_FOUND)) {
            //更新列表信息
            historyFragment.updateListData(poiInfoList, 1);
            //更新地图显示数据
            searchAddressMapFragment.updateMapData(poiInfoList);
            dialog.cancel();
        } else {
            Toast.makeText(this, "未找到结果", Toast.LENGTH_LONG).show();
            dialog.cancel();
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
    }

    @Override
    protected void onDestroy() {
        mPoiSearch.destroy();
        super.onDestroy();
    }

    @Override
    public void getOnPoinfoClick(PoiInfo poiInfo) {
        MyPoiInfo myPoiInfo = new MyPoiInfo();
        myPoiInfo.name = poiInfo.name;
        myPoiInfo.address = poiInfo.address;
        myPoiInfo.city = poiInfo.city;
        myPoiInfo.hasCaterDetails = poiInfo.hasCaterDetails;
        myPoiInfo.isPano = poiInfo.isPano;
        myPoiInfo.phoneNum = poiInfo.phoneNum;
        myPoiInfo.location = new Location();
        // Coordinates become strings by concatenation, e.g. latitude 26.08 becomes "26.08".
        myPoiInfo.location.setLat(poiInfo.location.latitude + "");
        myPoiInfo.location.setLng(poiInfo.location.longitude + "");
        // Saving runs before finish so the picked place appears in history the next time this
        // screen resumes.
        saveAddressHistoryRecord(poiInfo); //保存点击到的历史记录
        Intent intent = new Intent();
        intent.putExtra("myPoiInfo", myPoiInfo);
        // The caller sees fromCode as the resultCode, not RESULT_OK, and reads the pick from the
        // "myPoiInfo" extra.
        setResult(fromCode, intent);
        finish();
    }

    //获取所有的历史地址纪录
    private List<PoiInfo> getAllAddressHistoryRecord() {
        List<PoiInfo> poiInfoList = new ArrayList<>();
        Cursor cursor = null;
        HistoryDataBase db = null;
        try {
            db = new HistoryDataBase(mContext);
            String sql = AddressHistoryTable.QUERY_ALL_RECORD;
            cursor = db.query(sql);
            while (cursor.moveToNext()) {
                PoiInfo poiInfo = new PoiInfo();
                poiInfo.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                poiInfo.address =cursor.getString(cursor.getColumnIndexOrThrow("address"));

                String lat = cursor.getString(cursor.getColumnIndexOrThrow("lat"));
                String lng = cursor.getString(cursor.getColumnIndexOrThrow("lng"));
                LatLng latLng = new LatLng(Double.parseDouble(lat),Double.parseDouble(lng));
                poiInfo.location = latLng;

                poiInfoList.add(poiInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
            if(cursor!=null)
            {
                cursor.close();
            }
        }
        return poiInfoList;
    }

    //保存点击到的地址信息
    private void saveAddressHistoryRecord(PoiInfo addressInfo) {
        HistoryDataBase db = null;
        try {
            db = new HistoryDataBase(mContext);
            // The delete runs first with the same escaped name and address as the insert. A
            // failure in either statement is printed and swallowed, so the pick still returns to
            // the caller.
            String sql = String.format(AddressHistoryTable.DELETE_RECORD_NAME, escapeSql(addressInfo.name), escapeSql(addressInfo.address));
            db.execSQL(sql);
            // Only the text fields are escaped; latitude and longitude are formatted as doubles.
            sql = String.format(AddressHistoryTable.INSERT_RECORD, escapeSql(addressInfo.name), escapeSql(addressInfo.address), addressInfo.location.latitude, addressInfo.location.longitude);
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    // 转义单引号，避免破坏SQL字符串字面量
    private static String escapeSql(String value) {
        // Doubles each quote, e.g. O'Hare becomes O''Hare. A null stays null, which String.format
        // then writes as the text "null".
        return value == null ? null : value.replace("'", "''");
    }
}
