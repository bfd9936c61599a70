/*
 * Lists places (Baidu PoiInfo entries) either as saved history or as search results, and reports
 * the one the user taps. A caller fills the list through updateListData, whose mode argument
 * decides whether the clear button is shown. Taps reach the caller through the PoinfoInterface it
 * registered. The clear button deletes all stored history rows and hides the list.
 */
package ouyu.fuzhou.com.ouyu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.google.gson.Gson;

import java.util.Iterator;
import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJFragment;

import ouyu.fuzhou.com.ouyu.R;
import ouyu.fuzhou.com.ouyu.adapter.AddressHistoryAdapter;
import ouyu.fuzhou.com.ouyu.db.AddressHistoryTable;
import ouyu.fuzhou.com.ouyu.db.HistoryDataBase;

public class HistoryFragment extends KJFragment implements AdapterView.OnItemClickListener{
    @BindView(id = R.id.layoutBottom)
    private View layoutBottom;
    @BindView(id = R.id.listView)
    private ListView listView;
    @BindView(id = R.id.txtClear,click = true)
    private TextView txtClear;
    private Context mContext;
    private Gson gson;
    private KJHttp kjh;
    private int fromCode;
    private AddressHistoryAdapter historyAdapter;
    private PoinfoInterface poinfoInterface;
    /**
     * Callback through which a tapped place leaves this fragment; SearchAddressMapFragment uses
     * the same interface for places picked on its map.
     */
    public static interface PoinfoInterface{
        void getOnPoinfoClick(PoiInfo poinfo);
    }
    @Override
    protected View inflaterView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        mContext = getActivity();
        return View.inflate(mContext, R.layout.history_layout, null);
    }
    @Override
    protected void initData() {
        super.initData();
        gson = new Gson();
        kjh = new KJHttp();
    }
    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        // Hidden until updateListData is called in history mode, so an empty screen offers nothing
        // to clear.
        txtClear.setVisibility(View.GONE);
    }

    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()){
            case R.id.txtClear:
                clearHistoryRecord();
                break;
        }
    }
    //清除记录
    private void clearHistoryRecord(){
        HistoryDataBase db = null;
        try {
            // A failure while opening the database or deleting is only printed; the list and
            // button are hidden either way, so the screen looks cleared even when rows remain.
            db = new HistoryDataBase(mContext);
            db.execSQL(AddressHistoryTable.DELETE_ALL_RECORD);
        } catch (Exception e) {
            e.printStackTrace();
        }
        listView.setVisibility(View.GONE);
        txtClear.setVisibility(View.GONE);
    }
    public void updateListData(List<PoiInfo> poiInfoList,int from){
        listView.setVisibility(View.VISIBLE);
        LayoutInflater inflater=LayoutInflater.from(mContext);
        View layout=inflater.inflate(R.layout.history_header_layout, null);
        TextView txtTip = (TextView)layout.findViewById(R.id.txtTip);
        // Mode 0 is history and shows the clear button, mode 1 is search results and hides it; any
        // other value leaves the button as it was.
        switch (from){
            case 0:
                txtTip.setText("历史记录");
                txtClear.setVisibility(View.VISIBLE);
                txtTip.setVisibility(View.VISIBLE);
                layout.setVisibility(View.VISIBLE);
                break;
            case 1:
                txtTip.setText("搜索结果");
                txtTip.setVisibility(View.GONE);
                txtClear.setVisibility(View.GONE);
                layout.setVisibility(View.GONE);
                break;
        }
        // Entries without a location are removed from the caller's own list, so that list must
        // support removal and is changed for the caller too; for example, three results with one
        // missing location leave two rows.
        Iterator<PoiInfo> iter = poiInfoList.iterator();
        while (iter.hasNext()) {
            PoiInfo temp = iter.next();
            if (temp.location == null){
                iter.remove();
            }
        }
        historyAdapter = new AddressHistoryAdapter(listView, poiInfoList, mContext);
        listView.setAdapter(historyAdapter);
        listView.setOnItemClickListener(this);
    }
    public void setDataResource(int from){
        fromCode = from;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PoiInfo  poiInfo = (PoiInfo) parent.getAdapter().getItem(position);
        // setPoinfoInterface must have been called before a row is tapped, since the callback is
        // used without a null check.
        poinfoInterface.getOnPoinfoClick(poiInfo);
    }

    public PoinfoInterface getPoinfoInterface() {
        return poinfoInterface;
    }

    public void setPoinfoInterface(PoinfoInterface poinfoInterface) {
        this.poinfoInterface = poinfoInterface;
    }
}
