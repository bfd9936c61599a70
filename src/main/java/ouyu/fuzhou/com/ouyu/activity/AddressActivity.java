/*
 * Edits one saved address received as the "addressInfo" extra. It shows the address's kind and
 * description and hosts a map fragment, and a search screen can replace the place. On save it
 * creates or updates the address on the server. Two fields carry the state: address holds the
 * current value, and isChange records whether a search result has arrived. Together with the sign
 * of index_id, isChange decides whether saving closes the screen, creates, updates or prompts for
 * a destination. Server result codes map to toasts, and only code 0 closes the screen.
 */
package ouyu.fuzhou.com.ouyu.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;

import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.config.ConfigPreferences;
import ouyu.fuzhou.com.ouyu.fragment.AddressFragment;
import ouyu.fuzhou.com.ouyu.model.Address;
import ouyu.fuzhou.com.ouyu.model.Location;
import ouyu.fuzhou.com.ouyu.model.MyPoiInfo;
import ouyu.fuzhou.com.ouyu.utils.ActivityResultHelper;
import ouyu.fuzhou.com.ouyu.utils.SystemUtil;

public class AddressActivity extends OYBaseActivity{
    private static String TAG = "AddressActivity";
    @BindView(click = true, id = R.id.imgBack)
    private View imgBack;
    @BindView(click = true, id = R.id.inputLayout)
    private View inputLayout;
    @BindView(click = true, id = R.id.txtSaveAddress)
    private TextView txtSaveAddress;
    @BindView(id = R.id.txtTitle)
    private TextView txtTitle;
    @BindView(id = R.id.txtDestination)
    private TextView txtDestination;

    /**
     * Map view of the current address; it is refreshed by setAddress followed by clearMap and
     * setMapPoint.
     */
    private AddressFragment addressFragment;
    private FragmentManager fragmentManager;
    /**
     * Replaced by a new object on each search result. Saving therefore sends the picked place
     * together with the original index_id, type and uid.
     */
    private Address address;
    private Context mContext;
    private Gson gson;
    private KJHttp kjh;

    private Fragment[] fragments;
    /**
     * Becomes true once a place comes back from the search screen and never resets. savaeAddress
     * uses it to choose between saving and the other outcomes.
     */
    private boolean isChange = false;



    @Override
    public void setRootView() {
        setContentView(R.layout.activity_address);
    }

