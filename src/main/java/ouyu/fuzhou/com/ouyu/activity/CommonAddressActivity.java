/*
 * Shows the signed-in user's saved addresses in a list loaded from the server by uid. Tapping an
 * entry either opens it for editing or, in delete mode, asks the server to remove it. The
 * "编辑"/"完成" (edit/done) label toggles that mode, and the inDelete flag and the adapter's delete
 * markers change together. The list is rebuilt on every successful fetch, which runs from
 * initData, from onResume and after a successful delete. The row handlers read from whatever
 * adapter the last fetch installed.
 */
package ouyu.fuzhou.com.ouyu.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;

import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.adapter.AddressAdapter;
import ouyu.fuzhou.com.ouyu.config.ConfigPreferences;
import ouyu.fuzhou.com.ouyu.model.Address;
import ouyu.fuzhou.com.ouyu.model.AddressData;

public class CommonAddressActivity extends OYBaseActivity implements AdapterView.OnItemClickListener{

    private static String TAG = CommonAddressActivity.class.getSimpleName();

    @BindView(id = R.id.listViewAddress)
    private ListView listViewAddress;

    @BindView(id = R.id.txtEdit,click = true)
    private TextView txtEdit;

    @BindView(id = R.id.imgBack,click = true)
    private View imgBack;

    /**
     * True while the label reads "完成". It is reapplied to every new adapter, so a list refreshed
     * in delete mode still shows its delete markers.
     */
    private boolean inDelete = false;

    private Gson gson;
    private KJHttp kjh;
    private AddressAdapter addressAdapter;
    private Context mContext;

    @Override
    public void setRootView() {
        // The application context is used for toasts, preferences and intents throughout this
        // screen.
        mContext = getApplicationContext();
        setContentView(R.layout.activity_common_address);
    }

    @Override
    public void initData() {
        super.initData();
        gson = new Gson();
        kjh = new KJHttp();
        getCommonAddressList();
        listViewAddress.setOnItemClickListener(this);

    }

    @Override
    public void initWidget() {
        super.initWidget();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()){
            case R.id.imgBack:
                finish();
                break;
            case R.id.txtEdit:
                Log.d(TAG,"txtEdit");
                String strEdit = txtEdit.getText().toString();
                if(strEdit.equals("编辑")){
                    if (addressAdapter != null)
                        addressAdapter.setShowDelete(true);
                    inDelete = true;
                    txtEdit.setText("完成");
                }
                else if(strEdit.equals("完成")){
                    if (addressAdapter != null)
                        addressAdapter.setShowDelete(false);
                    inDelete = false;
                    txtEdit.setText("编辑");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the stored uid. On success it parses an AddressData and replaces the adapter with a
     * new one built from getAddrListForView. A null body or a parse error leaves the previous list
     * in place, and the error is only printed. Failures fall through to the base callback.
     */
    private void getCommonAddressList(){
        HttpParams params = new HttpParams();
        params.put("uid", ConfigPreferences.getInstance(mContext).getKeyUid());
        kjh.post("http://api.transit.example/address.php?request=index", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                if (t != null) {
                    try {
                        AddressData addressData = gson.fromJson(t, AddressData.class);
                        addressAdapter = new AddressAdapter(listViewAddress, addressData.getAddrListForView(),mContext);
                        listViewAddress.setAdapter(addressAdapter);
                        // Carries the current mode onto the fresh adapter. Without this, a refresh
                        // after a delete would drop the delete markers while inDelete stays true.
                        addressAdapter.setShowDelete(inDelete);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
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

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The same tap means delete in delete mode and edit otherwise. Both paths look the row up
        // by position in the current adapter.
        if (inDelete)
            deleteAddress(i);
        else
            changeAddress(i);
    }

    /**
     * Only addresses of type 0 are sent for deletion. Any other type gets a "不可删除" (cannot delete)
     * toast and no request. The request sends uid, index_id and type.
     */
    private void deleteAddress(int i){
        Address address = addressAdapter.getItem(i);
        if(address.getType() != 0) {
            Toast.makeText(mContext,"不可删除",Toast.LENGTH_SHORT).show();
            return;
        }
        HttpParams params = new HttpParams();
        params.put("uid", ConfigPreferences.getInstance(mContext).getKeyUid());
        params.put("index_id", address.getIndex_id());
        params.put("type", address.getType());
        kjh.post("http://api.transit.example/address.php?request=delete", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                if (t != null) {
                    try {
                        Address address = gson.fromJson(t, Address.class);
                        // The reply is parsed as an Address, and its result code picks the
                        // message. Only code 0 triggers a reload. Unknown codes show nothing.
                        switch (address.getResult()){
                            case 0:
                                Toast.makeText(mContext,"删除成功",Toast.LENGTH_SHORT).show();
                                getCommonAddressList();
                                break;
                            case 1:
                                Toast.makeText(mContext,"错误的uid",Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                Toast.makeText(mContext,"地址索引ID错误",Toast.LENGTH_SHORT).show();
                                break;
                            case 3:
                                Toast.makeText(mContext,"不合法的地址类型",Toast.LENGTH_SHORT).show();
                                break;
                            case 4:
                                Toast.makeText(mContext,"坐标参数必填",Toast.LENGTH_SHORT).show();
                                break;
                            case 5:
                                Toast.makeText(mContext,"操作失败（create/update/delete返回的msg不同）",Toast.LENGTH_SHORT).show();
                                break;
                            case 6:
                                Toast.makeText(mContext,"坐标位置不得为空",Toast.LENGTH_SHORT).show();
                                break;
                            case 7:
                                Toast.makeText(mContext,"系统默认选项不得删除",Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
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

    private void changeAddress(int position) {
        Log.d(TAG, Integer.toString(position));
        // The selected Address is put into the intent under "addressInfo" for AddressActivity.
        Address address = addressAdapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra("addressInfo", address);
        intent.setClass(mContext, AddressActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to this screen, so changes made in AddressActivity appear
        // without a manual refresh.
        getCommonAddressList();
    }
}