    @Override
    public void initData() {
        super.initData();
       gson = new Gson();
       kjh = new KJHttp();
        mContext = getApplicationContext();
        addressFragment = new AddressFragment();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Requires the "addressInfo" extra. Type 1, 2 and 0 each pick a title; any other type
        // keeps the title from the layout.
        address = (Address) getIntent().getSerializableExtra("addressInfo");
        int type = address.getType();
        Log.d(TAG, Integer.toString(type));
        if( type == 1){
            txtTitle.setText("家");
        }else if(type == 2){
            txtTitle.setText("公司");
        }else if(type == 0){
            txtTitle.setText("常用地址");
        }
        // Only a non-empty description replaces the destination text from the layout.
        if(address.getDescription()!=null && ! address.getDescription().equals("")){
            txtDestination.setText(address.getDescription());
        }
        addressFragment.setAddress(address);
        fragments = new Fragment[]{addressFragment};
        // The map fragment is added into fragment_container and shown in a single committed
        // transaction.
        FragmentTransaction tran = getFragmentManager().beginTransaction();
        tran.add(R.id.fragment_container, addressFragment);
        tran.show(addressFragment);
        tran.commit();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.txtSaveAddress:
                savaeAddress();
                break;
            case R.id.inputLayout:
                Intent intent = new Intent(mContext, SearchAddressActivity.class);
                intent.putExtra("fromCode", ActivityResultHelper.REQUEST_ADDRESS);
                // The request code is also sent as "fromCode"; onActivityResult only acts when the
                // result code equals the request code, so the search screen must reply with it.
                SystemUtil.startActivityForResultSafely(this, intent, ActivityResultHelper.REQUEST_ADDRESS);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result whose code differs from the request code is ignored, so the address and
        // isChange stay as they were.
        if (resultCode == requestCode) {
            switch (requestCode) {
                case ActivityResultHelper.REQUEST_ADDRESS:
                    Log.d(TAG, "onActivityResult");
                    isChange = true;
                    // Expects a "myPoiInfo" extra. The new address copies index_id, type and uid
                    // from the current one, and takes the place's name as its description and the
                    // place's coordinates as its location.
                    MyPoiInfo myPoiInfo = (MyPoiInfo) data.getSerializableExtra("myPoiInfo");
                    Address  newAddress = new Address();
                    newAddress.setIndex_id(address.getIndex_id());
                    newAddress.setType(address.getType());
                    newAddress.setUid(address.getUid());
                    newAddress.setDescription(myPoiInfo.name);
                    Location location = new Location();
                    location.setLat(myPoiInfo.location.getLat());
                    location.setLng(myPoiInfo.location.getLng());
                    newAddress.setLocation(location);
                    // The fragment gets the new address before clearMap and setMapPoint redraw it,
                    // so the marker shows the picked place.
                    addressFragment.setAddress(newAddress);
                    addressFragment.clearMap();
                    addressFragment.setMapPoint();
                    txtDestination.setText(newAddress.getDescription());
                    address = newAddress;
                    break;
            }

        }
    }
    /**
     * index_id >= 0 marks an existing entry: it is updated if a place was picked and the screen
     * simply closes if not. A negative index_id marks a new entry: it is created if a place was
     * picked, and otherwise a toast asks for a destination. For example, index_id 5 with no pick
     * closes at once, and index_id -1 with no pick stays open with the toast.
     */
    private void savaeAddress(){
        Log.d(TAG, "savaeAddress");
        if( address.getIndex_id()>=0  ){
            if(isChange){
                changeAddress();
            }else{
                finish();
            }
        }else{
            if(isChange){
                addAddress();
            }else{
                Toast.makeText(mContext, "请输入目的地", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Sends a create request with the user's uid from preferences. Types 1 and 2 are sent as they
     * are, and any other type is sent as 0. It is only reached after a pick, so the location comes
     * from the picked place.
     */
    private void addAddress(){
        HttpParams params = new HttpParams();
        params.put("uid", ConfigPreferences.getInstance(mContext).getKeyUid());
        if(address.getType() == 1 || address.getType() == 2){
            params.put("type",address.getType());
        }else{
            params.put("type",0);
        }
        params.put("description", address.getDescription());
        params.put("location[lat]", address.getLocation().getLat());
        params.put("location[lng]", address.getLocation().getLng());
        kjh.post("http://api.transit.example/address.php?request=create", params, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                try {
                    if (t != null) {
                        // The response is parsed as an Address, and its result code picks the
                        // toast. Codes outside 0 to 8 show nothing. A parse exception is printed
                        // and swallowed, which leaves the screen open.
                        Address result = gson.fromJson(t, Address.class);
                        switch (result.getResult()) {
                            case 0:
                                Toast.makeText(mContext, "添加成功", Toast.LENGTH_SHORT).show();
                                finish();
                                break;
                            case 1:
                                Toast.makeText(mContext, "错误的uid", Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                Toast.makeText(mContext, "地址索引ID错误", Toast.LENGTH_SHORT).show();
                                break;
                            case 3:
                                Toast.makeText(mContext, "不合法的地址类型", Toast.LENGTH_SHORT).show();
                                break;
                            case 4:
                                Toast.makeText(mContext, "坐标参数必填", Toast.LENGTH_SHORT).show();
                                break;
                            case 5:
                                Toast.makeText(mContext, "操作失败（create/update/delete返回的msg不同）", Toast.LENGTH_SHORT).show();
                                break;
                            case 6:
                                Toast.makeText(mContext, "坐标位置不得为空", Toast.LENGTH_SHORT).show();
                                break;
                            case 7:
                                Toast.makeText(mContext, "系统默认选项不得删除", Toast.LENGTH_SHORT).show();
                                break;
                            case 8:
                                Toast.makeText(mContext, "地址坐标重复", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Network failures go only to the base callback; no toast is shown and the screen
            // stays open.
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
    /**
     * Builds the same request as addAddress plus index_id, and posts to the update request so the
     * server changes the existing entry.
     */
    private void changeAddress(){
        HttpParams params = new HttpParams();
        params.put("uid", ConfigPreferences.getInstance(mContext).getKeyUid());
        if(address.getType() == 1 || address.getType() == 2){
            params.put("type",address.getType());
        }else{
            params.put("type",0);
        }
        params.put("index_id",address.getIndex_id());
        params.put("description", address.getDescription());
        params.put("location[lat]", address.getLocation().getLat());
        params.put("location[lng]", address.getLocation().getLng());
        kjh.post("http://api.transit.example/address.php?request=update", params, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                try {
                    if (t != null) {
                        Address result = gson.fromJson(t, Address.class);
                        // Same table as addAddress.
                        switch (result.getResult()) {
                            // Code 0 is the only one that closes the screen; its toast text
                            // differs from the create case.
                            case 0:
                                Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
                                finish();
                                break;
                            case 1:
                                Toast.makeText(mContext, "错误的uid", Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                Toast.makeText(mContext, "地址索引ID错误", Toast.LENGTH_SHORT).show();
                                break;
                            case 3:
                                Toast.makeText(mContext, "不合法的地址类型", Toast.LENGTH_SHORT).show();
                                break;
                            case 4:
                                Toast.makeText(mContext, "坐标参数必填", Toast.LENGTH_SHORT).show();
                                break;
                            case 5:
                                Toast.makeText(mContext, "操作失败（create/update/delete返回的msg不同）", Toast.LENGTH_SHORT).show();
                                break;
                            case 6:
                                Toast.makeText(mContext, "坐标位置不得为空", Toast.LENGTH_SHORT).show();
                                break;
                            case 7:
                                Toast.makeText(mContext, "系统默认选项不得删除", Toast.LENGTH_SHORT).show();
                                break;
                            case 8:
                                Toast.makeText(mContext, "地址坐标重复", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
